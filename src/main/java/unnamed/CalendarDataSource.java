/*
 * Supplies a calendar picker with per-day values from shared ResultCounters: a date's entry in
 * counts, or 0 when it has none, with the total count as the maximum and empty days disabled.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.comm.MyCalendarPickerView;

public class CalendarDataSource implements MyCalendarPickerView.OnGetDataCallback {

	public final ResultCounters source;

	public CalendarDataSource(CheckyLogFragment panel, ResultCounters counters) {
		super();

		source = counters;
	}

	@Override
	public long getDayValue(long date) {
		Integer count = source.counts.get(date, null);

		return count != null ? count.intValue() : 0;
	}

	@Override
	public long getMaxValue() {
		return source.count;
	}

	@Override
	public boolean disablesEmptyDays() {
		return true;
	}
}
