/*
 * Holds per-group totals of size, file count, folder count and row count, plus each group's key,
 * all indexed by the cursor position of the group's first row. groupRows splits a cursor into runs
 * of equal key, while sumRows folds the whole cursor into one group at position 0. The
 * hashByString flag, fixed at construction, picks whether groupRows takes a long key read through
 * UsageDao or the hash of a string title. Neither method clears the arrays, so entries at
 * positions a pass does not rewrite remain until clear is called.
 */
package unnamed;

import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

public final class PerAppList implements Cloneable {
    @NonNull public SparseArray<Long> sizes;
    @NonNull public SparseIntArray fileCounts;
    @NonNull public SparseIntArray folderCounts;
    @NonNull public SparseIntArray rowCounts;
    @NonNull public SparseArray<Long> groupKeys;
    public final boolean hashByString;

    public PerAppList(boolean hashByString) {
        this.hashByString = hashByString;
        sizes = new SparseArray<>(64);
        fileCounts = new SparseIntArray(64);
        folderCounts = new SparseIntArray(64);
        rowCounts = new SparseIntArray(64);
        groupKeys = new SparseArray<>(64);
    }

    public void clear() {
        sizes.clear();fileCounts.clear();folderCounts.clear();rowCounts.clear();groupKeys.clear();
    }

    @Override
	public PerAppList clone() {
        // Each array is cloned as well, so the copy's arrays can be changed without touching the
        // original's.
        try {
            final PerAppList tmp = (PerAppList)super.clone();
            tmp.sizes = this.sizes.clone();
            tmp.fileCounts = this.fileCounts.clone();
            tmp.folderCounts = this.folderCounts.clone();
            tmp.rowCounts = this.rowCounts.clone();
            tmp.groupKeys = this.groupKeys.clone();
            return tmp;
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice, since the class implements Cloneable.
            return null;
        }
    }

    /** Sums consecutive rows that share the same key; each group's totals are stored
     * at the position of the group's first row.
     */
    public void groupRows(@NonNull Cursor c) {
        final UsageRecord2 record = new UsageRecord2();
        long srcKey, key = 0;
        long size = 0, groupSize = 0;
        int fileCount = 0, groupFileCount = 0;
        int folderCount = 0, groupFolderCount = 0;
        int i = 0, start = 0, count = 0;
        final boolean useLong = !hashByString;
        // The do-while reads the current row before advancing, so the cursor must already be on
        // its first row; it ends past the last row.
        do {
            if (useLong) {
                UsageDao.readRecordCounts(c, record);
                srcKey = record.startTime;
                size = record.rowId;
                fileCount = record.count;
                folderCount = record.type;
            } else {
                // The key is the hash of the title after UsageDao.randomizeKey has run on the
                // record, so distinct titles with equal hash codes fall into one group.
                record.title = c.getString(5);
                record.rowId = c.getLong(1);
                record.count = c.getInt(2);
                record.type = c.getInt(3);
                UsageDao.randomizeKey(record);
                srcKey = record.title.hashCode();
                size = record.rowId;
                fileCount = record.count;
                folderCount = record.type;
            }
            // Seeding with the first row's key keeps row 0 from flushing an empty group.
            if (0 == i) {
                key = srcKey;// set seed
            }
            // A key change writes the finished group at its start position. Example: keys 5, 5, 9
            // write a group at 0 with 2 rows when row 2 arrives, then start becomes 2.
            if (srcKey != key) {
                groupKeys.put(start, key);
                sizes.put(start, groupSize);
                fileCounts.put(start, groupFileCount);
                folderCounts.put(start, groupFolderCount);
                rowCounts.put(start, count);
                start = i;
                key = srcKey;
                // reset to 0
                groupSize = groupFileCount = groupFolderCount = count = 0;
            }
            groupSize += size;
            groupFileCount += fileCount;
            groupFolderCount += folderCount;
            count++;
            i++;
        } while (c.moveToNext());
        // The last group is never flushed inside the loop, so it is written here; with keys 5, 5,
        // 9 this stores 1 row at position 2.
        sizes.put(start, groupSize);
        fileCounts.put(start, groupFileCount);
        folderCounts.put(start, groupFolderCount);
        rowCounts.put(start, count);
        groupKeys.put(start, key);
    }

    /** Sums all rows into a single group at position 0, keyed by the first non-zero value of column 6. */
    public void sumRows(@NonNull Cursor c) {
        long key = 0;
        long size = 0;
        int fileCount = 0;
        int folderCount = 0;
        int count = 0;
        // As in groupRows, the cursor must already sit on its first row.
        do {
            final long srcKey = c.getLong(6);
            size += c.getLong(1);
            fileCount += c.getInt(2);
            folderCount += c.getInt(3);
            // A key of 0 counts as unset, so if every row holds 0 in column 6 the stored key stays
            // 0.
            if (0 == key) {
                key = srcKey;
            }
            count++;
        } while (c.moveToNext());
        sizes.put(0, size);
        fileCounts.put(0, fileCount);
        folderCounts.put(0, folderCount);
        rowCounts.put(0, count);
        groupKeys.put(0, key);
    }
}
