/*
 * Builds a report for the month that contains the given time. The parent receives the end of that
 * month and its day count, and two ranges are then computed from the parent's report time.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

public final class CalendarMonthRange extends PercentFormat {
    public final long baseMillis;
    public final long weekStartMillis;
    public final long weekEndMillis;
    public final int weekStartOffset;
    public final int weekEndOffset;
    public final long nextStartMillis;
    public final long nextEndMillis;
    public final int nextStartOffset;
    public final int nextEndOffset;

    public CalendarMonthRange(Context context, long millis) {
        // The day count passed up is the real length of the month, for example 30 for a time in a
        // 30-day month.
        super(context, DateHelper.endOfMonth(millis), daysInMonth(millis), 10);
        baseMillis = reportTime;
        Calendar date = DateHelper.createCalendar();
        PercentFormat.Stats range = new Stats();
        // One Stats object is reused. The first call covers dayCount days, and its four values
        // must be copied out before the second call, over 90 days, overwrites them.
        Stats.compute(range, context, baseMillis, dayCount, date);
        weekStartMillis = range.first;
        weekEndMillis = range.second;
        weekStartOffset = range.third;
        weekEndOffset = range.fourth;
        Stats.compute(range, context, baseMillis, 90, date);
        nextStartMillis = range.first;
        nextEndMillis = range.second;
        nextStartOffset = range.third;
        nextEndOffset = range.fourth;
    }

    private static int daysInMonth(long millis) {
        Calendar date = DateHelper.getCalendar();
        date.setTimeInMillis(millis);
        // getActualMaximum gives the real length of that month, so February yields 28 or 29
        // depending on the year.
        return date.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
