/*
 * Displays a scrollable usage chart inside a fragment, and opens detailed log windows for the
 * period under the chart cursor. Arguments choose the chart type, an optional app package and app
 * name, and an optional start and end time. onReady starts loader 0 through loadData.
 * ChartLoaderCallbacks picks a UsageDao loader to build, then turns the finished result into bar
 * and line layers on chartView and sets the header and activity titles. selectedTime carries the
 * cursor position across recreation and reloads. Menu items add the current package to, or remove
 * it from, one of two ignore sets, and LiveData changes or the refresh item restart the loader.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.uninstaller.comm.ChartView;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogOfDayWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfMonthWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfWeekWnd;

import java.util.Locale;

public final class ChartFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Bundle key for the boolean that loadData passes to the loader; onCreateLoader copies it into
     * ChartLoaderCallbacks.reloading.
     */
    public static final String RELOAD_KEY = ChartLoaderCallbacks.class.getSimpleName() + ".stp";
    public ChartView chartView;
    public View loadingView, dayButton;
    public TextView summaryText, headerText, countText, durationText;
    public View emptyView;
    public ChartLoaderCallbacks loaderCallbacks;
    /**
     * Set on the first onReady so that later onReady calls don't start loading again while loader
     * 0 still exists.
     */
    public boolean loaderStarted;
    /**
     * Cursor time in millis to apply after a load. It is restored in onCreate, or else computed
     * once in onLoadFinished, which only fills it while it is null.
     */
    public Long selectedTime;
    public static final String CHART_TIME_KEY = StringUtils2.buildKey(ChartFragment.class, new StringBuilder(), ".lct");

    /**
     * Without a "pn" argument getAppPackage returns null, so the loader is built without a package
     * and the ignore toggles in the menu are hidden.
     */
    public static ChartFragment newInstance(int type) {
        final ChartFragment fragment = new ChartFragment();
        final Bundle args = new Bundle();
        args.putInt("it", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The app name under "an" is read back only when opening the per-app day log from onClick.
     */
    public static ChartFragment newInstance(int type, String packageName, String appName) {
        final ChartFragment fragment = new ChartFragment();
        final Bundle args = new Bundle();
        args.putInt("it", type);
        args.putString("pn", packageName);
        args.putString("an", appName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onSaveInstanceState never writes a cursor time of 0, so a present key always holds a
        // real cursor position, which onLoadFinished then keeps instead of choosing a default day.
        if (null != savedInstanceState && savedInstanceState.containsKey(CHART_TIME_KEY)) {
            selectedTime = savedInstanceState.getLong(CHART_TIME_KEY);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.ct_frag, container, false);
        final int type = getChartType();
        loadingView = CommonUtils.findViewByIdSafe(v, R.id.pb);
        summaryText = (TextView) CommonUtils.findViewByIdSafe(v, R.id.summary);
        emptyView = CommonUtils.findViewByIdSafe(v, R.id.empty);
        headerText = (TextView) CommonUtils.findViewByIdSafe(v, R.id.small_header);

        // The summary stays hidden until showContent runs from onActivityCreated or from an empty
        // or reset load.
        summaryText.setVisibility(View.GONE);
        if (type == 11) {
            summaryText.setText(getString(R.string.screen_on_of, AppContext2.getInstance().getAppName()));
        } else {
            summaryText.setText(getString(R.string.usage_of, AppContext2.getInstance().getAppName()));
        }

        final View launchButton = CommonUtils.findViewByIdSafe(v, R.id.open_log);
        launchButton.setOnClickListener(this);

        dayButton = CommonUtils.findViewByIdSafe(v, R.id.sub_data);
        ViewCompat.setElevation(dayButton, DisplayUtils.dpToPx(6));

        countText = (TextView) CommonUtils.findViewByIdSafe(v, R.id.app_count);
        durationText = (TextView) CommonUtils.findViewByIdSafe(v, R.id.app_duration);
        // The count and duration group is shown only for chart type 11.
        if (type != 11) {
            CommonUtils.findViewByIdSafe(v, R.id.app_count_group).setVisibility(View.GONE);
        }

        chartView = (ChartView) CommonUtils.findViewByIdSafe(v, R.id.chart_view);
        chartView.showCursor = false;

        // Only the weekly and monthly types replace the axis, and invalidate redraws with it;
        // types 5 and 11 keep the axis ChartView starts with.
        final int id = getChartType();
        if (id == 6) {
            chartView.axis = new ChartView.WeeklyAxis(chartView);
            chartView.invalidate();
        } else if (id == 7) {
            chartView.axis = new ChartView.MonthlyAxis(chartView);
            chartView.invalidate();
        }
        // Every type except 11 draws reversed.
        if (id != 11) {
            chartView.reversed = true;
        }

        chartView.listener = new ChartSelectListener(this);

        return v;
    }

    /**
     * Hides the progress view and shows the summary. It is used on start and whenever a load ends
     * with no chart data.
     */
    private void showContent() {
        loadingView.setVisibility(View.GONE);
        summaryText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContent();

        // Must exist before onReady calls loadData, because loadData hands this object to
        // LoaderManager.
        loaderCallbacks = new ChartLoaderCallbacks();
        // Any change to hasMainFlag triggers a reload. The observer is bound to the view
        // lifecycle, so LiveData drops it when the view is destroyed.
        EventBusViewModel.obtain(this, MainViewModel.class).hasMainFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean s) {
                reloadIfVisible();
            }
        });
        // Without this call the framework doesn't invoke the options-menu callbacks below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chart_opt, menu);

        // chart_opt contains items that don't apply to this screen, so they are hidden after
        // inflation.
        MenuItem item = menu.findItem(R.id.menu_pref_by_total);
        if (null != item) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.menu_hide_notify_icon);
        if (null != item) {
            item.setVisible(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Decides visibility on every menu preparation. With no package, both usage ignore toggles
        // are hidden. With a package, one item of each pair is shown according to whether the
        // package is already in the relevant set.
        final String packageName = getAppPackage();
        if (null == packageName) {
            MenuItem item = menu.findItem(R.id.menu_usage_ignore_app);
            if (null != item) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_pref_remove_app);
            if (null != item) {
                item.setVisible(false);
            }
        } else {
            boolean ignored;

            // Type 11 consults IgnoredAppsTracker and its remove/undo pair, while other types
            // consult UsageIgnoredApps.
            if (getChartType() == 11) {
                MenuItem item = menu.findItem(R.id.menu_usage_ignore_app);
                if (null != item) {
                    item.setVisible(false);
                }
                item = menu.findItem(R.id.menu_pref_remove_app);
                if (null != item) {
                    item.setVisible(false);
                }
                ignored = IgnoredAppsTracker.getInstance(getActivity()).isIgnored(packageName);

                item = menu.findItem(R.id.menu_screen_on_remove_package);
                if (null != item) {
                    item.setVisible(!ignored);
                }

                item = menu.findItem(R.id.menu_screen_on_undo_remove_package);
                if (null != item) {
                    item.setVisible(ignored);
                }
            } else {
                ignored = UsageIgnoredApps.getInstance(getActivity()).isIgnored(packageName);

                MenuItem item = menu.findItem(R.id.menu_usage_ignore_app);
                if (null != item) {
                    item.setVisible(!ignored);
                }
                item = menu.findItem(R.id.menu_pref_remove_app);
                if (null != item) {
                    item.setVisible(ignored);
                }
            }

            // When a package is set, refresh moves to the overflow menu.
            MenuItem item = menu.findItem(R.id.menu_usage_refresh);
            if (null != item) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final FragmentActivity activity = getActivity();
        // A detached fragment has no context for the actions below, so the event is left
        // unhandled.
        if (null == activity) {
            return false;
        }
        final int id = item.getItemId();
        if (id == R.id.menu_usage_ignore_app) {
            final String packageName = getAppPackage();
            if (null != packageName) {
                UsageIgnoredApps.ignore(requireContext(), packageName);
            }
            // The item counts as handled even when no package is set and nothing is done.
            return true;
        } else if (id == R.id.menu_pref_remove_app) {
            final String packageName = getAppPackage();
            if (null != packageName) {
                UsageIgnoredApps.unignore(requireContext(), packageName);
            }
            return true;
        } else if (id == R.id.menu_usage_refresh) {
            reloadIfVisible();
            return true;
        } else if (id == R.id.menu_screen_on_remove_package) {
            final String packageName = getAppPackage();
            if (null != packageName) {
                final Context context = requireContext();
                // The set change is wrapped in a task and passed to UsageDao.runAfterUnlock rather
                // than run directly here.
                UsageDao.runAfterUnlock(context, new AddToSetTask(context, packageName));
            }
            return true;
        } else if (id == R.id.menu_screen_on_undo_remove_package) {
            final String packageName = getAppPackage();
            if (null != packageName) {
                final Context context = requireContext();
                UsageDao.runAfterUnlock(context, new RemoveFromSetTask(context, packageName));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReady() {
        super.onReady();
        // super.onReady may leave the fragment not ready, and loading waits until it is.
        if (!isReady()) {
            return;
        }

        if (loaderStarted && null != LoaderManager.getInstance(this).getLoader(0)) {
            return;
        }

        loaderStarted = true;
        // With useReload false, initLoader is used, which reuses loader 0 if it already exists
        // instead of querying again.
        loadData(false, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A cursor time of 0 means no position, so nothing is saved and the next onCreate leaves
        // selectedTime null.
        if (null != chartView) {
            long ct = chartView.cursorTime;
            if (ct != 0) {
                outState.putLong(CHART_TIME_KEY, ct);
            }
        }
    }

    /**
     * Static access to the chart type, used by the inner loader callbacks.
     */
    public static int typeOf(final ChartFragment frag) {
        return frag.getChartType();
    }

    /**
     * Keeps the last delivered cursor so that a repeated delivery of the same cursor doesn't
     * rebuild the chart.
     */
    public final class ChartLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        public Cursor cursor;
        public boolean reloading;

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            // The same cursor can arrive again, for example when initLoader reconnects to a loader
            // that has already finished. Only the null case needs the content restored.
            if (this.cursor == cursor) {
                if (null == cursor) {
                    showContent();
                }
                return;
            }

            this.cursor = cursor;
            // An empty result ends with the summary shown and the chart left unbuilt.
            if (null == cursor || cursor.getCount() == 0) {
                showContent();
                return;
            }

            if (!(loader instanceof TypedCursorLoader)) {
                return;
            }

            // The chart data comes from copyStore rather than from the cursor rows: day-indexed
            // maps durations, counts and hits, plus avgCount and avgDuration.
            final MonthlySummary line = ((TypedCursorLoader) loader).copyStore();
            if (null == line) {
                showContent();
                return;
            }
            final int type = typeOf(ChartFragment.this);
            final Bundle chartArgs = getArguments();
            // 0 means the argument is absent, and the range is applied only when both ends are
            // nonzero.
            long bt = null == chartArgs ? 0 : chartArgs.getLong("bt", 0);
            long et = null == chartArgs ? 0 : chartArgs.getLong("et", 0);

            // make sure both ends of the requested range have an entry
            if (bt != 0 && et != 0) {
                // Keys here are day indexes, not millis. A range end is filled only when durations
                // has no value for it, and counts and hits get the same day, so the three stay
                // aligned.
                long bt2 = DateHelper.toDayIndex(bt);
                // -1L is used as a not-found marker. For example, if the start day has no data,
                // its index gets a duration of 0 plus zero counts and hits, so the chart still
                // spans the whole requested range.
                if (line.durations.get(bt2, -1L) == -1L) {
                    line.durations.put(bt2, 0L);
                    line.counts.put(bt2, 0);
                    line.hits.put(bt2, 0);
                }
                long et2 = DateHelper.toDayIndex(et);
                if (line.durations.get(et2, -1L) == -1L) {
                    line.durations.put(et2, 0L);
                    line.counts.put(et2, 0);
                    line.hits.put(et2, 0);
                }
            }

            final String packageName = getAppPackage();
            final Context context = getContext();
            if (null != context) {
                // The period label is week for type 6, month for type 7 and the day label
                // otherwise.
                final int label = type == 6 ? R.string.week : type == 7 ? R.string.month : R.string.dateline_;

                final String summary;
                // For type 11 this formats as "count label / period". Other types use the
                // formatted average duration followed by the formatted average count.
                if (type == 11) {
                    summary = String.format(
                            Locale.getDefault(),
                            "%d %s / %s",
                            line.avgCount,
                            AppThemeUtils.getLowerCaseLabel(context),
                            context.getString(label));
                } else {
                    final String usage = DateHelper.formatDuration(context, line.avgDuration, 1, 2);
                    summary = String.format(Locale.getDefault(), "%s %s / %s", usage, AppThemeUtils.formatHashId(line.avgCount), context.getString(label));
                }

                // The header gets the chart_average prefix, and the activity title receives the
                // bare summary.
                setTitles(
                        String.format(Locale.getDefault(), "%s %s", context.getString(R.string.chart_average), summary),
                        summary
                );
            }

            // If the chart already has a cursor it is kept. Otherwise the midpoint of the range is
            // used, for example bt 1000 and et 5000 give 1000 + 4000 / 2 = 3000, or the current
            // time if there is no range, rounded to the start of its day. Writing the midpoint
            // this way avoids the overflow bt + et could cause.
            if (null == selectedTime) {
                long ct = chartView.cursorTime;
                if (ct == 0) {
                    if (bt != 0 && et != 0) {
                        ct = bt + (et - bt) / 2;
                    } else {
                        ct = System.currentTimeMillis();
                    }
                    selectedTime = DateHelper.startOfDay(ct);
                } else {
                    selectedTime = ct;
                }
            }

            // high usage threshold line, only for the daily chart
            final FragmentActivity activity = getActivity();
            // -1 means no threshold line. Only type 5 sets one: the total-usage preference when
            // there is no package, or, for a monitored package, the value from UsageDao, falling
            // back to the per-app preference when that value is -1.
            long highLine = -1;
            if (type == 5) {
                if (null == packageName) {
                    if (PrefWnd.isHighTotalUsageEnabled(activity)) {
                        highLine = PrefWnd.getHighTotalUsageTime(activity);
                    }
                } else {
                    if (PrefWnd.isHighAppUsageEnabled(activity) && UsageMonitor.getInstance(activity).isMonitored(packageName)) {
                        highLine = UsageDao.getLastRecordTime(activity, packageName);
                        if (highLine == -1) {
                            highLine = PrefWnd.getHighUsageTime(activity);
                        }
                    }
                }
            }

            // Clearing first stops a reload from stacking new layers on top of the old ones.
            chartView.clear();
            chartView.addLayer(new BarChartRenderer(activity, type, line, highLine));
            if (type != 11) {
                chartView.addLayer(new LineChartLayer(activity, type, line));
            }

            // Layout is requested so ChartView measures itself with the new layers before the
            // cursor is placed on it.
            chartView.requestLayout();

            chartView.cursorTime = selectedTime;

            // Shows the chart view and hides the empty view.
            showChart(true);
            if (reloading) {
                reloading = false;
            }
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            reloading = false;
            if (null != args) {
                reloading = args.getBoolean(RELOAD_KEY, false);
            }
            final FragmentActivity activity = ChartFragment.this.getActivity();
            final int viewType = typeOf(ChartFragment.this);
            final String packageName = getAppPackage();

            if (null == packageName) {
                final Bundle chartArgs = getArguments();
                final long bt = null == chartArgs ? 0 : chartArgs.getLong("bt", 0);
                final long et = null == chartArgs ? 0 : chartArgs.getLong("et", 0);

                if (bt != 0 && et != 0) {
                    return UsageDao.buildRangeUsageLoader(activity, viewType, bt, et, 1);
                }
                return UsageDao.buildUsageLoader(activity, viewType, 1);
            }

            return UsageDao.buildPkgUsageLoader(activity, viewType, packageName, 1);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // Dropping the reference keeps the next delivered cursor from matching it in the
            // repeat check of onLoadFinished.
            if (null != cursor) {
                cursor = null;
            }
            showContent();
            // Null titles clear the header and the activity title.
            setTitles(null, null);
        }

        /**
         * The header is always updated, but the activity is told only if it implements
         * ChartCallbacks.
         */
        public final void setTitles(final String headerTitle, final String activityTitle) {
            headerText.setText(headerTitle);
            final FragmentActivity activity = getActivity();
            if (activity instanceof ChartCallbacks) {
                ((ChartCallbacks) activity).onTitleChanged(activityTitle);
            }
        }

    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.open_log) {
            final int type = getChartType();
            // This local shadows the field and reads the live chart cursor, so the window opens
            // for whatever period the user last selected.
            final long selectedTime = chartView.cursorTime;

            if (type == 6) {
                // Weekly and monthly logs receive a start and end time. The start is the day index
                // for the week or month of the cursor, converted back to millis.
                final long startTime = DateHelper.fromDayIndex(DateHelper.weekDayIndex(selectedTime));
                final long endTime = DateHelper.endOfWeek(startTime);
                UsageLogOfWeekWnd.start(getActivity(), startTime, endTime);
            } else if (type == 7) {
                long startTime = DateHelper.fromDayIndex(DateHelper.monthDayIndex(selectedTime));
                final long endTime = DateHelper.endOfMonth(startTime);
                UsageLogOfMonthWnd.start(getActivity(), startTime, endTime);
            } else if (type == 11) {
                // Daily logs convert the cursor to a day index with ceilDayIndex and pass that
                // day's time in millis.
                long time = DateHelper.ceilDayIndex(selectedTime);
                NotyCountLogOfDayWnd.start(getActivity(), DateHelper.fromDayIndex(time));
            } else {
                long time = DateHelper.ceilDayIndex(selectedTime);
                final String packageName = getAppPackage();
                if (null != packageName) {
                    final Bundle args = getArguments();
                    // The app name is null when there are no arguments, and getString returns null
                    // when "an" is missing.
                    UsageLogOfDayOfAppWnd.start(getActivity(), packageName, args != null ? args.getString("an") : null, DateHelper.fromDayIndex(time));
                } else {
                    UsageLogOfDayWnd.start(getActivity(), DateHelper.fromDayIndex(time));
                }

            }
        }
    }

    /**
     * Whatever the argument, this shows the loading view and hides the summary. True shows the
     * chart and false shows the empty view, which is what loadData uses before each load.
     */
    public final void showChart(final boolean barOrError) {
        loadingView.setVisibility(View.VISIBLE);
        summaryText.setVisibility(View.GONE);
        if (!barOrError) {
            chartView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            chartView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when there are no arguments or no "pn" key. Null selects the loaders and menu
     * items for no specific app.
     */
    public final String getAppPackage() {
        final Bundle args = getArguments();
        return null == args ? null : args.getString("pn");
    }

    /**
     * Does nothing until loader 0 exists, which is after the first loadData; before that, loading
     * is left to onReady.
     */
    public final void reloadIfVisible() {
        if (isReady() && null != LoaderManager.getInstance(this).getLoader(0)) {
            loadData(true, true);
        }
    }

    /**
     * keepTitle travels to onCreateLoader under RELOAD_KEY. restartLoader discards loader 0's data
     * and queries again, while initLoader reuses loader 0 if present. Both use id 0, so only one
     * chart load exists per fragment.
     */
    public final void loadData(final boolean useReload, final boolean keepTitle) {
        final Bundle data = new Bundle();
        data.putBoolean(RELOAD_KEY, keepTitle);
        showChart(false);
        if (useReload) {
            LoaderManager.getInstance(this).restartLoader(0, data, loaderCallbacks);
        } else {
            LoaderManager.getInstance(this).initLoader(0, data, loaderCallbacks);
        }
    }

    // chart type: 5 daily (default), 6 weekly, 7 monthly, 11 notification count
    public final int getChartType() {
        // A missing Bundle or a missing "it" key both give type 5.
        final Bundle args = getArguments();
        return null == args ? 5 : args.getInt("it", 5);
    }

    /**
     * Shows one tutorial tap target per index: the day button at 0 and the chart at 1. Returns 1
     * when the activity can't receive the dismiss callback or the index is past 1, 3 when
     * TapTargetHelper.show returns true, and 2 otherwise.
     */
    @Override
    public int getMaxDepth(int index, boolean firstTime) {
        String tapId;
        TapTargetHelper.DismissCallback listener;
        boolean result;
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TapTargetHelper.DismissCallback)) {
            return 1;
        }
        listener = (TapTargetHelper.DismissCallback) activity;

        if (index == 0) {
            tapId = "bc_circle_day";
            result = TapTargetHelper.show(
                    activity, firstTime,
                    tapId,
                    dayButton,
                    getString(R.string.title_day),
                    getString(R.string.msg_log_day),
                    listener);
        } else if (index == 1) {
            tapId = "bc_hscroll";
            result = TapTargetHelper.show(
                    activity, firstTime,
                    tapId,
                    chartView,
                    getString(R.string.scroll),
                    getString(R.string.msg_chart_scroll),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    listener);
        } else {
            return 1;
        }

        return result ? 3 : 2;
    }

    /**
     * An activity implementing this receives the summary title through onTitleChanged whenever
     * setTitles runs.
     */
    public interface ChartCallbacks {
        void onTitleChanged(String summary);

        void onDataLoaded();

        void onDataCleared();
    }
}
