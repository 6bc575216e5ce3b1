/*
 * Reacts to drag and selection events from the detail fragment's chart. Drag start and end notify
 * the hosting activity when it implements DetailFragment.TitleListener. Selecting a time fills the
 * fragment's two stat text views with the date, a total label and the chart's label text. It then
 * moves the cursor to a pending target time, once.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.comm.ChartView;

public class ChartCallback implements ChartView.DragListener {
    public final DetailFragment host;

    public ChartCallback(DetailFragment host) {
        this.host = host;
    }

    @Override
    public void onDragStart() {
        FragmentActivity activity = host.getActivity();

        if (activity instanceof DetailFragment.TitleListener) {
            ((DetailFragment.TitleListener) activity).onDataLoaded();
        }
    }

    @Override
    public void onTimeSelected(long utctime) {
        String stat = host.chartView.getLabelText(utctime, false);
        DetailFragment host = this.host;

        Context context = host.getActivity();
        if (context != null) {
            // With no package name the label is the whole-device total string. Otherwise it is the
            // per-app string, filled with the usage event title.
            String first = String.format("%s, %s", DateHelper.formatRelativeDate(context, DateHelper.fromDayIndex(DateHelper.ceilDayIndex(utctime))), host.getPackageName() == null ? context.getString(R.string.stats_total_devcie) : context.getString(R.string.stats_total_app, context.getString(R.string.event_usage_title)));
            host.firstStatText.setText(first);
            host.secondStatText.setText(stat, TextView.BufferType.SPANNABLE);
            AppThemeUtils.highlightNumbers(host.secondStatText, true);
        }

        // targetCursorTime is cleared after use, so the pending cursor move happens only on the
        // first selection after it is set.
        if (host.targetCursorTime != null) {
            host.chartView.moveCursorTo(host.targetCursorTime);
            host.targetCursorTime = null;
        }
	}

	@Override
	public void onDragEnd() {
		FragmentActivity activity = host.getActivity();

		if (activity instanceof DetailFragment.TitleListener) {
			((DetailFragment.TitleListener) activity).onDataCleared();
		}
	}
}
