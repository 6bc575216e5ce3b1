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

    /**
     * Base is the end of the month containing millis, and the day count is the length of that
     * month. Two ranges are computed from the base: one spanning dayCount days and one spanning
     * 90.
     */
    public CalendarMonthRange(Context context, long millis) {
        super(context, DateHelper.endOfMonth(millis), daysInMonth(millis), 10);
        baseMillis = baseValue;
        Calendar date = DateHelper.createCalendar();
        PercentFormat.Builder range = new Builder();
        // range and date are reused for both computations, so each result is copied out before the
        // next call overwrites it.
        Builder.compute(range, context, baseMillis, dayCount, date);
        weekStartMillis = range.startMillis;
        weekEndMillis = range.endMillis;
        weekStartOffset = range.startOffset;
        weekEndOffset = range.endOffset;
        Builder.compute(range, context, baseMillis, 90, date);
        nextStartMillis = range.startMillis;
        nextEndMillis = range.endMillis;
        nextStartOffset = range.startOffset;
        nextEndOffset = range.endOffset;
    }

    /**
     * The month's real length, e.g. 30 for April or 29 for a leap-year February.
     */
    private static int daysInMonth(long millis) {
        Calendar date = DateHelper.getCalendar();
        date.setTimeInMillis(millis);
        return date.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
