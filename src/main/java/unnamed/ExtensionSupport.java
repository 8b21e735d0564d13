/*
 * Represents whether an extension is supported, as a SupportState plus an optional payload string,
 * and writes them to a Parcel. The constructor parses the state from its string form, and
 * writeToParcel writes that string back, so both sides share the same names.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.fido.zzao;

import java.util.Arrays;

public final class ExtensionSupport extends SafeParcelBase {
    /**
     * Rebuilds instances from a Parcel through ParcelCreator.
     */
    public static final Parcelable.Creator<ExtensionSupport> CREATOR = new ParcelCreator(10);
    public final String payload;
    public final SupportState supportState;

    static {
        new ExtensionSupport(SupportState.SUPPORTED.toString(), null);
        new ExtensionSupport(SupportState.NOT_SUPPORTED.toString(), null);
    }

    public ExtensionSupport(String str, String str2) {
        // A null state string is rejected before parsing is tried.
        ResultHelper.checkNotNull(str);
        try {
            this.supportState = SupportState.fromString(str);
            this.payload = str2;
        } catch (InvalidStateException e) {
            // An unknown state name surfaces as an IllegalArgumentException wrapping the parse
            // error.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ExtensionSupport)) {
            return false;
        }
        ExtensionSupport extensionSupport = (ExtensionSupport) obj;
        return zzao.zza(this.supportState, extensionSupport.supportState) && zzao.zza(this.payload, extensionSupport.payload);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects share a hash.
        return Arrays.hashCode(new Object[]{this.supportState, this.payload});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginHeader returns a position that endHeader uses afterwards to close the object's
        // header, so the two writes must stay between them.
        int iI = ParcelWriter.beginHeader(20293, parcel);
        // Field ids 2 and 3 must match the ids the reader expects for state and payload.
        ParcelWriter.writeString(parcel, 2, this.supportState.toString(), false);
        ParcelWriter.writeString(parcel, 3, this.payload, false);
        ParcelWriter.endHeader(iI, parcel);
    }
}
