/*
 * Holds long-keyed timestamps and counts plus range and total fields. clone copies both sparse
 * arrays so the copy and the source can change separately.
 */
package unnamed;

import androidx.collection.LongSparseArray;

public final class ResultCounters implements Cloneable {
    public LongSparseArray<Long> timestamps = new LongSparseArray<>(64);
    public LongSparseArray<Integer> counts = new LongSparseArray<>(64);
    public long startTime;
    public long endTime;
    public long lastUpdate;
    public int count;

    @Override
    public ResultCounters clone() {
        try {
            ResultCounters res = (ResultCounters) super.clone();
            // super.clone shares the array references, so each array is cloned and reassigned.
            res.timestamps = timestamps.clone();
            res.counts = counts.clone();

            return res;
        } catch (CloneNotSupportedException e) {
            // Not reached, since the class implements Cloneable.
            return null;
        }
    }
}
