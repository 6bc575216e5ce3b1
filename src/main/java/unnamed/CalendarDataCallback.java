package unnamed;

import com.squareup.timessquare.CalendarPickerView;

public class CalendarDataCallback implements CalendarPickerView.OnGetDataCallback {
    public final MonthlySummary source;

    public CalendarDataCallback(UsageCalendar.CalendarLoaderCallbacks callbacks, MonthlySummary monthlySummary) {
        source = monthlySummary;
    }

    @Override
    public long 齃(long index) {
        // A day with no entry counts as zero duration rather than null.
        Long num = source.durationByDay.get(index, null);
        if (num == null) {
            return 0;
        }
        return num;
    }

    @Override
    public long 齃() {
        return source.totalDays;
    }

    /**
     * Always false, whatever the data.
     */
    @Override
    public boolean 軉() {
        return false;
    }
}
