/*
 * Feeds a calendar picker with per-day values from a MonthlySummary's durations. A day with no
 * entry reads as 0, and empty days stay enabled.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.comm.MyCalendarPickerView;

public class CalendarDataCallback implements MyCalendarPickerView.OnGetDataCallback {
    public final MonthlySummary source;

    public CalendarDataCallback(PackageCalendarFragment callbacks, MonthlySummary monthlySummary) {
        source = monthlySummary;
    }

    @Override
    public long getDayValue(long index) {
        Long num = source.durations.get(index, null);
        if (num == null) {
            return 0;
        }
        return num;
    }

    @Override
    public long getMaxValue() {
        // Starting at 0 makes an empty map give 0 and keeps negative values from lowering the
        // maximum.
        long max = 0;
        for (int i = 0; i < source.durations.size(); i++) {
            max = Math.max(max, source.durations.valueAt(i));
        }
        return max;
    }

    @Override
    public boolean disablesEmptyDays() {
        return false;
    }
}
