/*
 * Finds its three texts when the view is made, then binds an observer to TodayUsageViewModel once
 * the activity exists. Each snapshot rewrites the texts, and the limit row shows only for a
 * positive limit.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;

/**
 * First page of the phone-check log: today's phone checks, the daily average of the last 31 days
 * and the reminder limit when one is set (TodayUsageViewModel).
 */
public final class CheckyOverviewFragment extends BaseFragment {
    public TextView todayText;
    public TextView averageText;
    public TextView limitText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.checky_overview_frag, container, false);
        todayText = (TextView) CommonUtils.findRequiredView(view, R.id.today_checks);
        averageText = (TextView) CommonUtils.findRequiredView(view, R.id.average_checks);
        limitText = (TextView) CommonUtils.findRequiredView(view, R.id.limit_checks);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding here, after onCreateView, ensures the text fields are set before any snapshot
        // arrives.
        final TodayUsageViewModel viewModel = TodayUsageViewModel.FACTORY.bindTo(this, new Observer<TodayUsageViewModel.UsageSnapshot>() {
            @Override
            public void onChanged(TodayUsageViewModel.UsageSnapshot snapshot) {
                // A null snapshot leaves the texts as they are.
                if (snapshot == null) {
                    return;
                }
                todayText.setText(getString(R.string.checky_today_fmt, snapshot.phoneCheckCount));
                averageText.setText(getString(R.string.checky_average_fmt, snapshot.avePhoneCheckCount));
                // A limit of 0 or below counts as none and hides the row.
                if (snapshot.highPhoneCheckCount > 0) {
                    limitText.setText(getString(R.string.checky_limit_fmt, snapshot.highPhoneCheckCount));
                    limitText.setVisibility(View.VISIBLE);
                } else {
                    limitText.setVisibility(View.GONE);
                }
            }
        });
        // A use time of 0 means none is set yet. Only then is it set to now, so an existing time
        // is kept.
        if (viewModel.getUseTime() == 0L) {
            viewModel.setUseTime(System.currentTimeMillis());
        }
    }
}
