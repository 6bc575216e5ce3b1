/*
 * Fragment showing a weekly usage bar chart and a per-day average line. A fragment-scoped view
 * model holds the week's end time and loads eight days of usage on a worker thread. It reloads
 * when the usage content URI or a preference changes and posts the totals to LiveData, which the
 * fragment's observer draws on the chart and summary text. The week time comes from the arguments,
 * or from saved state after recreation.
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

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.comm.MiniUsageBarChartView;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogWeeklyWnd;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Weekly usage bar chart.
 */
public final class UsageBarFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = UsageBarFragment.class.getName();
    /**
     * Key for the week time, used in both the arguments and the saved state.
     */
    public static final String ARG_TIME = CLASS_NAME + ".td";
    public static final String FRAGMENT_TAG = UsageBarFragment.class.getName();
    public MiniUsageBarChartView usageBarChart;
    public TextView summaryText;

    /**
     * If a fragment with FRAGMENT_TAG is already present, it is returned as is and ts is ignored;
     * otherwise a new one is added to containerId with ts in its arguments.
     */
    public static UsageBarFragment show(FragmentActivity activity, int containerId, long ts) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle args;
            fragment = new UsageBarFragment();
            args = new Bundle();
            args.putLong(ARG_TIME, ts);
            fragment.setArguments(args);
            transaction.add(containerId, fragment, FRAGMENT_TAG);
            PermissionUtils.commitTransactionSafely(activity, transaction);
        }

        return (UsageBarFragment)fragment;
    }

    @Override
    public void onClick(final View v) {
        // A click on the chart opens the weekly usage window.
        UsageLogWeeklyWnd.show(requireContext());
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saved under ARG_TIME, the same key the arguments use, so onActivityCreated reads either bundle the same
        // way.
        state.putLong(ARG_TIME, WeekStatsViewModel.get(this).weekStart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_usage_bar, container, false);
        usageBarChart = (MiniUsageBarChartView) CommonUtils.findRequiredView(view, R.id.usage_chart);
        usageBarChart.setPeriod(2);
        usageBarChart.setOnClickListener(this);

        summaryText = (TextView) CommonUtils.findRequiredView(view, R.id.sum_txt);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so it outlives a configuration change and
        // keeps weekStart set.
        WeekStatsViewModel weekStatsViewModel = WeekStatsViewModel.get(this);
        // only initialize when no week has been set yet
        if (weekStatsViewModel.weekStart == 0L) {
            Bundle args;
            // Saved state takes precedence over the arguments when both exist.
            if (savedInstanceState == null) {
                args = getArguments();
            } else {
                args = savedInstanceState;
            }

            if (args != null) {
                // This placeholder has zero averages, so the summary is hidden until the worker
                // posts real totals.
                weekStatsViewModel.statsLiveData.setValue(new WeeklyStats(null, null, null, 0L));
                // A missing key leaves weekStart at 0, and refresh then does nothing.
                weekStatsViewModel.weekStart = args.getLong(ARG_TIME, 0L);
                weekStatsViewModel.reload();
            }
        }

        final MainViewModel mainViewModel = EventBusViewModel.obtain(this, MainViewModel.class);
        mainViewModel.hasMainFlag.observe(getViewLifecycleOwner(), new ActionObserver(weekStatsViewModel));

        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        weekStatsViewModel.statsLiveData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                WeeklyStats stats = (WeeklyStats)o;
                if (stats != null) {
                    usageBarChart.setData(stats.days, stats.durations, stats.counts, stats.baseTime);
                    Context context = requireContext();
                    if (context != null) {
                        // Both averages are zero for the placeholder and for a week with no usage.
                        if (stats.averageDuration == 0L && stats.averageCount == 0) {
                            summaryText.setVisibility(View.GONE);
                        } else {
                            // Builds "<average duration> <average count> / <day unit>", then
                            // prefixes the stat_ave string.
                            String sumText = String.format(Locale.getDefault(), "%s %s / %s",
                                    DateHelper.formatDuration(context, stats.averageDuration, 1, 2),
                                    AppThemeUtils.formatHashId(stats.averageCount),
                                    context.getString(R.string.usage_unit_day));
                            sumText = String.format(Locale.getDefault(), "%s %s",
                                    context.getString(R.string.stat_ave), sumText);
                            summaryText.setVisibility(View.VISIBLE);
                            summaryText.setText(sumText);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads when usage data at USAGE_URI changes or any preference key changes. Both
     * registrations are made in the constructor and removed in onCleared.
     */
    public static final class WeekStatsViewModel extends BaseViewModel {
        public MutableLiveData<WeeklyStats> statsLiveData = new MutableLiveData<>();
        public long weekStart;

        public final AbstractPreferencesProvider.PreferenceStore.KeyChangeListener prefListener;
        public final ContentObserver observer = new SimpleContentObserver() {
            @Override
            public void onChange(boolean selfChange) {
                reload();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                reload();
            }
        };

        public WeekStatsViewModel() {
            // false limits notifications to this exact URI, not its descendants.
            appContext.getContentResolver().registerContentObserver(UsageColumns.USAGE_URI, false, observer);

            prefListener = new AbstractPreferencesProvider.PreferenceStore.KeyChangeListener() {
                @Override
                public void onKeyChanged(AbstractPreferencesProvider.PreferenceStore prefStore, String key) {
                    reload();
                }
            };
            PrefWnd.registerPrefListener(appContext, prefListener);
        }

        public static WeekStatsViewModel get(Fragment fragment) {
            ViewModelProvider provider = new ViewModelProvider(fragment);
            return provider.get(WeekStatsViewModel.class);
        }

        @Override
        public void onCleared() {
            if (observer != null) {
                appContext.getContentResolver().unregisterContentObserver(observer);
            }

            if (prefListener != null) {
                PrefWnd.unregisterPrefListener(appContext, prefListener);
            }

            super.onCleared();
        }

        /**
         * With weekStart still 0 no work is queued; the value is checked again when the task runs.
         */
        @Override
        public void refresh() {
            if (weekStart == 0L) {
                return;
            }

            TaskExecutor.NoErrorListener task = new TaskExecutor.NoErrorListener() {
                @Override
                public void run() {
                    if (weekStart != 0L) {
                        // load data
                        AppContext2 context = AppContext2.getInstance();
                        final boolean showAddFree = PrefWnd.isTimeOffsetEnabled(context);
                        long minusCycle;
                        if (showAddFree) {
                            // The offset is not applied to the query; it reaches the chart only as
                            // baseTime.
                            minusCycle = PrefWnd.getTimeOffset(context);
                        } else {
                            minusCycle = 0L;
                        }
                        long time = weekStart;
                        // et is seven days before weekStart, so the query covers eight calendar
                        // days: slot 0 is weekStart and slot 7 is et.
                        long et = DateHelper.subtractDays(time, 7);

                        ArrayList<Long> days = new ArrayList<Long>(8);
                        ArrayList<Long> durations = new ArrayList<Long>(8);
                        ArrayList<Integer> counts = new ArrayList<Integer>(8);
                        for (int i = 0 ; i < 8; ++i) {
                            days.add(DateHelper.subtractDays(time, i));
                            durations.add(0L);
                            counts.add(0);
                        }

                        // When the query returns no cursor, all-zero totals for the eight days are
                        // still posted.
                        Cursor cusr = UsageDao.queryPkgUsageRange(context, null, et, time);
                        if (cusr != null) {
                            // Maps each day index to its slot so rows can be added to the right
                            // bucket.
                            SimpleArrayMap<Long, Integer> days2Index = new SimpleArrayMap<Long, Integer>(8);
                            for (int i = 0 ; i < 8; ++i) {
                                days2Index.put(DateHelper.toDayIndex(days.get(i)), i);
                            }
                            long duration;
                            int count;
                            do {
                                // Column 6 holds the row's day index, column 1 its duration and
                                // column 2 its count.
                                final long day = cusr.getLong(6);
                                duration = cusr.getLong(1);
                                count = cusr.getInt(2);
                                cusr.getInt(3);
                                // update sum
                                Integer index = days2Index.get(day);
                                // Rows whose day is not one of the eight are skipped.
                                if (index != null) {
                                    final int idx = index.intValue();
                                    if (idx >= 0 && idx < 8) {
                                        durations.set(idx, durations.get(idx).longValue() + duration);
                                        counts.set(idx, counts.get(idx).intValue() + count);
                                    }
                                }
                            } while (cusr.moveToNext());
                            cusr.close();
                        }

                        // postValue is used because this runs on a worker thread.
                        statsLiveData.postValue(new WeeklyStats(days, durations, counts, minusCycle));
                    }
                }
            };
            TaskExecutor.executeOn(task, ThreadPool.WORKER);
        }
    }

    /**
     * Immutable week snapshot. Averages divide by the number of list entries, days without usage
     * included: for example, counts totalling 16 over eight days average 2.
     */
    public static final class WeeklyStats {
        public final long baseTime;
        public final ArrayList<Long> days;
        public final ArrayList<Long> durations;
        public final ArrayList<Integer> counts;

        public final long averageDuration;
        public final int averageCount;

        public WeeklyStats(ArrayList<Long> days, ArrayList<Long> durations, ArrayList<Integer> counts, final long baseTime) {
            this.baseTime = baseTime;
            this.days = days;
            this.durations = durations;
            this.counts = counts;

            // Null lists, as in the placeholder, give zero averages.
            if (durations == null) {
                averageDuration = 0L;
            } else {
                double total = 0.0;
                for (Long value : durations) {
                    total += (double)value.longValue();
                }
                final double avg = total / (double)durations.size();
                averageDuration = CommonUtils.roundHalfAway(avg);
            }

            if (counts == null) {
                averageCount = 0;
            } else {
                double total = 0.0;
                for (Integer value : counts) {
                    total += (double)value.intValue();
                }
                final double avg = total / (double)counts.size();
                averageCount = CommonUtils.roundHalfAway(avg);
            }
        }
    }
}
