/*
 * Shows one day's app usage as a chart of 24 hourly bars with a summary of the hourly averages,
 * and opens the day's usage log when the chart is clicked. show adds at most one instance under
 * FRAGMENT_TAG, passing the day start in its arguments. DayUsageViewModel keeps dayStart across
 * configuration changes, queries the day on a background pool whenever ActContract.ACT_URI
 * changes, and posts an HourlyStats snapshot to usageLiveData. The fragment observes that live
 * data and turns the snapshot into per-hour key, duration and count lists for the chart.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.comm.MiniUsageBarChartView;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class DayUsageFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = DayUsageFragment.class.getName();
    /**
     * Bundle key for the day start in milliseconds, used both in the arguments and in the saved
     * state.
     */
    public static final String KEY_DATE = TAG + ".td";
    public static final String FRAGMENT_TAG = DayUsageFragment.class.getName();

    public MiniUsageBarChartView usageChart;
    public TextView summaryText;

    public static DayUsageFragment show(FragmentActivity activity, int parentId, long dayStart) {
        final FragmentManager fragMgr = activity.getSupportFragmentManager();
        // An existing fragment with this tag is returned as is, and the dayStart passed in is then
        // ignored.
        Fragment fragment = fragMgr.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            final FragmentTransaction ft = fragMgr.beginTransaction();
            fragment = new DayUsageFragment();
            final Bundle args = new Bundle();
            args.putLong(KEY_DATE, dayStart);
            fragment.setArguments(args);
            ft.add(parentId, fragment, FRAGMENT_TAG);
            // The fragment returned may not be attached yet when the commit is deferred.
            PermissionUtils.commitTransactionSafely(activity, ft);
        }
        return (DayUsageFragment)fragment;
    }

    /**
     * Assigned in onActivityCreated; until then a click is ignored.
     */
    public DayUsageViewModel viewModel;

    @Override
    public void onClick(View v) {
        if (viewModel != null) {
            UsageLogOfDayWnd.startRestored(getContext(), viewModel.dayStart);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The provider returns the same fragment-scoped instance used in onActivityCreated, so the
        // saved dayStart lets a recreated fragment reload the same day.
        final ViewModelProvider provider = new ViewModelProvider(this);
        final DayUsageViewModel viewModel = provider.get(DayUsageViewModel.class);
        outState.putLong(KEY_DATE, viewModel.dayStart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_day_usage_1, container, false);

        usageChart = CommonUtils.findRequiredView(view, R.id.chart);
        usageChart.setPeriod(12);
        usageChart.setOnClickListener(this);
        summaryText = CommonUtils.findRequiredView(view, R.id.summary);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ViewModelProvider provider = new ViewModelProvider(this);
        final DayUsageViewModel viewModel = provider.get(DayUsageViewModel.class);
        // A dayStart of 0 means no day is loaded yet; a retained view model keeps its value across
        // rotation, so no second reload starts.
        if (viewModel.dayStart == 0) {
            Bundle bundle = null;
            // Saved state wins over the original arguments.
            if (savedInstanceState != null) {
                bundle = savedInstanceState;
            } else {
                bundle = getArguments();
            }
            if (bundle != null) {
                // Old stats are cleared first so the chart shows zeros until the new query posts.
                viewModel.usageLiveData.setValue(null);
                // A missing key yields 0, and refresh then returns without querying.
                viewModel.dayStart = bundle.getLong(KEY_DATE, 0);
                viewModel.reload();
            }
        }

        final MainViewModel actionViewModel = EventBusViewModel.obtain(this, MainViewModel.class);
        actionViewModel.hasMainFlag.observe(getViewLifecycleOwner(), new ActionObserver(viewModel));

        this.viewModel = viewModel;

        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed and
        // added again with the new view.
        viewModel.usageLiveData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                final HourlyStats entry = (HourlyStats) o;

                // Starts from dayStart with minutes, seconds and milliseconds cleared, so each key
                // below is the exact start of an hour.
                final Calendar cal = DateHelper.getCalendar();
                cal.setTimeInMillis(viewModel.dayStart);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                final ArrayList<Long> keyList = new ArrayList<>(24);
                ArrayList<Long> avgDurationList;
                ArrayList<Integer> avgCountList;
                avgDurationList = new ArrayList<>(keyList.size());
                avgCountList = new ArrayList<>(keyList.size());
                // Hours run from 23 down to 0, so index 0 of every list is the last hour of the
                // day. For a dayStart at 00:00, i = 23 gives the 23:00 key. Each key is looked up
                // in the per-hour maps, and a missing hour counts as 0.
                for (int i = 23; i >= 0; --i) {
                    cal.set(Calendar.HOUR_OF_DAY, i);
                    final long key = cal.getTimeInMillis();
                    keyList.add(key);
                    // No stats fill all 24 slots with zeros so the chart still draws an empty day.
                    if (entry == null) {
                        avgDurationList.add(0L);
                        avgCountList.add(0);
                    } else {
                        Long duration = entry.durationByHour.get(key);
                        if (duration == null) {
                            duration = 0L;
                        }
                        avgDurationList.add(duration);
                        Integer count = entry.countByHour.get(key);
                        avgCountList.add(count == null ? 0 : count);
                    }
                }
                usageChart.setData(keyList, avgDurationList, avgCountList, 0L);

                final Context context = getContext();
                // The chart is updated even when detached, but the string resources below need a
                // context.
                if (context == null) {
                    return;
                }
                // The summary is hidden when there are no stats or both averages are zero.
                if (entry == null
                        || (entry.avgDuration == 0 && entry.avgCount == 0)) {
                    summaryText.setVisibility(View.GONE);
                } else {
                    // Builds "duration count / open-records", which is then prefixed with the
                    // hourly-average label.
                    final String avg = String.format(Locale.getDefault()
                            , "%s %s / %s"
                            , DateHelper.formatDuration(context, entry.avgDuration, 1, 2)
                            , AppThemeUtils.formatHashId(entry.avgCount)
                            , context.getString(R.string.open_records));
                    final String text = String.format(Locale.getDefault(), "%s %s", context.getString(R.string.hourly_avg), avg);
                    summaryText.setVisibility(View.VISIBLE);
                    summaryText.setText(text);
                }
            }
        });
    }

    public static final class DayUsageViewModel extends BaseViewModel {
        /**
         * Start of the day being shown, in milliseconds; 0 means unset.
         */
        public long dayStart;
        /**
         * Written from the background task with postValue and observed on the main thread.
         */
        public MutableLiveData<HourlyStats> usageLiveData = new MutableLiveData<>();

        public DayUsageViewModel() {
            // Field initializers run before the constructor body, so contentObserver is already
            // set here. Only ACT_URI itself is watched, not its descendants, and the registration
            // lasts until onCleared.
            appContext.getContentResolver().registerContentObserver(ActContract.ACT_URI, false, contentObserver);
        }

        @Override
        public void onCleared() {
            if (contentObserver != null) {
                appContext.getContentResolver().unregisterContentObserver(contentObserver);
            }

            super.onCleared();
        }

        public final ContentObserver contentObserver = new SimpleContentObserver() {
            @Override
            public void onChange(boolean selfChange) {
                // Both overloads reload, so any change notice for the URI queries again.
                reload();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                reload();
            }
        };

        @Override
        public void refresh() {
            // No query is built until a day is known.
            if (dayStart == 0) {
                return;
            }
            // The loader is created on the calling thread and run later on the background pool.
            final AppUsageCursorLoader loader = CommonUtils.createDayRecordQuery(
                    AppContext2.getInstance(), 2, dayStart, true, false, false);
            TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {

                @Override
                public void run() {
                    // Checked again on the worker thread, where dayStart is read afresh.
                    if (dayStart == 0) {
                        return;
                    }
                    final Cursor cr = loader.loadInBackground();
                    // With no cursor nothing is posted, so the live data keeps its previous value.
                    if (cr == null) {
                        return;
                    }
                    // The snapshot is read from the loader after loadInBackground and posted
                    // before the cursor is closed.
                    final HourlyStats entry = loader.getHourlySnapshot();
                    usageLiveData.postValue(entry);

                    try {
                        // A failure while closing is swallowed so it cannot escape the background
                        // task.
                        cr.close();
                    } catch (Throwable ignore) {
                    }
                }
            }, ThreadPool.BACKGROUND);
        }
    }
}
