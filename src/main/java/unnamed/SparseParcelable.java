/*
 * Parcelable saved state that adds a SparseArray of Parcelable values to the state kept by
 * SavedStateBase. writeToParcel and the Parcel constructor must keep the same order: base state,
 * entry count, key array, value array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseParcelable extends SavedStateBase {
    public static final Parcelable.Creator<SparseParcelable> CREATOR = new StateCreator(3);

    public SparseArray sparseArray;

    public SparseParcelable(final Parcelable source) {
        super(source);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null array is written as zero entries and reads back as an empty SparseArray, not
        // null; e.g. {3: a, 7: b} writes 2, [3, 7], [a, b].
        int n = this.sparseArray == null ? 0 : this.sparseArray.size();
        out.writeInt(n);
        int[] keys = new int[n];
        Parcelable[] values = new Parcelable[n];
        for (int i = 0; i < n; i++) {
            keys[i] = this.sparseArray.keyAt(i);
            values[i] = (Parcelable) this.sparseArray.valueAt(i);
        }
        out.writeIntArray(keys);
        out.writeParcelableArray(values, flags);
    }
    public SparseParcelable(Parcel in, ClassLoader loader) {
        super(in, loader);
        final int size = in.readInt();
        final int[] keys = new int[size];
        in.readIntArray(keys);
        final Parcelable[] values = in.readParcelableArray(loader);
        // keyAt yields ascending keys, so append adds each entry at the end.
        this.sparseArray = new SparseArray(size);
        for (int i = 0; i < size; i++) {
            this.sparseArray.append(keys[i], values[i]);
        }
    }
}
