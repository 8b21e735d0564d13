/*
 * Parcelable credential holding one string that must pass checkNotEmpty, written to the parcel as
 * field 1.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class PlayGamesAppId extends CredentialBase {
    public static final Parcelable.Creator<PlayGamesAppId> CREATOR = new CredentialCreator(5);
    public final String host;

    public PlayGamesAppId(final String host) {
        ResultHelper.checkNotEmpty(host);
        this.host = host;
    }

    @Override
    public final String getHost() {
        // Returns this fixed host, not the host field.
        return "playgames.google.com";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finishHeader needs this start offset to close the block once field 1 is written.
        int headerStart = Preconditions.beginHeader(20293, dest);
        Preconditions.writeString(dest, 1, this.host, false);
        Preconditions.finishHeader(headerStart, dest);
    }
}
