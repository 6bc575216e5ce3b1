/*
 * Holds two sparse maps keyed by int, one of Long timestamps and one of int counts, each created
 * with room for 64 entries. clone() copies both maps, so changes to the copy's maps leave the
 * original's maps unchanged.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

public final class SparseValueStore implements Cloneable {
    public SparseArray<Long> timestamps;
    public SparseIntArray counts;

    @Override
    public SparseValueStore clone() {
        SparseValueStore copy = null;
        try {
            copy = (SparseValueStore) super.clone();
            copy.timestamps = timestamps.clone();
            copy.counts = this.counts.clone();
        } catch (CloneNotSupportedException e1) {
        }
        // Returns null if super.clone() throws.
        return copy;
    }

    public SparseValueStore() {
        final int size = 64;
        timestamps = new SparseArray<>(size);
        counts = new SparseIntArray(size);
    }
}
