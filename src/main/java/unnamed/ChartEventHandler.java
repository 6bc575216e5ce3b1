/*
 * Relays drag callbacks from a ChartView to its owning CheckyLogFragment. The start and end of a
 * drag are forwarded as onRangeCleared and onRangeChanged to the hosting activity when it
 * implements ChartListener. A time selection rewrites the fragment's detail and summary text and
 * consumes any pending selectedTime by moving the chart cursor there.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.comm.ChartView;

public class ChartEventHandler implements ChartView.DragListener {
    public final CheckyLogFragment owner;

    public ChartEventHandler(CheckyLogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDragStart() {
        FragmentActivity activity = owner.getActivity();
        // The instanceof test also covers a detached fragment, whose activity is null.
        if (activity instanceof CheckyLogFragment.ChartListener) {
            ((CheckyLogFragment.ChartListener) activity).onRangeCleared();
        }
    }

    @Override
    public void onTimeSelected(long date) {
        String usage = owner.chartView.getLabelText(date, false);

        final Context context = owner.getActivity();
        if (context != null) {
            // The heading joins the relative date of the day containing the selected time with a
            // fixed string resource, separated by ", ".
            String ds = DateHelper.formatRelativeDate(context, DateHelper.fromDayIndex(DateHelper.ceilDayIndex(date)));
            ds = String.format("%s, %s", ds, context.getString(2131820746));
            owner.detailView.setText(ds);
            owner.summaryView.setText(usage);
        }
        // selectedTime is applied once and then cleared, so later selections do not snap back to
        // it.
        if (owner.selectedTime != null) {
            owner.chartView.moveCursorTo(owner.selectedTime);
            owner.selectedTime = null;
        }
    }

    @Override
    public void onDragEnd() {
        FragmentActivity activity = owner.getActivity();
        if (activity instanceof CheckyLogFragment.ChartListener) {
            ((CheckyLogFragment.ChartListener) activity).onRangeChanged();
        }
    }
}
