package unnamed;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.comm.ChartView;

/**
 * Shows the selected time's values in the ChartFragment's texts, and tells a ChartCallbacks
 * activity when a drag starts and ends.
 */
public class ChartSelectListener implements ChartView.DragListener {
    public final ChartFragment owner;

    public ChartSelectListener(ChartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDragStart() {
        final FragmentActivity activity = owner.getActivity();
        if (activity instanceof ChartFragment.ChartCallbacks) {
            ((ChartFragment.ChartCallbacks) activity).onDataLoaded();
        }
    }

    @Override
    public void onTimeSelected(long time) {
        final String label = owner.chartView.getLabelText(time, true);
        // Texts change only while the fragment is attached.
        if (owner.getActivity() == null) {
            return;
        }
        if (owner.getChartType() == 11) {
            // The notification-count chart has only the count, shown in the app count row.
            owner.countText.setText(label);
        } else {
            // Duration and count are separated by a tab: each goes on its own line.
            final String text = label.replace('\n', ' ').replace('\t', '\n');
            owner.durationText.setText(text, TextView.BufferType.SPANNABLE);
            AppThemeUtils.highlightNumbers(owner.durationText, true);
        }
    }

    @Override
    public void onDragEnd() {
        final FragmentActivity activity = owner.getActivity();
        if (activity instanceof ChartFragment.ChartCallbacks) {
            ((ChartFragment.ChartCallbacks) activity).onDataCleared();
        }
    }
}
