/*
 * Exposes a stored power history of time, flag and battery-level samples through content URIs and
 * read-only cursors, and reads it back from the client side through a ContentResolver. On the
 * serving side, HistoryCursor, CountCursor and LogCursor each take a snapshot from the
 * HistoryStore singleton when they are built. readData walks the rows into one reused Record and
 * then visits a live record for the present moment. Writes go through a buffer: createBuffer, then
 * addRecord for each sample, then flushBuffer to sort and save.
 */
package unnamed;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;

import androidx.collection.ArraySet;

import java.util.ArrayList;

public final class PowerHistory {
    /**
     * One history sample; readData refills a single instance for every row, so a visitor must copy
     * the fields if it keeps them.
     */
    public static final class Record
            implements Cloneable
    {
        public long time;
        public int flag;
        public byte level;
    }

    public interface RecordVisitor {
        public void visit(Record record);
    }

    public static final Uri historyUri;

    /**
     * Returns zero or null from each typed getter so subclasses override only the columns they
     * serve.
     */
    public abstract static class EmptyCursor extends AbstractCursor {

        @Override
        public double getDouble(int column)
        {
            return 0D;
        }

        @Override
        public float getFloat(int column)
        {
            return 0F;
        }

        @Override
        public int getInt(int column)
        {
            return 0;
        }

        @Override
        public long getLong(int column)
        {
            return 0L;
        }

        @Override
        public short getShort(int column)
        {
            return 0;
        }

        @Override
        public String getString(int column)
        {
            return null;
        }
    }

    /**
     * Serves three parallel arrays taken once from HistoryStore.getData at construction: column 0
     * is time, 1 is flag and 2 is level, matching the array order in the Object[] the store
     * returns.
     */
    public static final class HistoryCursor extends EmptyCursor {
        public Long[] times;
        public Integer[] flags;
        public Byte[] levels;

        public HistoryCursor()
        {
            super();
            final HistoryStore store = HistoryStore.getInstance();
            final Object[] objs = store.getData();
            times = (Long[])objs[0];
            flags = (Integer[])objs[1];
            levels = (Byte[])objs[2];
        }

        /**
         * Dropping the arrays makes getCount report 0 after close.
         */
        @Override
        public void close()
        {
            super.close();
            times = null;
            flags = null;
            levels = null;
        }

        @Override
        public int getCount()
        {
            return times != null ? times.length : 0;
        }

        @Override
        public int getInt(int column)
        {
            // Column 0 read as an int yields 0, so time must be read with getLong.
            if (column == 1) {
                return flags[getPosition()];
            } else if (column == 2) {
                return levels[getPosition()];
            }
            return 0;
        }

        @Override
        public long getLong(int column)
        {
            if (column == 0) {
                return times[getPosition()];
            } else if (column == 1) {
                // Flag and level widen from the int and short getters, so getLong works on every
                // column.
                return getInt(column);
            } else if (column == 2) {
                return getShort(column);
            }
            return 0L;
        }

        @Override
        public short getShort(int column)
        {
            if (column == 2) {
                return levels[getPosition()];
            }
            return 0;
        }

        @Override
        public int getColumnCount()
        {
            return 3;
        }

        @Override
        public String[] getColumnNames()
        {
            return new String[] {"time", "flag", "level"};
        }

        @Override
        public int getType(int column)
        {
            // All three columns are reported as integers and never null, which is what lets
            // readData read them without null checks.
            return Cursor.FIELD_TYPE_INTEGER;
        }

        @Override
        public boolean isNull(int column)
        {
            return false;
        }
    }

    /**
     * One row with a single column, num, whose value is the store count read when the cursor is
     * built; every getter returns that count whatever column is asked for.
     */
    public static final class CountCursor extends EmptyCursor {
        public int count = HistoryStore.getInstance().getCount();

        @Override
        public int getInt(int column)
        {
            return count;
        }

        @Override
        public long getLong(int column)
        {
            return count;
        }

        @Override
        public String[] getColumnNames()
        {
            return new String[] {"num"};
        }

        @Override
        public int getCount()
        {
            return 1;
        }

        @Override
        public int getType(int column)
        {
            return Cursor.FIELD_TYPE_INTEGER;
        }

        @Override
        public boolean isNull(int column)
        {
            return false;
        }
    }

    public static final class LogCursor extends EmptyCursor {
        public String log = HistoryStore.getInstance().getLog();

        @Override
        public void close()
        {
            log = null;
            super.close();
        }

        /**
         * With no log there are zero rows, so moveToFirst fails in getLog and it returns an empty
         * string.
         */
        @Override
        public int getCount()
        {
            return log != null ? 1 : 0;
        }

        @Override
        public String getString(int column)
        {
            return log;
        }

        @Override
        public boolean isNull(int column)
        {
            return null == log;
        }

        @Override
        public String[] getColumnNames()
        {
            return new String[] {"log"};
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    static {
        historyUri = Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/pwr_history");
    }

    /**
     * Reads column 0 of the first row from the log URI; a null cursor, an empty cursor, a null
     * value or any exception all end in an empty string, and an exception is logged first.
     */
    public static String getLog(Context context)
    {
        try {
            Cursor cursor = context.getContentResolver()
                    .query(Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/pwr_history/log"),
                    null, null, null, null);
            if (cursor != null) {
                String log = null;
                if (cursor.moveToFirst()) {
                    log = cursor.getString(0);
                }
                cursor.close();
                return log != null ? log : "";
            }
        }
        catch (Exception e) {
            AppContext.logError(e, "GetLog", true);
        }
        return "";
    }

    public static int getRecordCount(Context context)
    {
        return getDataCount(context);
    }

    /**
     * Adds one to the stored count to allow for the live record that readData appends; for
     * example, 5 stored rows gives 6, and failure gives 1.
     */
    public static int getDataCount(Context context)
    {
        try {
            Cursor cursor = context.getContentResolver()
                    .query(Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/pwr_history/num"),
                    null, null, null, null);
            if (cursor != null) {
                int result = 0;
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
                cursor.close();
                return result + 1;
            }
        }
        catch (Exception e) {
            AppContext.logError(e, "GetDataCount", true);
        }
        return 1;
    }

    /**
     * Visits each row, then one live record from fillRecord, and returns rows plus one; with 3
     * rows the visitor runs 4 times and 4 is returned. On a null cursor or an exception, only the
     * live record is visited and 1 is returned, even if some rows were already visited.
     */
    public static int readData(Context context, RecordVisitor visitor)
    {
        final Record record = new Record();
        try {
            Cursor cursor = context.getContentResolver()
                    .query(historyUri, null, null, null, null);
            if (cursor != null) {
                final int count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    do {
                        record.time = cursor.getLong(0);
                        record.flag = cursor.getInt(1);
                        // Level comes through getShort and is narrowed back to the byte the store
                        // holds.
                        record.level = (byte)cursor.getShort(2);
                        visitor.visit(record);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                fillRecord(record);
                visitor.visit(record);
                return count + 1;
            }
        }
        catch (Exception e) {
            AppContext.logError(e, "GetData", true);
        }
        fillRecord(record);
        visitor.visit(record);
        return 1;
    }

    /**
     * Fills the live record with the current clock, the flag from HistoryStore.getCurrentFlag(0)
     * and the current battery level.
     */
    public static void fillRecord(Record record)
    {
        record.time = System.currentTimeMillis();
        record.flag = HistoryStore.getCurrentFlag(0);
        record.level = BatteryUtils.getBatteryLevelByte();
    }

    public static void appendLevelName(int level, StringBuilder dst) {
        HistoryStore.appendLevelName(level, dst);
    }

    /**
     * Deletes records and returns the delete count. The main process sends the delete through the
     * content URI with the start of the day of time appended. Other processes call the store's
     * deleteForTime directly with the raw time.
     */
    public static int getCountForTime(Context context, long time)
    {
        if (ProcessHelper.isMainProcess(context)) {
            return BatchedContentOps.delete(context,
                    Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/pwr_history/time/"
                            + DateHelper.startOfDay(time)),
                    null, null);
        } else {
            return HistoryStore.getInstance().deleteForTime(time);
        }
    }

    public static void removeAt(int index)
    {
        HistoryStore.getInstance().removeAt(index);
    }

    ///////////////////////////////////////////////////////////////////////////

    public static final class RecordBuffer {
        /**
         * Parallel lists preloaded with everything already stored, so a flush writes back old and
         * new records together.
         */
        public final ArrayList<Long> times;
        public final ArrayList<Integer> flags;
        public final ArrayList<Byte> levels;
        public final ArraySet<Long> seenTimes;

        public RecordBuffer() {
            final HistoryStore store = HistoryStore.getInstance();
            int count = store.getCount();

            times = new ArrayList<>(count);
            flags = new ArrayList<>(count);
            levels = new ArrayList<>(count);
            store.loadData(times, flags, levels);
            // Built after loadData so that times already in the store count as duplicates in
            // addRecord.
            seenTimes = new ArraySet<>(times);
        }
    }

    /**
     * Returned as Object; addRecord and flushBuffer cast it back, so only a value from here may be
     * passed to them.
     */
    public static Object createBuffer() {
        final RecordBuffer buffer = new RecordBuffer();

        return buffer;
    }

    // Returns 1 if a record with this time is already buffered, 2 if it was added.
    public static int addRecord(Object buffer_, long time, int flag, byte level,
            AppUsageTracker.RestoreListener restoreListener)
    {
        RecordBuffer buffer = (RecordBuffer)buffer_;
        int added = 1;

        // Adding time 1000 to a fresh buffer returns 2, and adding it again returns 1 with the
        // lists unchanged.
        if (!buffer.seenTimes.contains(time)) {
            buffer.times.add(time);
            buffer.flags.add(flag);
            buffer.levels.add(level);

            buffer.seenTimes.add(time);

            added = 2;
        }

        return added;
    }

    // Sorts the buffered records by time, stores them and clears the buffer.
    public static void flushBuffer(Object buffer_)
    {
        RecordBuffer buffer = (RecordBuffer)buffer_;
        // Bubble sort by time that swaps all three lists together to keep each record aligned, and
        // stops after a pass with no swap; for times [30, 10, 20], the first pass gives [10, 20,
        // 30] and the second pass breaks.
        for (int i = 0, c = buffer.times.size(); i < c - 1; ++i) {
            boolean swapped = false;

            for (int j = 0; j < c - i - 1; ++j) {
                long curTime = buffer.times.get(j);
                long nextTime = buffer.times.get(j + 1);
                if (curTime > nextTime) {
                    // Swap time.
                    buffer.times.set(j, nextTime);
                    buffer.times.set(j + 1, curTime);
                    // Swap flag.
                    int curFlag = buffer.flags.get(j);
                    buffer.flags.set(j, buffer.flags.get(j + 1));
                    buffer.flags.set(j + 1, curFlag);
                    // Swap level.
                    byte curLevel = buffer.levels.get(j);
                    buffer.levels.set(j, buffer.levels.get(j + 1));
                    buffer.levels.set(j + 1, curLevel);
                    // Swapped
                    swapped = true;
                }
            }

            if (false == swapped) {
                break;
            }
        }

        HistoryStore.getInstance().saveData(buffer.times, buffer.flags, buffer.levels);

        // After clearing, seenTimes forgets earlier times, so a reused buffer accepts them again.
        buffer.times.clear();
        buffer.flags.clear();
        buffer.levels.clear();
        buffer.seenTimes.clear();
    }
}
