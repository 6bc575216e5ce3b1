/*
 * Shows cursor rows from loader id 0 as a grid with section headers. Fragment arguments set its
 * behaviour: "it" is the mode, "bt"/"et" a range or "t" a single time, "iso" the starting sort,
 * "so2p" whether to save settings and "hso" whether to hide the sort item. onActivityCreated reads
 * sort and column settings from preferences, and saved state overrides them; they are written back
 * only when saving is on. A sort change rebuilds the adapter and restarts the loader, whose
 * callbacks choose a query from the arguments and hand the cursor and per-app stats to the
 * adapter. The column picker dialog and pinch zoom both set columnCount and end in refreshLayout.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * Also serves as the grid's item click and touch listener, and as the target for refresh, sort and
 * tutorial calls from its base window fragment.
 */
public final class AppListFragment extends LifecycleBase implements AdapterView.OnItemClickListener, BaseWndFragment.Callbacks, View.OnTouchListener {
    /**
     * Saved-state keys; in onActivityCreated their values take priority over the preference
     * values.
     */
    public static final String KEY_SORT = AppListFragment.class.getSimpleName() + ".sort";
    public static final String KEY_COLUMNS = AppListFragment.class.getSimpleName() + ".cw";
    /**
     * Keys in the args bundle that loadData builds and onCreateLoader reads.
     */
    public static final String KEY_SORT_STATE = AppLoaderCallbacks.class.getSimpleName() + ".s";
    public static final String KEY_RESTART = AppLoaderCallbacks.class.getSimpleName() + ".stp";

    /**
     * initAdapter replaces this on every sort change, and the loader callbacks always reach the
     * current one through this field.
     */
    public SectionedStatsAdapter adapter;

    public ScaleTouchDetector touchDetector;
    /**
     * sortMode sets both the loader's sort and the adapter's grouping. columnCount is the picked
     * index in the column choice list and also serves as the pinch zoom level.
     */
    public int sortMode, columnCount;

    public AppLoaderCallbacks loaderCallbacks;
    /**
     * Set when onBegin starts a load, so later onBegin calls skip it while loader 0 still exists.
     */
    public boolean loadRequested;

    /**
     * Defaults to 1 when there are no arguments or no "it" key. Mode 10 selects the other
     * preference keys and title, and mode 4 selects a different range query.
     */
    public final int getMode() {
        final Bundle args = getArguments();
        if (args != null) {
            return args.getInt("it", 1);
        } else {
            return 1;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A view the adapter did not build gives no holder, and the click is ignored.
        final ItemViewHolder holder = adapter.getHolder(view);
        if (holder != null) {
            final ImageView iconView = holder.iconView;
            final Context context = getActivity();
            final Cursor item = (Cursor) adapter.getItem(position);
            final PseudoAppObj appObj;
            if (item == null) {
                appObj = null;
            } else {
                // adapter.itemInfo is one shared object that readRecord overwrites. Read it before
                // any other row is read.
                UsageDao.readRecord(item, adapter.itemInfo);
                final UsageRecord2 record = adapter.itemInfo;
                appObj = adapter.getAppObj(context, record.packageName, record.title);
                // Only objects whose isLoaded is false are filled in here. Values from the clicked
                // row go in first, and the package manager lookup then overrides some of them.
                if (!appObj.isLoaded()) {
                    // fill in the install state from the package manager
                    final UsageRecord2 current = adapter.itemInfo;
                    final PackageManager pm = context.getPackageManager();
                    final String packageName = appObj.packageName;
                    if (packageName != null) {
                        // The defaults assume the package is not installed and take the time,
                        // version and state from the row. A successful lookup sets installed and
                        // adds the category and first install time.
                        appObj.installed = false;
                        appObj.category = -1;
                        appObj.sortOrder = Integer.MIN_VALUE;
                        appObj.lastUpdateTime = current.endTime;
                        appObj.firstInstallTime = Long.MIN_VALUE;
                        appObj.versionName = current.summary;
                        appObj.installState = current.sortOrder;
                        try {
                            final PackageInfo info = pm.getPackageInfo(packageName, 0);
                            if (info != null) {
                                appObj.installed = true;
                                appObj.category = AppInfoUtil.getCategory(info.applicationInfo);
                                appObj.firstInstallTime = info.firstInstallTime;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            appObj.installed = false;
                            appObj.installState = 2;
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (appObj != null) {
                // The icon view is passed to startWithTransition. The last flag is true only in
                // mode 10.
                AppOpts2Wnd.startWithTransition(getActivity(), appObj, false, iconView, getMode() == 10);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent evt) {
        // Every event goes to the scale detector. While a pinch is in progress the event is
        // consumed, so the grid itself does not scroll or react to a click.
        touchDetector.onTouchEvent(evt);
        if (touchDetector.isInProgress()) {
            return true;
        }
        return false;
    }

    public final void refreshLayout() {
        // The index derived from columnCount sets both the adapter's filter mode and the icon
        // size. Value 2 also turns on auto-fill of grid columns.
        int filterMode = PrefWnd.getAutoEmailSubjectIndex(columnCount);
        adapter.setFilterMode(filterMode);
        boolean autoFill = filterMode == 2;
        // gridView is used next, so ensureListView has to run first; this also matters when
        // initAdapter calls this method.
        ensureListView();
        AppUtils.setupGridColumns(gridView, autoFill, AppThemeUtils.getIconSizePx(getActivity(), filterMode));
    }

    @Override
    public GridView createGridView() {
        // The cast to StickyGridHeadersGridView in onActivityCreated depends on this grid type.
        final StickyGridView grid = new StickyGridView(getActivity());
        return grid;
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.showLoading();
        }
        super.onPause();
    }

    public final void initAdapter() {
        final AppCompatActivity act = (AppCompatActivity) getActivity();
        // A new adapter is built on every call, including each sort change. Its grouping (by app
        // for sort 0, by day for sort 1) is taken from sortMode at this point.
        adapter = new SectionedStatsAdapter(act, null, 2, null);
        // The adapter starts with no cursor; onLoadFinished supplies one later.
        setListAdapter(adapter);
        adapter.selectedPosition = sortMode;
        final Bundle args = getArguments();
        // Example: bt=1000 and et=259201001 give a difference of 259200001, so fixedTitle is set.
        // A difference of exactly 259200000, or a bound of 0, leaves it unset.
        final long beginTime = args != null ? args.getLong("bt", 0) : 0;
        final long endTime = args != null ? args.getLong("et", 0) : 0;
        if (beginTime != 0 && endTime != 0 && endTime - beginTime > 259200000L) {
            adapter.fixedTitle = DateHelper.formatDateRangeAbbrev(act, beginTime, endTime);
        }
        // Applies the current column settings to the new adapter.
        refreshLayout();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            releaseListAdapter();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // multiSelect state is saved only when an adapter exists. onActivityCreated restores it
        // after initAdapter has run.
        outState.putInt(KEY_SORT, sortMode);
        outState.putInt(KEY_COLUMNS, columnCount);
        if (adapter != null) {
            adapter.multiSelect.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBegin() {
        super.onBegin();
        // Nothing loads while the fragment is not visible; a later onBegin, once visible is set,
        // starts the load.
        if (!lifecycleHelper.visible) {
            return;
        }
        // initLoader reuses an existing loader 0, so if the flag is set and the loader exists, the
        // data is already in place.
        if (loadRequested && LoaderManager.getInstance(this).getLoader(0) != null) {
            return;
        }
        loadRequested = true;
        loadData(false, true);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (adapter != null) {
            adapter.finishLoading();
        }
    }

    @Override
    public void onRefresh() {
        reloadIfStarted();
    }

    @Override
    public void setSortMode(int newSort) {
        // If the sort is unchanged, there is no rebuild and no reload.
        if (sortMode == newSort) {
            return;
        }
        final Bundle args = getArguments();
        // Missing arguments mean the setting is saved. newInstance sets "so2p" to false, so
        // fragments made there change only the in-memory sort.
        final boolean isPersist = args == null ? true : args.getBoolean("so2p", true);
        if (isPersist) {
            if (getMode() == 10) {
                PrefWnd.setNclSort(getActivity(), newSort);
            } else {
                PrefWnd.setUlSort(getActivity(), newSort);
            }
        }
        sortMode = newSort;
        // The adapter is rebuilt with the new grouping before the loader restarts, so the new
        // results go into the new adapter.
        initAdapter();
        // restart=true discards the old loader, so onCreateLoader runs again with the new sort.
        loadData(true, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131558403, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem sortItem = menu.findItem(R.id.mi_sort);
        if (sortItem != null) {
            final Bundle args = getArguments();
            // The sort item is hidden only when "hso" is true, which newInstance sets.
            final boolean hideSort = args == null ? false : args.getBoolean("hso", false);
            sortItem.setVisible(!hideSort);
            sortItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        final MenuItem matchItem = menu.findItem(R.id.mi_match);
        if (matchItem != null) {
            // The match and show-all items are always hidden in this fragment.
            matchItem.setVisible(false);
        }
        final MenuItem showAllItem = menu.findItem(R.id.mi_show_all_apps);
        if (showAllItem != null) {
            showAllItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no activity the item is left unhandled, and returning false lets other handlers
        // take it.
        if (getActivity() == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.mi_col: {
                ColumnPickerDialog.show(this);
                break;
            }
            case R.id.mi_refresh: {
                reloadIfStarted();
                break;
            }
            case R.id.mi_sort: {
                WndFragment.launch(this, sortMode);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    @Override
    public int getMaxDepth(int prevTutorial, boolean on) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof TapTargetHelper.DismissCallback) {
            switch (prevTutorial) {
                case 0: {
                    final boolean started = TapTargetHelper.show(activity, on, "app_list_app", findViewById(R.id.icon), getString(2131821333), getString(2131821332), (TapTargetHelper.DismissCallback) activity);
                    return started ? 3 : 2;
                }
            }
        }
        return 1;
    }

    /**
     * Sets up a single point in time: the loader queries from timeMillis to timeMillis. The
     * starting sort is 1, preferences are not written and the sort item is hidden.
     */
    public static AppListFragment newInstance(int mode, long timeMillis) {
        final AppListFragment fragment = new AppListFragment();
        final Bundle args = new Bundle();
        args.putInt("it", mode);
        args.putLong("t", timeMillis);
        args.putBoolean("so2p", false);
        args.putInt("iso", 1);
        args.putBoolean(("hso"), true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        final FragmentActivity act = getActivity();
        final int mode = getMode();

        // Mode 10 reads its sort and column index from separate preference keys; its column index
        // defaults to 2.
        if (mode == 10) {
            sortMode = PrefWnd.getNclSort(act);
            columnCount = PrefWnd.PrefWndFragment.getPrefs().getInt("ncl_col_w", 2);
        } else {
            sortMode = PrefWnd.getUlSort(act);
            columnCount = PrefWnd.getUlColW(act);
        }
        // Order of priority: saved state over preferences. Without saved state, an "iso" argument
        // overrides the preference sort.
        if (savedInstanceState != null) {
            sortMode = savedInstanceState.getInt(KEY_SORT, sortMode);
            columnCount = savedInstanceState.getInt(KEY_COLUMNS, columnCount);
        } else if (args != null) {
            if (args.containsKey("iso")) {
                sortMode = args.getInt("iso");
            }
        }
        // gridView has to exist before the setup calls below.
        ensureListView();
        gridView.setPadding(getResources().getDimensionPixelSize(2131165581), 0, getResources().getDimensionPixelSize(2131165584), 0);
        gridView.setClipToPadding(true);
        gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        ((StickyGridHeadersGridView) gridView).setHeadersIgnorePadding(true);
        // If enabling fast scroll throws, the error is ignored and setup continues without it.
        try {
            gridView.setFastScrollEnabled(true);
        } catch (Exception e) {
        }
        gridView.setOnItemClickListener(this);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.requestFocus();
        // initAdapter runs only after sortMode has its final value, because the adapter takes its
        // grouping from it.
        initAdapter();
        // The pinch detector reads and writes columnCount through ColumnChangeListener.
        touchDetector = new ScaleTouchDetector(getActivity(), new ColumnChangeListener(gridView));
        gridView.setOnTouchListener(this);
        gridView.setOnScrollListener(new EmptyScrollListener());
        // The saved selection is restored only once the new adapter exists.
        if (savedInstanceState != null) {
            adapter.multiSelect.onRestoreInstanceState(savedInstanceState);
        }
        if (mode == 10) {
            setTitle(getString(2131821074, AppContext2.getInstance().getUserLabel()));
        } else {
            setTitle(getString(2131821077, AppContext2.getInstance().getUserLabel()));
        }
        // loadData passes this object to LoaderManager for every load.
        loaderCallbacks = new AppLoaderCallbacks();
        // Each change of hasMainFlag calls reloadIfStarted, which does nothing until the fragment
        // is started and loader 0 exists.
        EventBusViewModel.obtain(this, MainViewModel.class).hasMainFlag.observe(getViewLifecycleOwner(), value -> reloadOf(this));
        // This is the inherited refreshLayout field, not the method of the same name. It stays
        // refreshing until onLoadFinished calls stopRefreshing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Hides the list and starts loader 0 with the current sort. restart=false reuses an existing
     * loader and its data, while restart=true always builds a new one. Every call in this class
     * passes naturalFinish=true, which makes onLoadFinished scroll to the top.
     */
    public final void loadData(boolean restart, boolean naturalFinish) {
        final Bundle args = new Bundle();
        args.putInt(KEY_SORT_STATE, sortMode);
        args.putBoolean(KEY_RESTART, naturalFinish);
        setListShown(false, true);
        if (restart) {
            LoaderManager.getInstance(this).restartLoader(0, args, loaderCallbacks);
        } else {
            LoaderManager.getInstance(this).initLoader(0, args, loaderCallbacks);
        }
    }

    public final void reloadIfStarted() {
        // Nothing reloads before STARTED, or before a first load has created loader 0.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (LoaderManager.getInstance(this).getLoader(0) != null) {
                loadData(true, true);
            }
        }
    }

    public static final class EmptyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Single-choice dialog that sets the target fragment's column index, saves it when saving is
     * on, and applies it.
     */
    public static final class ColumnPickerDialog extends AlertDialogFragment {
        public static void show(Fragment frg) {
            final String tag = ColumnPickerDialog.class.getSimpleName();
            final FragmentManager fm = frg.getFragmentManager();
            if (fm == null) {
                return;
            }
            // The class-name tag stops a second dialog from opening while one is already showing.
            if (fm.findFragmentByTag(tag) != null) {
                return;
            }
            final FragmentActivity act = frg.getActivity();
            // Nothing is shown when IsWndInvalid reports the activity as unusable.
            if (blBaseGgFrgWnd.IsWndInvalid(act)) {
                return;
            }
            final ColumnPickerDialog diag = new ColumnPickerDialog();
            // The target fragment link is the only way the dialog and its click handler reach the
            // list fragment's columnCount.
            diag.setTargetFragment(frg, 0);
            ButtonColorDialogFragment.showDialogSafely(act, diag, frg.getFragmentManager(), tag);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity act = getActivity();
            final AppListFragment f = (AppListFragment) getTargetFragment();

            final AlertDialog.Builder b = new AlertDialog.Builder(act);
            b.setTitle(2131820957);
            // The current columnCount is pre-selected, so its value must be a valid index into the
            // choice array.
            b.setSingleChoiceItems(2130903045, f.columnCount, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final AppListFragment f = (AppListFragment) getTargetFragment();
                    if (f != null) {
                        f.columnCount = which;
                        final Bundle args = f.getArguments();
                        final boolean isPersist = args == null ? true : args.getBoolean("so2p", true);
                        if (isPersist) {
                            if (f.getMode() == 10) {
                                PrefWnd.setNclColW(getActivity(), which);
                            } else {
                                PrefWnd.setUlColW(getActivity(), which);
                            }
                        }
                        f.refreshLayout();
                    }
                    // The dialog closes after any choice, even when the target fragment is gone.
                    ColumnPickerDialog.this.dismissIfAttached();
                }
            });
            return b.create();
        }

    }

    /**
     * Maps pinch zoom levels straight onto columnCount.
     */
    public final class ColumnChangeListener extends PinchZoomListener {
        public ColumnChangeListener(AbsListView listView) {
            super(listView);
        }

        @Override
        public void setZoomLevel(int level) {
            // Applies a level right away without saving it; onZoomLevelChanged saves it to the
            // mode's preference when saving is on.
            columnCount = level;
            refreshLayout();
        }

        @Override
        public void onZoomLevelChanged(int newZoom) {
            if (isPersistingPrefs(AppListFragment.this)) {
                if (getMode() == 10) {
                    PrefWnd.setNclColW(getActivity(), newZoom);
                } else {
                    PrefWnd.setUlColW(getActivity(), newZoom);
                }
            }
        }

        @Override
        public int getZoomLevel() {
            return columnCount;
        }
    }

    public final class AppLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        public boolean restartRequested;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // With no args the sort defaults to 1 and no scroll to the top is requested.
            int sortState = 1;
            restartRequested = false;
            if (args != null) {
                restartRequested = args.getBoolean(KEY_RESTART, false);
                sortState = args.getInt(KEY_SORT_STATE, 1);
            }
            final Context context = getActivity();
            final int mode = modeOf(AppListFragment.this);
            final Bundle a = getArguments();
            final long bt = a != null ? a.getLong("bt", 0) : 0;
            final long et = a != null ? a.getLong("et", 0) : 0;
            // Query choice: if both bt and et are set, a range query is used, with a different
            // builder in mode 4. Otherwise a "t" time gives a range from t to t, and without that
            // the unbounded query for the mode is used.
            if (bt != 0 && et != 0) {
                if (mode == 4) {
                    return CommonUtils.createRangeRecordQueryForMode(context, mode, bt, et, sortState, true, false, false);
                } else {
                    return UsageDao.buildUsageQueryByRange(context, mode, bt, et, sortState);
                }
            } else {
                final Bundle argsSD = getArguments();
                final long date0 = argsSD != null ? argsSD.getLong("t", Long.MIN_VALUE) : Long.MIN_VALUE;
                if (date0 != Long.MIN_VALUE) {
                    return UsageDao.buildUsageQueryByRange(context, mode, date0, date0, sortState);
                } else {
                    return UsageDao.buildUsageQuery(context, mode, sortState);
                }
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The same cursor delivered again is ignored.
            if (AppListFragment.this.adapter.getCursor() != cursor) {
                final int mode = modeOf(AppListFragment.this);
                final PerAppList perApp;
                // TypedCursorLoader results use the fragment's mode and AppUsageCursorLoader
                // results always use 1. With any other loader the method returns without showing
                // the list or stopping the refresh.
                if (loader instanceof TypedCursorLoader) {
                    final TypedCursorLoader sampleLoader = (TypedCursorLoader) loader;
                    perApp = sampleLoader.copyRowSet();
                    adapter.changeCursorWithStats(cursor, perApp, mode);
                } else if (loader instanceof AppUsageCursorLoader) {
                    final AppUsageCursorLoader sampleLoader = (AppUsageCursorLoader) loader;
                    perApp = sampleLoader.getPerAppSnapshot();
                    adapter.changeCursorWithStats(cursor, perApp, 1);
                } else {
                    return;
                }
                // The list is shown either way; visibility only decides the second flag.
                if (lifecycleHelper.visible) {
                    setListShown(true, true);
                } else {
                    setListShown(true, false);
                }
                // Scrolls to the top once for each newly created loader, then clears the flag so
                // later deliveries from it keep the scroll position.
                if (restartRequested) {
                    restartRequested = false;
                    scrollToPosition(0);
                }
                stopRefreshing();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clears the adapter's cursor and stats once the loader's data goes away.
            adapter.changeCursorWithStats(null, null, 1);
        }
    }

    /**
     * Static bridges used by the inner classes and by the hasMainFlag observer lambda.
     */
    public static int modeOf(AppListFragment thiz) {
        return thiz.getMode();
    }

    public static void reloadOf(AppListFragment thiz) {
        thiz.reloadIfStarted();
    }

    /**
     * Same rule as in setSortMode: save unless "so2p" is explicitly false.
     */
    public static boolean isPersistingPrefs(AppListFragment frg) {
        final Bundle args = frg.getArguments();
        final boolean isPersist = args == null ? true : args.getBoolean("so2p", true);
        return isPersist;
    }
}
