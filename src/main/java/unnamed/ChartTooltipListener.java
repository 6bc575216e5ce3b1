/*
 * Connects chart drag events to the owning fragment. Drag start and end call onRetry and
 * onDismiss2 on the host activity when it implements HostCallback. A time selection writes a
 * one-hour range and a mode-dependent caption into the subtitle, puts the chart's label text into
 * the footer, and then applies any pending cursor position once.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.comm.ChartView;

import java.util.Calendar;

public class ChartTooltipListener implements ChartView.DragListener {
	public final UsageChartFragment2 owner;

	public ChartTooltipListener(UsageChartFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public void onDragStart() {
		final FragmentActivity obj = owner.getActivity();
		if (obj instanceof UsageChartFragment2.HostCallback)
			((UsageChartFragment2.HostCallback) obj).onRetry();
	}

	@Override
	public void onTimeSelected(long rawTime) {
		final String detail = owner.chartView.getLabelText(rawTime, true);
		final UsageChartFragment2 fragment = owner;
		final Context ctx = fragment.getActivity();
		if (ctx != null) {
			// The range starts from the calendar after DateHelper.clearTime and runs for one hour.
			final long later = DateHelper.nextHalfHour(rawTime);
			final Calendar c = DateHelper.getCalendar();
			c.setTimeInMillis(later);
			DateHelper.clearTime(c);
			final long start = c.getTimeInMillis();
			c.add(Calendar.HOUR_OF_DAY, 1);
			final long end = c.getTimeInMillis();
			final String dr = DateHelper.formatDateRangeOfDays(ctx, start, end, false);
			// Display mode 10 shows the label text as it is. Other modes turn line breaks into
			// spaces and tabs into line breaks when the text has a tab, then highlight the
			// numbers.
			if (fragment.getDisplayMode() == 10) {
				fragment.subtitleView.setText(String.format("%s, %s", dr,
						ctx.getString(R.string.noty_count)));
				fragment.footerView.setText(detail);
			} else {
				fragment.subtitleView.setText(String.format("%s, %s", dr,
						ctx.getString(R.string.hour_usage)));
				final CharSequence text = detail.indexOf('\t') != -1 ? detail
						.replace('\n', ' ').replace('\t', '\n') : detail;
				fragment.footerView.setText(text, TextView.BufferType.SPANNABLE);
				AppThemeUtils.highlightNumbers(fragment.footerView, true);
			}
		}
		// Runs even without an activity; the pending position is used once and then cleared.
		if (owner.pendingStartTime != null) {
			owner.chartView.moveCursorTo(owner.pendingStartTime);
			owner.pendingStartTime = null;
		}
	}

	@Override
	public void onDragEnd() {
		final FragmentActivity obj = owner.getActivity();
		if (obj instanceof UsageChartFragment2.HostCallback)
			((UsageChartFragment2.HostCallback) obj).onDismiss2();
	}
}
