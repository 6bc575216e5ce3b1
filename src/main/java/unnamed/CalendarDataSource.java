package unnamed;

import com.squareup.timessquare.CalendarPickerView;

public class CalendarDataSource implements CalendarPickerView.OnGetDataCallback {

	public final ResultCounters source;

	public CalendarDataSource(CalendarHost.Panel panel, ResultCounters counters) {
		super();

		source = counters;
	}

	@Override
	public long 齃(long date) {
		// Dates with no entry report zero.
		Integer count = source.counts.get(date, null);

		return count != null ? count.intValue() : 0;
	}

	@Override
	public long 齃() {
		return source.count;
	}

	@Override
	public boolean 軉() {
		return true;
	}
}
