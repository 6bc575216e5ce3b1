/*
 * The constructor builds a fixed snapshot of usage figures for time j: three Stats passes over 1,
 * 7 and 30 days, an optional list of up to ten monitored apps over their limits, and hourly
 * history for j's day. All fields are final, so the snapshot does not change afterwards. The
 * format methods only pair stored values for formatRange.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.Arrays;
import java.util.Calendar;

public final class UsageSummary extends PercentFormat {
    public final long dayFirst;
    public final int dayFourth;
    public final long daySecond;
    public final int dayThird;
    public final HourlyStats history;
    public final long monthFirst;
    public final int monthFifth;
    public final int monthEighth;
    public final long monthFourth;
    public final int monthSeventh;
    public final int monthSixth;
    public final long monthThird;
    public final long monthSecond;
    public final long timestamp;
    public final String[] topNames;
    public final String[] topPackages;
    public final long[] topSizes;
    public final long[] topTimes;
    public final int topCount;
    public final long weekFirst;
    public final int weekFifth;
    public final int weekEighth;
    public final long weekFourth;
    public final int weekSeventh;
    public final int weekSixth;
    public final long weekThird;
    public final long weekSecond;

    public UsageSummary(Context context, long j) {
        super(context, j, 1, 10);
        this.timestamp = j;
        Calendar createCalendar = DateHelper.createCalendar();
        Stats stats = new Stats();
        // One Stats object is reused for all three passes, so each pass is copied out before the
        // next compute overwrites it. The week and month fields read Stats values in a different
        // order from the day fields; for example, weekSecond reads stats.seventh.
        Stats.compute(stats, context, j, 1, createCalendar);
        this.dayFirst = stats.first;
        this.daySecond = stats.second;
        this.dayThird = stats.third;
        this.dayFourth = stats.fourth;
        Stats.compute(stats, context, j, 7, createCalendar);
        this.weekFirst = stats.first;
        this.weekSecond = stats.seventh;
        this.weekThird = stats.second;
        this.weekFourth = stats.fifth;
        this.weekFifth = stats.third;
        this.weekSixth = stats.sixth;
        this.weekSeventh = stats.fourth;
        this.weekEighth = stats.eighth;
        Stats.compute(stats, context, j, 30, createCalendar);
        this.monthFirst = stats.first;
        this.monthSecond = stats.seventh;
        this.monthThird = stats.second;
        this.monthFourth = stats.fifth;
        this.monthFifth = stats.third;
        this.monthSixth = stats.sixth;
        this.monthSeventh = stats.fourth;
        this.monthEighth = stats.eighth;
        this.topNames = new String[10];
        this.topPackages = new String[10];
        this.topSizes = new long[10];
        this.topTimes = new long[10];
        // i counts the top entries that are kept and becomes topCount. It stays 0 when the
        // preference is off or the query returns null; the arrays then keep Java defaults of null
        // names and zero numbers.
        int i = 0;
        if (PrefWnd.isHighAppUsageEnabled(context)) {
            Cursor queryUsageRange = UsageDao.queryUsageRange(context, 1, rangeStart, rangeEnd);
            if (queryUsageRange != null) {
                Arrays.fill(this.topNames, "");
                Arrays.fill(this.topPackages, "");
                Arrays.fill(this.topSizes, 0);
                Arrays.fill(this.topTimes, 0);
                UsageMonitor instance = UsageMonitor.getInstance(context);
                UsageRecord2 usageRecord2 = new UsageRecord2();
                // The current row is read before moveToNext, so the loop expects the cursor to be
                // on its first row already.
                while (true) {
                    UsageDao.readRecord(queryUsageRange, usageRecord2);
                    String str = usageRecord2.packageName;
                    if (!TextUtils.isEmpty(str) && instance.isMonitored(str)) {
                        long appLimit = instance.getAppLimit(context, str);
                        long j3 = usageRecord2.rowId;
                        // An entry is kept only when rowId is strictly above the app's limit. For
                        // example, rowId 5400 against limit 3600 stores 5400 in topSizes and 3600
                        // in topTimes.
                        if (j3 > appLimit) {
                            this.topNames[i] = usageRecord2.title;
                            this.topPackages[i] = str;
                            this.topSizes[i] = j3;
                            this.topTimes[i] = appLimit;
                            i++;
                            // Stops at ten entries, the array size; the cursor is still closed
                            // below.
                            if (i == 10) {
                                break;
                            }
                        }
                    }
                    if (!queryUsageRange.moveToNext()) {
                        break;
                    }
                }
                queryUsageRange.close();
            }
        }
        this.topCount = i;
        // The history spans from the start of j's day to the start of the next day and is filled
        // from the records queried at j.
        long startOfDay = DateHelper.startOfDay(j);
        long startOfNextDay = DateHelper.startOfNextDay(j);
        this.history = new HourlyStats(startOfDay, startOfNextDay);
        Cursor queryRecordsAtTime = CommonUtils.queryRecordsAtTime(context, j);
        if (queryRecordsAtTime != null) {
            this.history.loadFromCursor(queryRecordsAtTime);
            queryRecordsAtTime.close();
        }
    }

    /**
     * Pairs the 7-day pass's stats.third and stats.fourth; formatDayRange and formatMonthRangeA
     * pair the same fields from their own passes.
     */
    public final String formatWeekRange() {
        return formatRange(this.weekFifth, this.weekSeventh);
    }

    /**
     * Pairs the 30-day pass's stats.first and stats.second, as formatWeekRangeA and
     * formatDayRangeA do for their passes.
     */
    public final String formatMonthRange() {
        return formatRange(this.monthFirst, this.monthThird);
    }

    public final String formatDayRange() {
        return formatRange(this.dayThird, this.dayFourth);
    }

    public final String formatWeekRangeA() {
        return formatRange(this.weekFirst, this.weekThird);
    }

    public final String formatMonthRangeA() {
        return formatRange(this.monthFifth, this.monthSeventh);
    }

    public final String formatDayRangeA() {
        return formatRange(this.dayFirst, this.daySecond);
    }
}
