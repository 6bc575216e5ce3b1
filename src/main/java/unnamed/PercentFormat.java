package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Usage report of a period of dayCount days that ends with the day of reportTime: its most used
 * apps and its categories, each with the value of the period before for comparison, and the
 * helpers that format a value and its change against the previous one.
 */
public class PercentFormat {
    public final long reportTime;
    public final int dayCount;
    /** First millisecond of the period and last millisecond of its last day. */
    public final long rangeStart, rangeEnd;

    /** Most used apps of the period, most used first. */
    public final int appCount;
    public final String[] names;
    public final String[] packageNames;
    public final long[] usageTimes;
    /** Usage time of each app in the period before. */
    public final long[] usageStyles;
    public final int[] accessCounts;
    /** Access count of each app in the period before. */
    public final int[] accessStyles;

    /** Categories of the period, most used first. */
    public final int categoryCount;
    public final int[] categoryIds;
    public final long[] categoryUsage;
    /** Share of the period's usage, from 0 to 1. */
    public final float[] categoryPercent;
    /** Usage of each category in the period before. */
    public final long[] categoryStyles;

    public PercentFormat(Context context, long time, int days, int maxApps) {
        reportTime = time;
        dayCount = days;
        rangeStart = DateHelper.addDays(time, -(days - 1));
        rangeEnd = DateHelper.endOfDay(time);
        final long prevStart = DateHelper.addDays(time, -(2 * days - 1));
        final long prevEnd = DateHelper.endOfDay(DateHelper.addDays(time, -days));

        names = new String[maxApps];
        packageNames = new String[maxApps];
        usageTimes = new long[maxApps];
        usageStyles = new long[maxApps];
        accessCounts = new int[maxApps];
        accessStyles = new int[maxApps];
        int n = 0;
        Cursor cursor = UsageDao.queryAppUsageRanking(context, rangeStart, rangeEnd, 1, 0, true, true);
        if (cursor != null) {
            final HashMap<String, long[]> prev = new HashMap<>();
            final Cursor prevCursor = UsageDao.queryAppUsageRanking(context, prevStart, prevEnd, 1, 0, true, true);
            if (prevCursor != null) {
                do {
                    prev.put(prevCursor.getString(4), new long[]{prevCursor.getLong(1), prevCursor.getInt(2)});
                } while (prevCursor.moveToNext());
                prevCursor.close();
            }
            do {
                final String pkg = cursor.getString(4);
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                packageNames[n] = pkg;
                final String name = cursor.getString(5);
                names[n] = TextUtils.isEmpty(name) ? pkg : name;
                usageTimes[n] = cursor.getLong(1);
                accessCounts[n] = cursor.getInt(2);
                final long[] before = prev.get(pkg);
                if (before != null) {
                    usageStyles[n] = before[0];
                    accessStyles[n] = (int) before[1];
                }
                n++;
            } while (n < maxApps && cursor.moveToNext());
            cursor.close();
        }
        appCount = n;

        int c = 0;
        int[] ids = new int[0];
        long[] usage = new long[0];
        cursor = UsageDao.queryAllFcatUsage(context, rangeStart, rangeEnd);
        if (cursor != null) {
            ids = new int[cursor.getCount()];
            usage = new long[ids.length];
            do {
                ids[c] = cursor.getInt(7);
                usage[c] = cursor.getLong(1);
                c++;
            } while (cursor.moveToNext());
            cursor.close();
        }
        categoryCount = c;
        categoryIds = ids;
        categoryUsage = usage;
        categoryPercent = new float[c];
        categoryStyles = new long[c];
        long total = 0;
        for (int i = 0; i < c; i++) {
            total += usage[i];
        }
        for (int i = 0; i < c; i++) {
            categoryPercent[i] = total > 0 ? (float) usage[i] / total : 0f;
        }
        if (c > 0) {
            cursor = UsageDao.queryAllFcatUsage(context, prevStart, prevEnd);
            if (cursor != null) {
                do {
                    final int id = cursor.getInt(7);
                    for (int i = 0; i < c; i++) {
                        if (ids[i] == id) {
                            categoryStyles[i] = cursor.getLong(1);
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
    }

    public final String usageChangeLabel(int i) {
        return formatRange(usageTimes[i], usageStyles[i]);
    }

    public final String accessChangeLabel(int i) {
        return formatRange(accessCounts[i], accessStyles[i]);
    }

    /** Shows the change of app i's usage time against the period before, coloured. */
    public final void bindTime(TextView view, int i) {
        view.setText(usageChangeLabel(i));
        formatPercentInto(view, usageTimes[i], usageStyles[i]);
    }

    /** Shows the change of app i's access count against the period before, coloured. */
    public final void bindCount(TextView view, int i) {
        view.setText(accessChangeLabel(i));
        formatPercentInto(view, accessCounts[i], accessStyles[i]);
    }

    /**
     * Totals of the days-long period that ends with the day of time and of the period before it:
     * usage time (first, second), phone checks (third, fourth), daily average usage time
     * (seventh, fifth) and daily average phone checks (sixth, eighth).
     */
    public static final class Stats {
        public long first;
        public long second;
        public int third;
        public int fourth;
        public long fifth;
        public int sixth;
        public long seventh;
        public int eighth;

        public static void compute(Stats stats, Context context, long time, int days, Calendar calendar) {
            calendar.setTimeInMillis(time);
            final long end = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_YEAR, -(days - 1));
            final long start = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            final long prevEnd = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_YEAR, -(days - 1));
            final long prevStart = calendar.getTimeInMillis();
            stats.first = UsageDao.getTotalUsageTime(context, start, end);
            stats.second = UsageDao.getTotalUsageTime(context, prevStart, prevEnd);
            stats.third = UsageDao.countAccessBetween(context, start, end);
            stats.fourth = UsageDao.countAccessBetween(context, prevStart, prevEnd);
            stats.seventh = UsageDao.getAverageUsageTime(context, start, end);
            stats.fifth = UsageDao.getAverageUsageTime(context, prevStart, prevEnd);
            stats.sixth = UsageDao.getAverageAccessCount(context, start, end);
            stats.eighth = UsageDao.getAverageAccessCount(context, prevStart, prevEnd);
        }
    }

    /** A usage time, e.g. "2h 5m 3s". */
    public static String formatUsage(Context context, long millis) {
        return DateHelper.formatDuration(context, millis, 1);
    }

    /** The change from prev to value in percent, e.g. "+25%", "-10%" or "0%"; "–" when prev is 0. */
    public static String formatRange(long value, long prev) {
        if (prev <= 0) {
            return value <= 0 ? "0%" : "\u2013";
        }
        final long percent = Math.round((value - prev) * 100.0 / prev);
        return percent == 0 ? "0%" : String.format(Locale.US, "%+d%%", percent);
    }

    public static String changeText(long value, long prev) {
        return formatRange(value, prev);
    }

    /**
     * Colour of a change: index 0 for less, 1 for the same and 2 for more; reversed swaps the
     * colours of less and more.
     */
    public static int indexStyleRes(Resources res, int index, boolean reversed) {
        if (reversed && index != 1) {
            index = 2 - index;
        }
        final int color = index == 0 ? R.color.change_down : index == 1 ? R.color.change_same : R.color.change_up;
        return ResourcesCompat.getColor(res, color, null);
    }

    public static int changeStyle(Resources res, long value, long prev, boolean reversed) {
        return indexStyleRes(res, value < prev ? 0 : value == prev ? 1 : 2, reversed);
    }

    /** Colours a view that shows the change from prev to value. */
    public static void formatPercentInto(TextView view, long value, long prev) {
        view.setTextColor(changeStyle(view.getResources(), value, prev, false));
    }

    public static String format(Context context, long millis) {
        return formatUsage(context, millis);
    }

    public static String formatAmount(Context context, long millis) {
        return formatUsage(context, millis);
    }

    public static String formatTime(Context context, long millis) {
        return formatUsage(context, millis);
    }

    public static String format(long value, long prev) {
        return formatRange(value, prev);
    }

    public static String formatChange(long value, long prev) {
        return formatRange(value, prev);
    }

    public static String formatPercent(long value, long prev) {
        return formatRange(value, prev);
    }

    public static void colorChange(TextView view, long value, long prev) {
        formatPercentInto(view, value, prev);
    }

    public static void bindPercent(TextView view, long value, long prev) {
        formatPercentInto(view, value, prev);
    }

    public static void applyTo(TextView view, long value, long prev) {
        formatPercentInto(view, value, prev);
    }
}
