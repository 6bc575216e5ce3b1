package unnamed;

import android.database.Cursor;

import androidx.collection.SparseArrayCompat;

/**
 * Caches a string and a row id per position for the old and the new cursor.
 */
public final class CursorCacheAdapter extends CursorDiffCallback {

    /**
     * One reusable holder that each cursor row is read into.
     */
    public final UsageRecord2 cursorRow;

    public final SparseArrayCompat<String> leftStrings;
    public final SparseArrayCompat<String> rightStrings;
    public final SparseArrayCompat<Long> leftIds;
    public final SparseArrayCompat<Long> rightIds;

    /**
     * Each cache is sized to its cursor's row count, or to 0 when that cursor is null.
     */
    public CursorCacheAdapter(Cursor oldValues, Cursor newValues) {
        super(oldValues, newValues);
        leftStrings = new SparseArrayCompat<>(oldCursor == null ? 0 : oldCursor.getCount());
        rightStrings = new SparseArrayCompat<>(newCursor == null ? 0 : newCursor.getCount());
        leftIds = new SparseArrayCompat<>(oldCursor == null ? 0 : oldCursor.getCount());
        rightIds = new SparseArrayCompat<>(newCursor == null ? 0 : newCursor.getCount());
        // readCached must not run on two threads at once, because every call overwrites this
        // single holder.
        cursorRow = new UsageRecord2();
    }

    /**
     * Reads the row at position, caches its string and id in the given maps, and returns the
     * string. Any existing entry at that position is replaced.
     */
    public final String readCached(Cursor cursor, int position, SparseArrayCompat<String> strings, SparseArrayCompat<Long> ids) {
        try {
            // moveToPosition fails for an out-of-range position, such as one equal to getCount().
            // That case falls through to the fallback below.
            if (cursor != null && cursor.moveToPosition(position)) {
                UsageDao.readRecordName(cursor, cursorRow);
                String packageName = cursorRow.packageName;
                long rowId = cursorRow.rowId;
                // Both maps are always written together, so strings and ids always hold the same
                // keys.
                strings.put(position, packageName);
                ids.put(position, rowId);
                return packageName;
            }
        } catch (Exception ignored) {
        }
        // the row could not be read: use the position as the string and 0 as the id
        String asString = Integer.toString(position);
        // Fallback example: position 7 caches "7" with id 0.
        strings.put(position, asString);
        ids.put(position, 0L);
        return asString;
    }
}
