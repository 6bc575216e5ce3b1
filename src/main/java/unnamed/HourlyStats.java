/*
 * Groups timed records into hourly buckets between startMillis and endMillis, adding up duration
 * and start count per hour and computing rounded averages and the peak start count. loadFromCursor
 * rebuilds every field under the object's lock, and clone copies both sparse arrays, so a copy can
 * be read while the original is reloaded.
 */
package unnamed;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.Calendar;

public final class HourlyStats implements Cloneable {
    public LongSparseArray<Long> durationByHour;
    public long avgDuration;
    public LongSparseArray<Integer> countByHour;
    public int avgCount;
    public int peakHourCount;
    public final long startMillis;
    public final long endMillis;

    public HourlyStats(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        durationByHour = new LongSparseArray<>(24);
        countByHour = new LongSparseArray<>(24);
    }

    public int hourCount() {
        return durationByHour.size();
    }

    public void reset() {
        durationByHour.clear();
        // Averages are set to -1 until loadFromCursor computes them.
        avgDuration = -1;
        countByHour.clear();
        avgCount = -1;
        peakHourCount = 0;
    }

    /**
     * The cursor must already sit on its first row, because the do-while reads a record before it
     * calls moveToNext.
     */
    public void loadFromCursor(Cursor cursor) {
        FileInfo file = new FileInfo();
        Calendar cal = DateHelper.createCalendar();
        synchronized (this) {
            this.reset();
            UsageIgnoredApps store = UsageIgnoredApps.getInstance(AppContext2.getInstance());

            long stHour = Long.MAX_VALUE;
            long etHour = Long.MIN_VALUE;
            do {
                CommonUtils.readRecord(cursor, file);
                // Only records of fileKind 7 whose path the ignored-apps store does not exclude
                // are counted.
                if (file.fileKind != 7) continue;
                if (store.isIgnored(file.path)) continue;

                // capacity is used as the start time and lastModified as the remaining duration,
                // both in milliseconds.
                long start = file.capacity;
                long remain = file.lastModified;

                cal.setTimeInMillis(start);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long hour = cal.getTimeInMillis();
                if (hour >= startMillis && hour < endMillis) {
                    Integer count = countByHour.get(hour, 0);
                    countByHour.put(hour, count + 1);
                }

                // Splits the duration at each hour boundary. Example: start 10:45 and remain 30
                // min puts 15 min in the 10:00 bucket and 15 min in the 11:00 bucket; the start
                // count goes to 10:00 only.
                while (remain > 0) {
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    long nextHour = cal.getTimeInMillis();
                    long diff = nextHour - start;
                    if (diff > remain) diff = remain;

                    // Hours outside [startMillis, endMillis) are still walked through, but nothing
                    // is added to them.
                    if (hour >= startMillis && hour < endMillis) {
                        Long duration = durationByHour.get(hour, 0L);
                        duration += diff;
                        durationByHour.put(hour, duration);
                    }

                    if (stHour > hour) stHour = hour;
                    if (etHour < hour) etHour = hour;

                    remain -= diff;
                    hour = start = nextHour;
                }
            } while (cursor.moveToNext());

            int numDuration = durationByHour.size();
            if (numDuration > 0) {
                long total = 0;
                for (int i = 0; i < numDuration; ++i) {
                    int idx = i;
                    total += durationByHour.valueAt(idx);
                }
                // Adding (n+1)/2 before dividing rounds the average. Example: 4 buckets totalling
                // 10 give (10+2)/4 = 3.
                avgDuration = (total + ((numDuration + 1) / 2)) / numDuration;
            } else {
                avgDuration = 0;
            }

            int numCount = countByHour.size();
            if (numCount > 0) {
                int total = 0, peak = 0;
                for (int i = 0; i < numCount; ++i) {
                    int idx = i;
                    int count = countByHour.valueAt(idx);
                    if (peak < count) peak = count;
                    total += count;
                }
                peakHourCount = peak;
                avgCount = (total + ((numCount + 1) / 2)) / numCount;
            } else {
                peakHourCount = 0;
                avgCount = 0;
            }
        } //synchronized
    }

    @Override
    public HourlyStats clone() {
        try {
            HourlyStats result = (HourlyStats) super.clone();
            result.durationByHour = durationByHour.clone();
            result.countByHour = countByHour.clone();
            return result;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
