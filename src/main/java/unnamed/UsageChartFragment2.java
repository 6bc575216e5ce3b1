/*
 * Shows one day's chart of hourly usage, or of notifications in mode 10, and drives it with loader
 * 0. onCreate restores the saved cursor time into pendingStartTime. onCreateView binds the views
 * and sets up ChartView. onActivityCreated creates loaderCallbacks and reloads whenever
 * MainViewModel.hasMainFlag emits. onReady starts the first load with initLoader, and reloadData,
 * setStartTime and the refresh menu item restart it. ChartLoaderCallbacks picks a query by mode
 * and package, and on results it pads the day's first and last hour with zeros, builds the header
 * text, picks a cursor time and rebuilds the chart layers. pendingStartTime and
 * chartView.cursorTime together decide where the cursor lands after each load.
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

import androidx.lifecycle.Lifecycle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.comm.ChartView;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfTimeRangeWnd;

import java.util.Calendar;
import java.util.Locale;

/**
 * Chart of one day's usage. Arguments: "tm" is the day's start time (0 means today), "pn" is a
 * package name (null means all apps), and "it" is the display mode (default 2; mode 10 charts
 * notifications from an EventSummary).
 */
public final class UsageChartFragment2 extends BaseFragment2 implements View.OnClickListener {

    /**
     * Key in the loader args Bundle that carries loadData's forceReload flag. onCreateLoader reads
     * it back into ChartLoaderCallbacks.reloading.
     */
    public static final String STATE_RELOAD_KEY = ChartLoaderCallbacks.class.getSimpleName() + ".stp";
    /**
     * Saved-state key for the chart cursor time, built from the class by StringUtils2.appendKey
     * with the ".lct" suffix.
     */
    public static final String START_TIME_KEY = StringUtils2.appendKey(UsageChartFragment2.class, new StringBuilder(), ".lct");

    public View loadingView;
    public TextView emptyTextView;
    public TextView subtitleView;
    public TextView titleView;
    public ChartView chartView;
    public View hourCircleView;
    public View emptyContainer;
    public TextView footerView;
    public ChartLoaderCallbacks loaderCallbacks;
    /**
     * Cursor time to apply when the next load finishes. Null means onLoadFinished picks one, and
     * once picked it is kept for later loads. It is set from saved state in onCreate and cleared
     * by setStartTime.
     */
    public Long pendingStartTime;
    /**
     * Set on the first onReady, so later onReady calls start a load only if loader 0 no longer
     * exists.
     */
    public boolean loadRequested;

    /**
     * Static accessor for the inner loader callbacks. A missing Bundle or a missing "tm" gives 0,
     * which the javadoc treats as today.
     */
    public static long getStartTimeArg(UsageChartFragment2 thiz) {
        Bundle args = thiz.getArguments();
        return args != null ? args.getLong("tm", 0L) : 0L;
    }

    public static String getPackageNameArg(UsageChartFragment2 thiz) {
        return thiz.getPackageName();
    }

    /**
     * Called by the hasMainFlag observer. It goes through reloadData's checks, so it does nothing
     * before the first load or while the fragment is stopped.
     */
    public static void reloadIfNeeded(UsageChartFragment2 thiz) {
        thiz.reloadData();
    }

    @Override
    public void onClick(View view) {
        // Opens the usage log for a one-hour window. The start is DateHelper.nextHalfHour of the
        // chart cursor, and the end adds one calendar hour, so a start of 14:30 gives an end of
        // 15:30.
        if (view.getId() == R.id.next_btn) {
            long startTimeMs = DateHelper.nextHalfHour(chartView.cursorTime);
            final Calendar calendar = DateHelper.getCalendar();
            calendar.setTimeInMillis(startTimeMs);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            long endTimeMs = calendar.getTimeInMillis();
            FragmentActivity activity = getActivity();
            UsageLogOfTimeRangeWnd.start(activity, startTimeMs, endTimeMs);

        }
    }

    public final int getDisplayMode() {
        Bundle args = getArguments();
        return args != null ? args.getInt("it", 2) : 2;
    }

    /**
     * Whatever the argument, this shows the loading view and hides the empty text. The argument
     * only switches between the chart and the empty container. loadData calls it with false and
     * onLoadFinished with true. showEmptyState is what hides the loading view.
     */
    public final void showChart(boolean show) {
        loadingView.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);

        if (!show) {
            chartView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            chartView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    public final String getPackageName() {
        Bundle args = getArguments();
        return args != null ? args.getString("pn") : null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a nonzero cursor is saved, because 0 means no cursor set yet. Without a saved
        // value, pendingStartTime stays null after re-creation and a new cursor is chosen.
        if (chartView != null && chartView.cursorTime != 0L) {
            outState.putLong(START_TIME_KEY, chartView.cursorTime);
        }
    }

    /**
     * Runs only when the fragment is started and loader 0 exists. Otherwise onReady starts the
     * first load.
     */
    public final void reloadData() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Loader<?> loader = LoaderManager.getInstance(this).getLoader(0);
            if (loader != null) {
                // Uses restart=true, so a new loader is built from the current arguments, for
                // example a "tm" just changed by setStartTime, instead of reusing old data.
                loadData(true, true);
            }
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // Checked again after super.onReady, because that call alone does not guarantee the
        // fragment is ready.
        if (!isReady()) {
            return;
        }
        Loader<?> loader = LoaderManager.getInstance(this).getLoader(0);
        // initLoader reuses an existing loader 0 and its data. So a second ready event, for
        // example after re-creation, shows the last result without querying again.
        if (!loadRequested || loader == null) {
            loadRequested = true;
            loadData(false, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.day_record_list_item_screen, container, false);

        int displayMode = getDisplayMode();

        loadingView = CommonUtils.findViewByIdSafe(rootView, R.id.v_progress);
        emptyTextView = CommonUtils.findViewByIdSafe(rootView, R.id.empty);
        emptyContainer = CommonUtils.findViewByIdSafe(rootView, R.id.empty_container);
        titleView = CommonUtils.findViewByIdSafe(rootView, R.id.title);
        emptyTextView.setVisibility(View.GONE);
        View nextButton = CommonUtils.findViewByIdSafe(rootView, R.id.next_btn);
        hourCircleView = CommonUtils.findViewByIdSafe(rootView, R.id.next_btn_parent);
        // Lifts the hour button's parent by 6 dp.
        ViewCompat.setElevation(hourCircleView, DisplayUtils.dpToPxFromInt(6));
        subtitleView = CommonUtils.findViewByIdSafe(rootView, R.id.subtitle);
        footerView = CommonUtils.findViewByIdSafe(rootView, R.id.footer);

        // In mode 10 the empty text is the notification message and the footer container stays
        // visible. The next button is left without a listener.
        if (displayMode == 10) {
            emptyTextView.setText(getString(R.string.day_noty_empty, AppContext2.getContext().getAppName()));
        } else {
            emptyTextView.setText(getString(R.string.day_no_usage_stats_notice, AppContext2.getContext().getAppName()));
            CommonUtils.findViewByIdSafe(rootView, R.id.footer_container).setVisibility(View.GONE);
            if (getPackageName() != null) {
                Bundle args = getArguments();
                // a single app's chart only opens the time range log for today
                if ((args != null ? args.getLong("tm", 0L) : 0L) == 0L) {
                    nextButton.setOnClickListener(this);
                }
            } else {
                nextButton.setOnClickListener(this);
            }
        }

        chartView = CommonUtils.findViewByIdSafe(rootView, R.id.chart_view);
        // The chart draws no cursor, is drawn reversed only in mode 2, and reports to
        // ChartTooltipListener.
        chartView.showCursor = false;
        if (getDisplayMode() == 2) {
            chartView.reversed = true;
        }
        chartView.setCompact(true);
        chartView.listener = new ChartTooltipListener(this);

        return rootView;
    }

    /**
     * Final state for "no data": the loading view is hidden and the empty message is shown.
     */
    public static void showEmptyState(UsageChartFragment2 thiz) {
        thiz.loadingView.setVisibility(View.GONE);
        thiz.emptyTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, so the first onLoadFinished places the cursor at the
        // saved time instead of at noon.
        if (savedInstanceState != null && savedInstanceState.containsKey(START_TIME_KEY)) {
            pendingStartTime = savedInstanceState.getLong(START_TIME_KEY);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMaxDepth(int tutorial, boolean force) {
        final FragmentActivity activity = getActivity();
        if (!(activity instanceof TapTargetHelper.DismissCallback)) {
            return 1;
        }
        boolean ok;
        switch (tutorial) {
            case 0:
                String title1 = getString(R.string.tutorial_usage_timeline_now_title);
                String desc1 = getString(R.string.tutorial_usage_timeline_now_desc);
                ok = TapTargetHelper.show(activity, force,
                        "bc_circle_hour",
                        hourCircleView, title1, desc1,
                        (TapTargetHelper.DismissCallback) activity);
                break;
            case 1:
                String title2 = getString(R.string.tutorial_usage_timeline_scroll_title);
                String desc2 = getString(R.string.tutorial_usage_timeline_scroll_desc);
                ok = TapTargetHelper.show(activity, force,
                        "bc_hscroll",
                        chartView, title2, desc2,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        (TapTargetHelper.DismissCallback) activity);
                break;

            default:
                return 1;
        }
        return ok ? 3 : 2;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The app-details and show-chart items from the shared menu are always hidden on this
        // screen.
        inflater.inflate(R.menu.usage_chart_menu, menu);

        MenuItem appMenu = menu.findItem(R.id.menu_app_details);
        if (null != appMenu) {
            appMenu.setVisible(false);
        }

        MenuItem chartMenu = menu.findItem(R.id.menu_show_chart);
        if (null != chartMenu) {
            chartMenu.setVisible(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (null == getActivity()) {
            return;
        }
        String pkgName = getPackageName();
        // With no package (all apps), both ignore items are hidden. With a package, exactly one of
        // them shows, depending on UsageIgnoredApps, and refresh moves to the overflow.
        if (null == pkgName) {
            MenuItem ignoreAppMenu = menu.findItem(R.id.menu_ignore_app);
            if (null != ignoreAppMenu) {
                ignoreAppMenu.setVisible(false);
            }
            MenuItem unignoreMenu = menu.findItem(R.id.menu_unignore_app);
            if (null != unignoreMenu) {
                unignoreMenu.setVisible(false);
            }
        } else {
            boolean ignored = UsageIgnoredApps.getInstance(getActivity()).isIgnored(pkgName);
            MenuItem ignoreAppMenu = menu.findItem(R.id.menu_ignore_app);
            if (null != ignoreAppMenu) {
                ignoreAppMenu.setVisible(!ignored);
            }
            MenuItem unignoreMenu = menu.findItem(R.id.menu_unignore_app);
            if (null != unignoreMenu) {
                unignoreMenu.setVisible(ignored);
            }

            MenuItem refreshMenu = menu.findItem(R.id.menu_refresh_usage_stats);
            if (null != refreshMenu) {
                refreshMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (null == getActivity()) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.menu_ignore_app: {
                String pkgName = getPackageName();
                if (null != pkgName) {
                    // Only updates UsageIgnoredApps and starts no reload here. The item counts as
                    // handled even when no package is set.
                    UsageIgnoredApps.ignore(getContext(), pkgName);
                }
                return true;
            }
            case R.id.menu_unignore_app: {
                String pkgName = getPackageName();
                if (null != pkgName) {
                    UsageIgnoredApps.unignore(getContext(), pkgName);
                }
                return true;
            }
            case R.id.menu_refresh_usage_stats: {
                // The same checks as reloadData apply, so refresh does nothing before the first
                // load or while stopped.
                reloadData();
                return true;
            }
        }
        return false;
    }

    /**
     * The forceReload flag travels to onCreateLoader in the args Bundle. restartLoader always
     * builds a new loader with this Bundle, while initLoader keeps an existing loader and its old
     * args. The chart is switched to its loading layout before either call.
     */
    public final void loadData(boolean restart, boolean forceReload) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(STATE_RELOAD_KEY, forceReload);
        showChart(false);
        if (restart) {
            LoaderManager.getInstance(this).restartLoader(0, bundle, loaderCallbacks);
        } else {
            LoaderManager.getInstance(this).initLoader(0, bundle, loaderCallbacks);
        }
    }

    public void setStartTime(long startTime) {
        Bundle args = getArguments();
        // Without an arguments Bundle there is nowhere to store "tm", so the call does nothing and
        // the chart stays on its day.
        if (args == null) {
            return;
        }
        args.putLong("tm", startTime);
        // Clears both cursor sources, so the next onLoadFinished places the cursor at noon of the
        // new day.
        pendingStartTime = null;
        chartView.cursorTime = 0L;
        // If the fragment is stopped or loader 0 does not exist yet, this stores the new day but
        // starts no load. The next initLoader from onReady picks up the new "tm" only if no loader
        // exists then.
        reloadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts on the empty message until the first load switches to the loading layout.
        loadingView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);

        // Created here, so it must exist before onReady or any reload passes it to LoaderManager.
        loaderCallbacks = new ChartLoaderCallbacks();

        EventBusViewModel.obtain(this, MainViewModel.class)
                .hasMainFlag.observe(getViewLifecycleOwner(), result -> {
            reloadIfNeeded(UsageChartFragment2.this);
        });
        setHasOptionsMenu(true);
    }

    public final class ChartLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        /**
         * The last cursor delivered, kept to notice when the same cursor arrives again.
         */
        public Cursor cursor;
        /**
         * Copy of the forceReload flag from the loader args. It is reset once a chart has been
         * built.
         */
        public boolean reloading;

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            // Starts false, so a missing Bundle or missing key means no forced reload.
            reloading = false;
            if (args != null) {
                reloading = args.getBoolean(STATE_RELOAD_KEY, false);
            }
            FragmentActivity activity = getActivity();
            String pkgName = getPackageNameArg(UsageChartFragment2.this);
            Bundle arguments = getArguments();
            long startTime = 0L;
            if (arguments != null) {
                startTime = arguments.getLong("tm", 0L);
            }
            int displayMode = getDisplayMode();
            // Mode 10 uses flags (false, false, true) and every other mode uses (true, false,
            // false). With no package, the query covers all apps for the day.
            if (displayMode == 10) {
                if (pkgName == null) {
                    return CommonUtils.createDayRecordQuery(activity, displayMode, startTime, false, false, true);
                } else {
                    return CommonUtils.createDayPackageRecordQuery(activity, displayMode, pkgName, startTime, false, false, true);
                }
            }
            if (pkgName == null) {
                return CommonUtils.createDayRecordQuery(activity, displayMode, startTime, true, false, false);
            }
            return CommonUtils.createDayPackageRecordQuery(activity, displayMode, pkgName, startTime, true, false, false);
        }

        @Override
        public void onLoadFinished(Loader o, Object data) {
            final Cursor cursor = (Cursor) data;
            // A repeated delivery of the same cursor rebuilds nothing. If that cursor is null, for
            // example a first delivery of null, the empty state is shown again.
            if (this.cursor == cursor) {
                if (null == cursor) {
                    showEmptyState(UsageChartFragment2.this);
                }
                return;
            }
            // Stored before the empty check, so a later delivery of the same empty cursor returns
            // early above.
            this.cursor = cursor;

            if (null == cursor || cursor.getCount() == 0) {
                // no data
                showEmptyState(UsageChartFragment2.this);
                return;
            }
            // The snapshots come only from AppUsageCursorLoader. Any other loader leaves the
            // screen in its loading layout.
            if (!(o instanceof AppUsageCursorLoader)) {
                return;
            }
            long startTime = getStartTimeArg(UsageChartFragment2.this);
            final Object chartData;
            String headRight1;
            Context context = AppContext2.getContext();
            if (UsageChartFragment2.this.getDisplayMode() == 10) {
                EventSummary eventSummary = ((AppUsageCursorLoader) o).getEventSnapshot();
                if (null == eventSummary) {
                    // no data
                    showEmptyState(UsageChartFragment2.this);
                    return;
                }
                chartData = eventSummary;
                final Calendar calendar = DateHelper.getCalendar();
                calendar.setTimeInMillis(startTime);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                long startHour = StringUtils2.calendarMillis(calendar, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
                // -1 is the missing-entry marker. Zero counts are put at 00:00:00.000 and at hour
                // 23 of the shown day only when absent, so both ends of the day always have an
                // entry.
                if (-1 == eventSummary.countByHour.get(startHour, -1)) {
                    eventSummary.countByHour.put(startHour, 0);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                long endHour = calendar.getTimeInMillis();
                if (-1 == eventSummary.countByHour.get(endHour, -1)) {
                    eventSummary.countByHour.put(endHour, 0);
                }

                // Header reads "<total> / <times label>".
                headRight1 = String.format(Locale.getDefault(),
                        "%s / %s", AppThemeUtils.formatHashId(eventSummary.totalCount), context.getString(R.string.day_chart_times));
            } else {
                HourlyStats stats = ((AppUsageCursorLoader) o).getHourlySnapshot();
                if (null == stats) {
                    // no data
                    showEmptyState(UsageChartFragment2.this);
                    return;
                }
                chartData = stats;
                final Calendar calendar = DateHelper.getCalendar();
                calendar.setTimeInMillis(startTime);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                long startHour = StringUtils2.calendarMillis(calendar, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
                // Same padding as in mode 10, done for both the duration map and the count map.
                // Existing values are never overwritten.
                if (!stats.durationByHour.containsKey(startHour)) {
                    stats.durationByHour.put(startHour, 0L);
                }
                if (!stats.countByHour.containsKey(startHour)) {
                    stats.countByHour.put(startHour, 0);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                long endHour = calendar.getTimeInMillis();
                if (!stats.durationByHour.containsKey(endHour)) {
                    stats.durationByHour.put(endHour, 0L);
                }
                if (!stats.countByHour.containsKey(endHour)) {
                    stats.countByHour.put(endHour, 0);
                }

                // Header reads "<average duration> <average count> / <times label>", averages an hour.
                headRight1 = String.format(Locale.getDefault(),
                        "%s %s / %s", DateHelper.formatDuration(context, stats.avgDuration, 1, 2),
                        AppThemeUtils.formatHashId(stats.avgCount), context.getString(R.string.day_chart_times));
            }
            String headRight = headRight1;
            // The title view gets "<day head> <header>". The host receives the header part alone
            // through updateTitle.
            updateTitle(String.format(Locale.getDefault(),
                    "%s %s", context.getString(R.string.day_chart_head), headRight), headRight);

            // keep the current cursor time, else start at noon of the shown day
            if (null == pendingStartTime) {
                long targetTime;
                // A cursor already on the chart is kept. Otherwise the cursor goes to hour 12 of
                // the shown day, cleared by DateHelper.clearTime, using the current time when "tm"
                // is 0.
                if (0L == chartView.cursorTime) {
                    long hourlyStartTime = startTime;
                    if (0L == hourlyStartTime) {
                        hourlyStartTime = System.currentTimeMillis();
                    }
                    final Calendar calendar = DateHelper.getCalendar();
                    calendar.setTimeInMillis(hourlyStartTime);
                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                    DateHelper.clearTime(calendar);
                    targetTime = calendar.getTimeInMillis();
                } else {
                    targetTime = chartView.cursorTime;
                }
                // Kept after this, so later reloads put the cursor back here until setStartTime
                // clears it.
                pendingStartTime = targetTime;
            }

            // Layers are rebuilt from scratch on every new cursor. Hourly stats get a bar layer
            // plus a UsageChart layer, and an event summary gets a single column layer.
            chartView.clear();
            final FragmentActivity activity = getActivity();
            if (chartData instanceof HourlyStats) {
                HourlyStats stats = (HourlyStats) chartData;
                chartView.addLayer(new UsageBarRenderer(activity, stats, 0));
                chartView.addLayer(new UsageChart(activity, stats));
            } else if (chartData instanceof EventSummary) {
                EventSummary eventSummary = (EventSummary) chartData;
                chartView.addLayer(new ColumnChartRenderer(activity, eventSummary));
            }
            chartView.requestLayout();
            // Set after the layers are added and the layout is requested.
            chartView.cursorTime = pendingStartTime;
            showChart(true);

            if (reloading) {
                reloading = false;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Drops the reference to the reset cursor. The empty state and a null title then cover
            // both the title view and the host's subtitle.
            if (cursor != null) {
                cursor = null;
            }

            showEmptyState(UsageChartFragment2.this);
            updateTitle(null, null);
        }

        /**
         * headLeft goes to the title view. headRight reaches the host only if the activity
         * implements HostCallback.
         */
        public final void updateTitle(String headLeft, String headRight) {
            titleView.setText(headLeft);
            FragmentActivity activity = getActivity();
            if (activity instanceof HostCallback) {
                ((HostCallback) activity).onTitleChanged(headRight);
            }
        }
    }

    /**
     * Host interface for this fragment. The fragment calls only onTitleChanged, from updateTitle.
     */
    public interface HostCallback {
        void onDismiss2();
        void onTitleChanged(String subtile);
        void onRetry();
    }
}
