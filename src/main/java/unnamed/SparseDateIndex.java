/*
 * Builds a day index over a cursor sorted by date, holding three parallel arrays. For each day
 * they record the row position where that day starts, the formatted date and the start-of-day
 * time. indexOfKey then maps any row position to the day section that contains it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.text.DateFormat;
import java.util.ArrayList;

public final class SparseDateIndex implements Cloneable {
    public static final String[] EMPTY_STRINGS = {};
    public static final long[] EMPTY_LONGS = {};
    public static final int[] EMPTY_INTS = {};

    public int[] keys = EMPTY_INTS;
    public String[] values = EMPTY_STRINGS;
    public long[] times = EMPTY_LONGS;

    public int indexOfKey(int key) {
        final int N = keys.length;
        // With fewer than four keys, or a key in the upper half, the method scans backward for the
        // last key not above it; otherwise it scans forward. Example: with keys {0,3,7,12}, key 8
        // returns 2, key 4 returns 1, and a key below keys[0] returns -1.
        boolean isSparse = (N < 4 || key >= keys[N / 2]);

        if (isSparse) {
            for (int i = N - 1; i >= 0; i--) {
                if (key >= keys[i]) {
                    return i;
                }
            }

            return -1;
        } else {
            for (int i = 0; i < N; i++) {
                if (key == keys[i]) {
                    return i;
                }
                if (key < keys[i]) {
                    return i - 1;
                }
            }

            return -1;
        }
    }

    @Override
    public SparseDateIndex clone() {
        SparseDateIndex clone = new SparseDateIndex();

        clone.keys = keys.clone();
        clone.values = values.clone();
        clone.times = times.clone();

        return clone;
    }

    public void loadFromCursor(Cursor cursor) {
        Context appCtx = AppContext2.getAppContext();
        DateFormat sdf = DateHelper.getDateFormat(appCtx);
        synchronized (this) {
            // The fields are reset before filling, so an exception thrown midway leaves an empty
            // index instead of the old one.
            keys = EMPTY_INTS;
            values = EMPTY_STRINGS;
            times = EMPTY_LONGS;

            ArrayList<Integer> indexKeys = new ArrayList<>();
            ArrayList<String> indexValues = new ArrayList<>();
            ArrayList<Long> indexTimes = new ArrayList<>();

            long prevDate = 0;
            long nextDate = 0;
            // The cursor must already sit on a row, because column 1 is read before moveToNext. A
            // row outside the current day's range opens a new entry keyed by its position i.
            for (int i = 0; ; ++i) {
                long curDate = cursor.getLong(1);

                if (curDate < prevDate || curDate > nextDate) {
                    prevDate = DateHelper.startOfDay(curDate);
                    nextDate = DateHelper.endOfDay(curDate);
                    indexKeys.add(i);
                    indexValues.add(sdf.format(prevDate));
                    indexTimes.add(prevDate);
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }

            final int size = indexKeys.size();
            keys = new int[size];
            for (int i = 0; i < size; ++i) {
                keys[i] = indexKeys.get(i);
            }
            values = indexValues.toArray(new String[size]);
            times = new long[size];
            for (int i = 0; i < size; ++i) {
                times[i] = indexTimes.get(i);
            }
        }
    }
}
