package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Usage of one category over a period: time in milliseconds and number of apps.
 */
public final class UsageItem {
    public final int categoryId;
    public int count;
    public long time;

    public UsageItem(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The time and its share of total, e.g. "1h 30m (25%)"; the share is left out when total is
     * not positive.
     */
    public String formatTime(Context context, long total) {
        final String duration = DateHelper.formatDuration(context, time, 1, 2);
        if (total <= 0) {
            return duration;
        }
        return String.format(Locale.getDefault(), "%s (%d%%)", duration, Math.round(time * 100.0 / total));
    }
}
