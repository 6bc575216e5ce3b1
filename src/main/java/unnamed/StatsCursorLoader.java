/*
 * CursorLoader that, while loading, also sums up the rows into a shared ResultCounters:
 * per-timestamp durations and counts, the time range, and the average duration and count.
 * loadInBackground rebuilds those stats while holding the stats lock, and getStats copies them
 * under the same lock, so its callers do not see a half-built result.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

public final class StatsCursorLoader extends CursorLoader {

    public final ResultCounters stats = new ResultCounters();

    public StatsCursorLoader(Context context, Uri uri, String[] projection,
                             String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public ResultCounters getStats() {
        synchronized (stats) {
            // Null when the last load produced no rows or failed.
            if (stats.timestamps.size() == 0) {
                return null;
            }
            return stats.clone();
        }
    }

    @Override
    public Cursor loadInBackground() {
        synchronized (stats) {
            // Stats are reset first, so a failed or empty load leaves count at -1 and both times
            // at 0.
            stats.timestamps.clear();
            stats.counts.clear();
            stats.startTime = stats.endTime = 0L;
            stats.count = -1;
            Cursor cursor = null;
            try {
                cursor = super.loadInBackground();
            } catch (Exception e) {
            }
            if (cursor == null) {
                return null;
            }
            long startTime = Long.MAX_VALUE;
            long endTime = Long.MIN_VALUE;
            long totalDurations = 0;
            long totalCount = 0;
            int count = 0;
            if (cursor.moveToFirst()) {
                do {
                    // Columns 1 to 3 are read as timestamp, upload count and duration. A repeated
                    // timestamp replaces its map entries but still adds to the totals.
                    long timestamp = cursor.getLong(1);
                    int uploadCount = cursor.getInt(2);
                    long uploadDuration = cursor.getLong(3);
                    if (startTime > timestamp) {
                        startTime = timestamp;
                    }
                    if (endTime < timestamp) {
                        endTime = timestamp;
                    }
                    stats.timestamps.put(timestamp, uploadDuration);
                    stats.counts.put(timestamp, uploadCount);
                    totalDurations += uploadDuration;
                    totalCount += uploadCount;
                    ++count;
                } while (cursor.moveToNext());

                // The averages sit inside the moveToFirst branch, so count is at least 1. For
                // example, rows (100, 3, 40) and (200, 4, 60) give lastUpdate 50, count 3 (7/2
                // truncated), startTime 100 and endTime 200.
                stats.lastUpdate = totalDurations / count;
                stats.count = (int) (totalCount / count);
                stats.startTime = startTime;
                stats.endTime = endTime;
            }
            // Rewinds the cursor so the consumer starts at the first row after the scan.
            cursor.moveToFirst();
            return cursor;
        }
    }
}
