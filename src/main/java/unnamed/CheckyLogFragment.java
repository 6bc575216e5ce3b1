/*
 * Shows a bar chart of recent usage statistics that it loads through loader id 0 with a cursor.
 * Views are bound in onCreateView and the callbacks are created in onActivityCreated. Loading
 * starts from onReady, and loadChart does nothing until the callbacks exist. When a load finishes,
 * LogCursorCallbacks builds the average-per-day title, adds a chart layer and places the chart
 * cursor at selectedTime. That time survives recreation through onSaveInstanceState and onCreate.
 * The fragment also offers a refresh menu item that restarts the loader and drives guide overlays
 * through getMaxDepth.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.uninstaller.comm.ChartView;
import com.lorsaza.gphone.uninstaller.wnd.CheckyLogOfDateWnd;

import java.util.Locale;

/**
 * 显示 Checky 日志。
 */
public final class CheckyLogFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Bundle key for the boolean restore flag that loadChart puts into the loader arguments and
     * onCreateLoader reads back.
     */
    public static final String STATE_KEY = LogCursorCallbacks.class.getSimpleName() + ".stp";
    /**
     * Saved-state key for the chart cursor time, written in onSaveInstanceState and read in
     * onCreate.
     */
    public static final String CHART_TIME_KEY = StringUtils2.buildKey(
            CheckyLogFragment.class, new StringBuilder(), ".lct");

    public View progressView;
    public TextView emptyView;
    public View chartContainer;
    public TextView titleView;
    public View dayCircleView;
    public TextView summaryView;
    public TextView detailView;
    public ChartView chartView;

    /**
     * Null until restored from saved state or filled in by the first finished load, after which
     * every later load reuses it.
     */
    public Long selectedTime;
    public LogCursorCallbacks loaderCallbacks;
    /**
     * Set by onReady so a second onReady call does not start loading again while loader 0 still
     * exists.
     */
    public boolean loaderStarted;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.summary_info:
                // The raw chart cursor time goes through DateHelper's day-index conversion before
                // launch, so the window receives a time rebuilt from a whole day index.
                final long time;
                time = DateHelper.fromDayIndex(DateHelper.ceilDayIndex(
                        chartView.cursorTime));
                CheckyLogOfDateWnd.launch(getActivity(), time);
                break;

            default:
                // do nothing
        }
    }

    public final void setChartVisible(boolean visible) {
        // Both branches show the progress view and hide the empty view; the flag only swaps which
        // of chartView and chartContainer is visible.
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (!visible) {
            chartView.setVisibility(View.GONE);
            chartContainer.setVisibility(View.VISIBLE);
        } else {
            chartView.setVisibility(View.VISIBLE);
            chartContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // super.onReady may still leave the fragment not ready, in which case nothing is loaded
        // yet.
        if (!isReady()) {
            return;
        }
        if (loaderStarted && LoaderManager.getInstance(CheckyLogFragment.this).
                getLoader(0) != null) {
            return;
        }

        loaderStarted = true;
        // Uses initLoader with restore set, so an existing loader 0 is reused rather than
        // re-queried.
        loadChart(false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chartView != null) {
            chartView.invalidate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (chartView != null) {
            long cursorTime = chartView.cursorTime;
            // A cursor time of 0 counts as unset and is not saved, so onCreate leaves selectedTime
            // null and the next load picks a default.
            if (cursorTime != 0) {
                outState.putLong(CHART_TIME_KEY, cursorTime);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checky_log, container, false);

        progressView = CommonUtils.findViewByIdSafe(view, R.id.progress_bar);
        emptyView = (TextView) CommonUtils.findViewByIdSafe(view, R.id.empty_group);
        chartContainer = CommonUtils.findViewByIdSafe(view, R.id.chart_container);
        titleView = (TextView) CommonUtils.findViewByIdSafe(view, R.id.caption);

        emptyView.setVisibility(View.GONE);
        final String emptyText = getString(R.string.cky_no_history_desc,
                AppContext2.getInstance().getDisplayName());
        emptyView.setText(emptyText);

        CommonUtils.findViewByIdSafe(view, R.id.summary_info).setOnClickListener(this);

        dayCircleView = CommonUtils.findViewByIdSafe(view, R.id.day_circle);
        ViewCompat.setElevation(dayCircleView, DisplayUtils.dpToPxFromInt(6));

        summaryView = (TextView) CommonUtils.findViewByIdSafe(view, R.id.summary_text);
        detailView = (TextView) CommonUtils.findViewByIdSafe(view, R.id.detail_text);

        chartView = (ChartView) CommonUtils.findViewByIdSafe(view, R.id.chart_view);
        // The chart starts with its cursor hidden, and chart events are routed to a
        // ChartEventHandler bound to this fragment.
        chartView.showCursor = false;
        chartView.listener = new ChartEventHandler(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value is read before super.onCreate, and onLoadFinished later applies it to the
        // chart instead of today's start.
        if (savedInstanceState != null && savedInstanceState.containsKey(CHART_TIME_KEY)) {
            selectedTime = savedInstanceState.getLong(CHART_TIME_KEY);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMaxDepth(int mode, boolean showIfNeed) {
        // Returns 1 when there is no activity, when the activity does not implement
        // DismissCallback, or when the mode is unknown. Otherwise it returns 3 if TapTargetHelper
        // showed the guide and 2 if it did not; mode 0 targets the day circle and mode 1 targets
        // the chart.
        final FragmentActivity activity = getActivity();
        // Fragment is attached?
        if (activity == null || !(activity instanceof TapTargetHelper.DismissCallback)) {
            return 1;
        }

        final boolean shown;
        switch (mode) {
            case 0: {
                shown = TapTargetHelper.show(activity, showIfNeed, "bc_circle_day",
                        dayCircleView, getString(R.string.guide_disk_title),
                        getString(R.string.guide_disk_desc),
                        (TapTargetHelper.DismissCallback) activity);
                break;
            }

            case 1:
                shown = TapTargetHelper.show(activity, showIfNeed, "bc_hscroll",
                        chartView, getString(R.string.guide_scroll_title),
                        getString(R.string.guide_scroll_desc), 81,
                        (TapTargetHelper.DismissCallback) activity);
                break;

            default:
                return 1;
        }
        return shown ? 3 : 2;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides two items from the inflated checky_options menu and leaves the rest as inflated.
        inflater.inflate(R.menu.checky_options, menu);
        MenuItem menuItem = menu.findItem(R.id.mi_leaf);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        menuItem = menu.findItem(R.id.mi_settings);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        final int id = item.getItemId();
        switch (id) {
            case R.id.mi_refresh: {
                // Refresh restarts loader 0 only once it exists; the item still counts as handled
                // even when nothing is restarted.
                if (isReady() &&
                        LoaderManager.getInstance(this).getLoader(0) != null) {
                    loadChart(true, true);
                }
                break;
            }

            default:
                return false;
        }
        return true;
    }

    /**
     * Hides the progress view and shows the empty-history text.
     */
    public static void showEmptyView(CheckyLogFragment self) {
        self.progressView.setVisibility(View.GONE);
        self.emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Tracks the cursor last delivered, so a repeated delivery of the same cursor is ignored, and
     * records whether the load was started with the restore flag.
     */
    public class LogCursorCallbacks
            implements LoaderManager.LoaderCallbacks<Cursor> {
        public Cursor cursor;
        public boolean restoring;

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A redelivered cursor only updates the view when it is null, which shows the empty
            // view.
            if (cursor == data) {
                if (data == null) {
                    showEmptyView(CheckyLogFragment.this);
                }
                return;
            }
            cursor = data;

            if (data == null || data.getCount() == 0) {
                showEmptyView(CheckyLogFragment.this);
                return;
            }

            // Any other loader type returns here with the chart left hidden and the progress view
            // still showing.
            if (!(loader instanceof StatsCursorLoader)) {
                return;
            }

            ResultCounters stats = ((StatsCursorLoader) loader).getStats();
            if (stats == null) {
                showEmptyView(CheckyLogFragment.this);
                return;
            }

            final Activity activity = (AppCompatActivity) getActivity();

            final String totalString = activity.getString(R.string.usg_per_day);
            // The count is the average a day: "Average 42 times / day".
            String title = String.format(Locale.getDefault(),
                    "%s %d %s / %s",
                    activity.getString(R.string.cky_average),
                    stats.count,
                    AppThemeUtils.getLowerCaseLabel(activity),
                    totalString);
            titleView.setText(title);

            // The first load takes the chart's own cursor time, or the start of today when that
            // time is 0; later loads keep the stored value.
            if (selectedTime == null) {
                final long cursorTime = chartView.cursorTime;
                if (cursorTime == 0) {
                    selectedTime = DateHelper.startOfDay(System.currentTimeMillis());
                } else {
                    selectedTime = cursorTime;
                }
            }

            // The old layers are cleared before the new bar layer is added, so repeated loads do
            // not stack renderers.
            chartView.clear();
            final FragmentActivity chartActivity = getActivity();
            chartView.addLayer(new BarChartRenderer2(chartActivity, stats));
            chartView.requestLayout();
            chartView.cursorTime = selectedTime;
            setChartVisible(true);

            if (restoring) {
                restoring = false;
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reset on every creation so a missing args bundle means no restore.
            restoring = false;
            if (args != null) {
                restoring = args.getBoolean(STATE_KEY, false);
            }

            return UsageDao.queryRecentStatsLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the reference to the old cursor and falls back to the empty view.
            if (cursor != null) {
                cursor = null;
            }
            showEmptyView(CheckyLogFragment.this);
        }
    }

    public final void loadChart(boolean restart, boolean restore) {
        // Does nothing before onActivityCreated has created the callbacks.
        if (loaderCallbacks == null) {
            return;
        }
        final Bundle args = new Bundle();
        args.putBoolean(STATE_KEY, restore);
        setChartVisible(false);

        // restartLoader discards any existing loader 0 and queries again, while initLoader reuses
        // an existing one together with its data.
        if (restart) {
            LoaderManager.getInstance(this).restartLoader(0, args, loaderCallbacks);
        } else {
            LoaderManager.getInstance(this).initLoader(0, args, loaderCallbacks);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts in the empty state until a load finishes; the options menu is enabled here for
        // the refresh item.
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        loaderCallbacks = new LogCursorCallbacks();
        setHasOptionsMenu(true);
    }

    public interface ChartListener {
        public void onRangeChanged();

        public void onRangeCleared();
    }
}
