/*
 * A fragment that lists usage records as a timeline in a one-column grid with sticky headers,
 * loading a cursor through loader 0 and CursorCallbacks. The static factories store the query
 * parameters in the arguments bundle, and onCreateLoader reads them back each time a loader is
 * created to choose a range, recent, day or day-and-package query. onActivityCreated must run
 * before any load, because it creates the adapter and loaderCallbacks that loadData and
 * onLoadFinished use. Menu toggles, and preference changes noticed between onPause and onResume,
 * rewrite the show flags in the arguments and restart the loader so the new flags take effect.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.ref.WeakReference;

public final class AppTimelineFragment extends LifecycleBase implements
        AdapterView.OnItemClickListener, TimerDialogFragment.TimeListener {
    public final static String TAG = AppTimelineFragment.class.getName();

    /**
     * Only this key lives in the loader args, not the fragment getArguments(). It tells onLoadFinished
     * whether to scroll back to the top.
     */
    public final static String KEY_FORCE_RELOAD = CursorCallbacks.class.getSimpleName() + ".stp";
    /**
     * Each argument key is the class name plus a short suffix. A missing KEY_MODE reads as -1, and
     * mode 0 together with no package name is the default mode checked by isDefaultMode.
     */
    public final static String KEY_MODE = StringUtils2.concat(new StringBuilder(), TAG, ".ful");
    public final static String KEY_PACKAGE_NAME = StringUtils2.concat(new StringBuilder(), TAG, ".pn");
    public final static String KEY_TIMESTAMP = StringUtils2.concat(new StringBuilder(), TAG, ".tm");
    public final static String KEY_BEGIN_TIME = StringUtils2.concat(new StringBuilder(), TAG, ".btm");
    public final static String KEY_END_TIME = StringUtils2.concat(new StringBuilder(), TAG, ".etm");
    public final static String KEY_SHOW_USER_APPS = StringUtils2.concat(new StringBuilder(), TAG, ".uap");
    public final static String KEY_SHOW_SCROLL = StringUtils2.concat(new StringBuilder(), TAG, ".scr");
    public final static String KEY_NOTIFY = StringUtils2.concat(new StringBuilder(), TAG, ".noty");

    public CursorCallbacks loaderCallbacks;
    public TimelineAdapter adapter;

    /**
     * Set by onBegin once it has asked for the first load; while loader 0 also exists, later
     * onBegin calls skip loading.
     */
    public boolean loadPending;
    /**
     * These three hold the last seen results of PrefWnd.isAppUsageTimeline, isScrUsageTimeline and
     * isNotyUsageTimeline, in that order. They are taken in onActivityCreated and onPause, in
     * default mode only, and compared in onResume.
     */
    public boolean prefShowIcons;
    public boolean prefShowBadges;
    public boolean prefShowSizes;

    /**
     * forceReload is copied from the loader args when the loader is created and is used up by the
     * first finished load.
     */
    public final class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        public boolean forceReload;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reset first so that a loader created without args, or without the key, never scrolls
            // to the top.
            this.forceReload = false;
            if (args != null) {
                this.forceReload = args.getBoolean(KEY_FORCE_RELOAD, false);
            }

            final FragmentActivity activity = getActivity();
            final boolean showUserApps = isShowUserAppsOf(AppTimelineFragment.this);
            final boolean showScroll = isShowScroll();
            final boolean notify = isNotify();
            final long beginTime;
            if (getArguments() != null) {
                beginTime = getArguments().getLong(KEY_BEGIN_TIME, 0);
            } else {
                beginTime = 0;
            }
            final long endTime;
            if (getArguments() != null) {
                endTime = getArguments().getLong(KEY_END_TIME, 0);
            } else {
                endTime = 0;
            }
            // A range query wins over the timestamp and package arguments, but only when both ends
            // are non-zero; begin=1000 with end=0 falls through to the timestamp path.
            if (beginTime != 0 && endTime != 0) {
                return CommonUtils.createRangeRecordQueryForMode(activity, 1,
                        beginTime, endTime, 1, showUserApps, showScroll, notify);
            }

            final long timestamp;
            final String packageName = getPackageName();
            if (getArguments() != null) {
                timestamp = getArguments().getLong(KEY_TIMESTAMP, 0);
            } else {
                timestamp = 0;
            }

            // A timestamp of 0, which is also the value when none was stored, selects recent
            // records, optionally limited to one package; a non-zero timestamp selects a day
            // query.
            if (timestamp == 0) {
                if (packageName == null) {
                    return CommonUtils.createRecentRecordQuery(activity, 1,
                            null, showUserApps, showScroll, notify);
                }
                return CommonUtils.createRecentRecordQuery(activity, 1,
                        packageName, showUserApps, showScroll, notify);
            } else {
                if (packageName == null) {
                    return CommonUtils.createDayRecordQuery(activity, 1,
                            timestamp, showUserApps, showScroll, notify);
                }
                return CommonUtils.createDayPackageRecordQuery(activity, 1,
                        packageName, timestamp, showUserApps, showScroll, notify);
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A cursor the adapter already holds is ignored, as is data from any loader that is
            // not an AppUsageCursorLoader. The loader's date index is swapped in together with the
            // cursor.
            if (adapter.getCursor() != data && loader instanceof AppUsageCursorLoader) {
                final SparseDateIndex dateIndex = ((AppUsageCursorLoader) loader).getDailySnapshot();
                adapter.swapCursorWithMap(data, dateIndex);
                // The list is shown with animation only while the fragment is visible.
                if (lifecycleHelper.visible) {
                    setListShown(true, true);
                } else {
                    setListShown(true, false);
                }
                // The flag is cleared so that later results from the same loader do not scroll
                // back to the top again.
                if (forceReload) {
                    forceReload = false;
                    scrollToPosition(0);
                }
                stopRefreshing();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops both the cursor and the date index, so the adapter stops using the cursor the
            // loader is about to release.
            adapter.swapCursorWithMap(null, null);
        }
    }

    public AppTimelineFragment() {
    }

    /**
     * The list is hidden until onLoadFinished shows it. forced=true restarts loader 0, so
     * onCreateLoader runs again with the current arguments. forced=false reuses an existing loader
     * 0 and its data, and args are then read only if the loader is new. showRefresh becomes
     * KEY_FORCE_RELOAD, which means scroll to the top.
     */
    public final void loadData(boolean forced, boolean showRefresh) {
        final Bundle args = new Bundle();
        args.putBoolean(KEY_FORCE_RELOAD, showRefresh);
        setListShown(false, true);
        if (forced) {
            LoaderManager.getInstance(this).restartLoader(0, args, loaderCallbacks);
        } else {
            LoaderManager.getInstance(this).initLoader(0, args, loaderCallbacks);
        }
    }

    @Override
    public int getMaxDepth(int version, boolean inflate) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TapTargetHelper.DismissCallback)) {
            return 1;
        }

        if (!isShowUserApps()) {
            return 1;
        }

        switch (version) {
            case 0: {
                if (TapTargetHelper.show(activity, inflate, "timeline_app",
                        findVisibleViewById(R.id.icon), getString(2131821333),
                        getString(2131821332),
                        (TapTargetHelper.DismissCallback) activity)) {
                    return 3;
                }
                return 2;
            }

            default: {
                return 1;
            }
        }
    }

    public final int getMode() {
        return getArguments() != null ? getArguments().getInt(KEY_MODE, -1) : -1;
    }

    public final String getPackageName() {
        return getArguments() != null ? getArguments().getString(KEY_PACKAGE_NAME) : null;
    }

    public final boolean isNotify() {
        // These flags default to true when no arguments or no key exist, so a fragment with no
        // arguments shows all three kinds of record.
        return getArguments() != null ? getArguments().getBoolean(KEY_NOTIFY, true) : true;
    }

    public final boolean isShowUserApps() {
        return getArguments() != null ? getArguments().getBoolean(KEY_SHOW_USER_APPS, true) : true;
    }

    public static boolean isShowUserAppsOf(AppTimelineFragment fragment) {
        return fragment.isShowUserApps();
    }

    public final boolean isShowScroll() {
        return getArguments() != null ? getArguments().getBoolean(KEY_SHOW_SCROLL, true) : true;
    }

    public final boolean isDefaultMode() {
        return getPackageName() == null && getMode() == 0;
    }

    /**
     * Does nothing before STARTED or before loader 0 exists; the first load is left to
     * onBegin.
     */
    public final void restartLoaderIfStarted() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            final Loader<?> loader = LoaderManager.getInstance(this).getLoader(0);
            if (loader != null) {
                loadData(true, true);
            }
        }
    }

    public static void restartLoaderOf(AppTimelineFragment fragment) {
        fragment.restartLoaderIfStarted();
    }

    public static AppTimelineFragment newInstanceWithTime(long timestamp, int mode,
                                                          boolean showUserApps, boolean showScroll, boolean notify) {
        AppTimelineFragment fragment = new AppTimelineFragment();

        final Bundle args = new Bundle();
        // A timestamp of 0 here gives the same recent-records query that newInstance produces.
        args.putLong(KEY_TIMESTAMP, timestamp);
        args.putInt(KEY_MODE, mode);
        args.putBoolean(KEY_SHOW_USER_APPS, showUserApps);
        args.putBoolean(KEY_SHOW_SCROLL, showScroll);
        args.putBoolean(KEY_NOTIFY, notify);
        fragment.setArguments(args);

        return fragment;
    }

    public static AppTimelineFragment newInstance(int mode,
                                                  boolean showUserApps, boolean showScroll, boolean notify) {
        AppTimelineFragment fragment = new AppTimelineFragment();

        final Bundle args = new Bundle();
        args.putInt(KEY_MODE, mode);
        args.putBoolean(KEY_SHOW_USER_APPS, showUserApps);
        args.putBoolean(KEY_SHOW_SCROLL, showScroll);
        args.putBoolean(KEY_NOTIFY, notify);
        fragment.setArguments(args);

        return fragment;
    }

    public static AppTimelineFragment newInstanceWithRange(long beginTime, long endTime,
                                                           int mode, boolean showUserApps, boolean showScroll, boolean notify) {
        AppTimelineFragment fragment = new AppTimelineFragment();

        final Bundle args = new Bundle();
        // Both ends must be non-zero for onCreateLoader to use the range; otherwise no timestamp
        // is stored and the fragment falls back to recent records.
        args.putLong(KEY_BEGIN_TIME, beginTime);
        args.putLong(KEY_END_TIME, endTime);
        args.putInt(KEY_MODE, mode);
        args.putBoolean(KEY_SHOW_USER_APPS, showUserApps);
        args.putBoolean(KEY_SHOW_SCROLL, showScroll);
        args.putBoolean(KEY_NOTIFY, notify);
        fragment.setArguments(args);

        return fragment;
    }

    public static AppTimelineFragment newInstanceWithPackage(String packageName, int mode,
                                                             boolean showUserApps, boolean notify) {
        AppTimelineFragment fragment = new AppTimelineFragment();

        final Bundle args = new Bundle();
        args.putString(KEY_PACKAGE_NAME, packageName);
        args.putInt(KEY_MODE, mode);
        args.putBoolean(KEY_SHOW_USER_APPS, showUserApps);
        // Package timelines always turn off KEY_SHOW_SCROLL, whatever the caller wants.
        args.putBoolean(KEY_SHOW_SCROLL, false);
        args.putBoolean(KEY_NOTIFY, notify);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Compares the preferences with the snapshot taken on pause. A change rewrites the arguments
     * and reloads.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Paired with showLoading in onPause.
        if (adapter != null) {
            adapter.finishLoading();
        }

        if (isDefaultMode()) {
            FragmentActivity activity = requireActivity();
            boolean showIcons = PrefWnd.isAppUsageTimeline(activity);
            boolean showBadges = PrefWnd.isScrUsageTimeline(activity);
            boolean showSizes = PrefWnd.isNotyUsageTimeline(activity);
            // Only a change reaches updateMenuPrefs, which rewrites the arguments and restarts the
            // loader; with no change, no reload is done.
            if (showIcons != prefShowIcons || showBadges != prefShowBadges
                    || showSizes != prefShowSizes) {
                prefShowIcons = showIcons;
                prefShowBadges = showBadges;
                prefShowSizes = showSizes;
                updateMenuPrefs(activity, showIcons, showBadges, showSizes);
            }
        }
    }

    @Override
    public void onPause() {
        // Snapshot taken before super so onResume can tell whether the preferences changed
        // in between.
        if (isDefaultMode()) {
            Context context = requireContext();
            prefShowIcons = PrefWnd.isAppUsageTimeline(context);
            prefShowBadges = PrefWnd.isScrUsageTimeline(context);
            prefShowSizes = PrefWnd.isNotyUsageTimeline(context);
        }

        if (adapter != null) {
            adapter.showLoading();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the multi-select state is saved, and onActivityCreated restores it.
        if (adapter != null) {
            adapter.multiSelect.onSaveInstanceState(outState);
        }
    }

    @Override
    public GridView createGridView() {
        // The grid must be a StickyGridHeadersGridView, because onActivityCreated casts it to that
        // type.
        return new StickyGridView(getActivity());
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            // The result of isConfigChanging() is discarded.
            isConfigChanging();
        }
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // A refresh gesture reloads only once the fragment is started and loader 0 exists.
        restartLoaderIfStarted();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = requireContext();
        // Takes the first snapshot, so that the first onResume compares against the preferences in
        // force at creation.
        if (isDefaultMode()) {
            prefShowIcons = PrefWnd.isAppUsageTimeline(context);
            prefShowBadges = PrefWnd.isScrUsageTimeline(context);
            prefShowSizes = PrefWnd.isNotyUsageTimeline(context);
        }

        updateHighlightTime();

        final GridView gridView = this.gridView;
        gridView.setPadding(0, 0, 0, 0);
        gridView.setClipToPadding(true);
        gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        ((StickyGridHeadersGridView) gridView).setHeadersIgnorePadding(true);
        // Any exception from turning on fast scroll is swallowed, and setup goes on without it.
        try {
            gridView.setFastScrollEnabled(true);
        } catch (Exception e) {
        }
        gridView.setOnItemClickListener(this);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setNumColumns(1);
        gridView.requestFocus();

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Screen-only rows are used just when the arguments show scroll records alone: user apps
        // off, scroll on, notify off.
        boolean screenOnly = !isShowUserApps() && isShowScroll() && !isNotify();
        adapter = new TimelineAdapter(activity, screenOnly);
        adapter.highlightExpired = getMode() == 0;
        setListAdapter(adapter);

        if (savedInstanceState != null) {
            adapter.multiSelect.onRestoreInstanceState(savedInstanceState);
        }

        setTitle(getString(2131821055, AppContext2.getInstance().getVersionName()));

        // Created here and not earlier, so a loadData call made before onActivityCreated would
        // hand null callbacks to the LoaderManager.
        loaderCallbacks = new CursorCallbacks();

        final MainViewModel model = EventBusViewModel.obtain(this, MainViewModel.class);
        // Any new value of hasMainFlag restarts loader 0 if the fragment is started; the observer
        // is tied to the view lifecycle, so it stops when the view is destroyed.
        model.hasMainFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                restartLoaderOf(AppTimelineFragment.this);
            }
        });

        setListShown(true, false);
    }

    @Override
    public void onBegin() {
        super.onBegin();

        if (!lifecycleHelper.visible) {
            return;
        }

        if (loadPending) {
            final Loader<?> loader = LoaderManager.getInstance(this).getLoader(0);
            if (loader != null) {
                return;
            }
        }

        loadPending = true;
        loadData(false, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131558401, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        final int buildMode = getMode();
        final boolean defaultMode = buildMode == 0;
        final String packageName = getPackageName();
        // The ignore and unignore items appear only for a package timeline in mode 0, and exactly
        // one of them is visible, depending on whether the package is already ignored.
        if (packageName == null || !defaultMode) {
            final MenuItem it1 = menu.findItem(R.id.action_ignore_this);
            if (it1 != null) {
                it1.setVisible(false);
            }

            final MenuItem it2 = menu.findItem(R.id.action_not_ignore);
            if (it2 != null) {
                it2.setVisible(false);
            }
        } else {
            final boolean isIgnored = UsageIgnoredApps.getInstance(context).isIgnored(packageName);

            final MenuItem ignoreItem = menu.findItem(R.id.action_ignore_this);
            if (ignoreItem != null) {
                ignoreItem.setVisible(!isIgnored);
            }

            final MenuItem unignoreItem = menu.findItem(R.id.action_not_ignore);
            if (unignoreItem != null) {
                unignoreItem.setVisible(isIgnored);
            }

            final MenuItem reloadItem = menu.findItem(R.id.action_reload);
            if (reloadItem != null) {
                reloadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        // The overuse chart follows mode 0 alone, so it also shows on a package timeline in mode
        // 0.
        final MenuItem menuChart = menu.findItem(R.id.action_overuse_timeline);
        if (menuChart != null) {
            menuChart.setVisible(defaultMode);
        }

        if (isDefaultMode()) {
            // In default mode the check marks mirror the stored preferences; the app item is
            // checked but then hidden.
            MenuItem menuItem = menu.findItem(R.id.action_app_timestamp_show_record);
            if (menuItem != null) {
                menuItem.setChecked(PrefWnd.isAppUsageTimeline(context));
                menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.action_scr_timestamp_show_record);
            if (menuItem != null) {
                menuItem.setChecked(PrefWnd.isScrUsageTimeline(context));
            }

            menuItem = menu.findItem(R.id.action_noty_timestamp_show_record);
            if (menuItem != null) {
                menuItem.setChecked(PrefWnd.isNotyUsageTimeline(context));
            }
        } else {
            final MenuItem menuItem = menu.findItem(R.id.action_timestamp_show_record);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        Context context;

        // Returns true for each handled id, and false for unknown ids or when no activity is
        // attached.
        switch (item.getItemId()) {
            case R.id.action_ignore_this: {
                final String packageName = getPackageName();
                if (packageName != null) {
                    context = requireContext();
                    UsageIgnoredApps.ignore(context, packageName);
                }
                break;
            }

            case R.id.action_not_ignore: {
                final String packageName = getPackageName();
                if (packageName != null) {
                    context = requireContext();
                    UsageIgnoredApps.unignore(context, packageName);
                }
                break;
            }

            case R.id.action_overuse_timeline: {
                final WeakReference<AppTimelineFragment> ref = new WeakReference<>(this);
                final Context ctx = requireContext();
                UsageDao.runAfterUnlock(ctx, new OveruseDialogTask(new WeakReference<Fragment>(this)));
                break;
            }

            case R.id.action_app_timestamp_show_record: {
                // The new state is the inverse of the current check mark, because the item is not
                // toggled on its own; the other two flags come from the current arguments.
                final boolean checked = !item.isChecked();

                activity = getActivityOrNull();
                if (activity == null) {
                    break;
                }
                PrefWnd.setAppUsageEnabled(activity, checked);
                updateMenuPrefs(activity, checked, isShowScroll(), isNotify());
                break;
            }

            case R.id.action_noty_timestamp_show_record: {
                final boolean checked = !item.isChecked();

                activity = getActivityOrNull();
                if (activity == null) {
                    break;
                }
                PrefWnd.setNotyUsageEnabled(activity, checked);
                updateMenuPrefs(activity, isShowUserApps(), isShowScroll(), checked);
                break;
            }

            case R.id.action_scr_timestamp_show_record: {
                final boolean checked = !item.isChecked();

                activity = getActivityOrNull();
                if (activity == null) {
                    break;
                }
                PrefWnd.setScrUsageEnabled(activity, checked);
                updateMenuPrefs(activity, isShowUserApps(), checked, isNotify());
                break;
            }

            case R.id.action_reload: {
                restartLoaderIfStarted();
                break;
            }

            default:
                return false;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose tag is a RowHolder with a non-null itemKey open AppOpts2Wnd; the last
        // argument is true when itemKind equals 200.
        final Object tag = view.getTag();
        if (!(tag instanceof CursorListAdapter.RowHolder)) {
            return;
        }
        final CursorListAdapter.RowHolder row = (CursorListAdapter.RowHolder) tag;
        if (row.itemKey != null) {
            AppOpts2Wnd.start(getActivity(), row.itemKey, row.itemExtra, row.iconView,
                    row.itemKind == 200);
        }
    }

    public final void updateMenuPrefs(FragmentActivity activity,
                                      boolean showApps, boolean showScreens, boolean showNotys) {
        // At least one kind of record always stays on. Turning off the last one forces the app
        // usage preference back on and showApps to true.
        if (!showApps && !showScreens && !showNotys) {
            PrefWnd.setAppUsageEnabled(activity, showApps = true);
        }

        // Redraws the menu, so onPrepareOptionsMenu sets the check marks again from the
        // preferences.
        activity.invalidateOptionsMenu();

        /* save to state */
        if (getArguments() != null) {
            getArguments().putBoolean(KEY_SHOW_USER_APPS, showApps);
            getArguments().putBoolean(KEY_SHOW_SCROLL, showScreens);
            getArguments().putBoolean(KEY_NOTIFY, showNotys);
            restartLoaderIfStarted();
        }
    }

    public final FragmentActivity getActivityOrNull() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity;
    }

    @Override
    public void onTimeSet(String tag, int year, int month, int day) {
        // Only the highlight dialog's tag is handled; other tags are ignored.
        if ("tag_highlight_overuse_time_dlg".equals(tag)) {
            final Context context = requireContext();
            // The threshold is stored as year*60+month, and day is unused; for example, 1 and 30
            // give 90.
            PrefWnd.setHighUsageThreshold(context, year * 60 + month);
            updateHighlightTime();
            gridView.invalidateViews();
        }
    }

    /**
     * Rows at or above the stored usage threshold are highlighted (the adapter reads it when it
     * binds a row), so the shown rows are bound again.
     */
    public final void updateHighlightTime() {
        // gridView is null until the view exists, so an early call does nothing.
        if (gridView != null) {
            gridView.invalidateViews();
        }
    }

    @Override
    public void onTimeChanged(String tag, int year, int month, int day) {
    }
}
