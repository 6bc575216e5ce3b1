/*
 * Base fragment for one page of an app list: it shows apps from the shared AppListStore in a
 * GridView, lets the user check or mark apps, and sends the chosen packages one by one to the
 * uninstall, app info or market screen, resuming the queue in onActivityResult. List modes that
 * need extra data run one of four loaders (ids 101 to 104); each loader's callback sets its loaded
 * flag and calls updateList, which takes rows from the subclass's loadAppList and records the
 * store version. setListMode compares that flag and version to decide whether to reload. onAttach,
 * onCreate and onActivityCreated must run first, since they set host, the receiver, the adapter
 * and the touch helpers.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.util.blBaseAnalytics;
import com.lorsaza.gphone.uninstaller.AppList.AppObj;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.rp.TestGmailWnd;
import com.lorsaza.gphone.uninstaller.srvc.PkgInitSrvc;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses supply the page type, the adapter and the rows for a list mode and sort direction;
 * loader coordination, selection and the package queue live here. The hosting activity must
 * implement AppListHost, which onAttach casts to, and BaseFragment2.OnSelectionCallback, which is
 * cast to whenever the selection state is reported.
 */
abstract public class AppListFragment5 extends LifecycleBase implements
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        ResolutionDialog.OnSettingChangedListener, AppListAdapter3.ItemListener, View.OnTouchListener,
        BaseWndFragment.Callbacks {
    /**
     * Prefix for the bundle keys below, so they carry this class's simple name.
     */
    public static final String TAG = AppListFragment5.class.getSimpleName();

    /**
     * FORCE_RELOAD_KEY goes into loader arguments; the other keys name entries in the saved
     * instance state written by onSaveInstanceState and read back in onActivityCreated.
     */
    public static final String FORCE_RELOAD_KEY = TAG + ".st";
    public static final String QUEUE_KEY = TAG + ".tbha";
    public static final String UNINSTALL_KEY = TAG + ".ha";
    public static final String APP_COUNT_FLAG_KEY = TAG + ".ait";
    public static final String TIMESTAMP_FLAG_KEY = TAG + ".aut";
    public static final String PKG_SIZE_FLAG_KEY = TAG + ".ps";
    public static final String RELOAD_FLAG_KEY = TAG + ".ant";

    /**
     * Start time passed to the usage loader; 0, as set in onActivityCreated, makes
     * startTimestampLoader use the current time instead.
     */
    public long timestamp;
    public boolean timestampLoaded;
    /**
     * Swipe-to-dismiss touch handler for the grid; it is paused while the action mode is shown and
     * fed every touch by onTouch.
     */
    public SwipeDismissTouchListener selector;
    public AppListAdapter3 adapter;
    /**
     * Holds the column setting (PrefWnd.getColW), not a list order: applyGridLayout turns it into
     * a column mode, and pinch zoom and SortOrderDialog change it.
     */
    public int sortMode;
    public AppListHost host;
    public PkgSizeLoaderCallbacks pkgSizeCallbacks;
    /**
     * Set by the update receiver when a reload is asked for while the page is not visible; onBegin
     * then runs startLoading and startLoading clears it.
     */
    public boolean reloadPending;
    /**
     * Usage duration setting last applied; when the stored setting differs, timestampLoaded is
     * cleared so usage data is loaded again for the new period.
     */
    public int cachedPref;
    /**
     * Loader callbacks are created on first use and then reused for every later initLoader call
     * with the same id.
     */
    public AppCountLoaderCallbacks appCountCallbacks;
    public boolean reverseSort;
    public ScaleTouchDetector zoomDetector;
    /**
     * Store version the adapter's rows were built from. setListMode and onBegin compare it with
     * store.version; onActivityCreated sets Long.MIN_VALUE and startLoading sets 0 so the list
     * counts as stale.
     */
    public long listVersion;
    /**
     * Packages still waiting to be sent to a screen; processNextPackage takes them from the front,
     * one per round trip through onActivityResult.
     */
    public ArrayList<String> queuedPackages;
    public SearchViewController searchMenu;
    public boolean reloadLoaded;
    /**
     * Packages already sent to a screen in the current batch; showSelectionCount uses them to
     * refresh the store and then clears both lists.
     */
    public ArrayList<String> uninstallingPackages;
    public BroadcastReceiver updateReceiver;
    /**
     * The four loaded flags (cnLoaded, timestampLoaded, pkgSizeLoaded, reloadLoaded) each say
     * whether the data for one group of list modes is ready; loader callbacks set them and
     * onLoaderReset clears them.
     */
    public boolean cnLoaded;
    public ReloadLoaderCallbacks reloadCallbacks;
    public boolean pkgSizeLoaded;
    public TimestampLoaderCallbacks timestampCallbacks;
    /**
     * Current list mode number. Modes 1 and 2 use the app count loader, 4 and 5 the usage loader,
     * 6 to 9 the package size loader and 10 the reload loader; modes 3, 4 and 5 need usage access.
     */
    public int listMode = 0;
    /** The page type (getListType), read by the update receiver. */
    public int listType;

    /**
     * Callbacks for the multi-select action mode started through adapter.selection. themeRes keeps
     * the value returned by applyTheme when the mode opens so the status bar colour can be set
     * from it when the mode closes.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        public int themeRes = 0;

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            themeRes = BaseAdActivity.applyTheme(getActivity());
            // While the mode is shown, pull-to-refresh is disabled and swipes are paused;
            // onDestroyActionMode undoes both and reports the mode's end to the activity.
            setRefreshing(AppListFragment5.this, false);
            selector.paused = true;
            notifySelectionMode(AppListFragment5.this, false);
            updateActionTitle(actionMode);
            actionMode.getMenuInflater().inflate(2131558404, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each action that needs checked apps shows a banner when none are checked. The number
            // passed to beginUninstall picks the screen in processNextPackage: 1 uninstall, 2 app
            // info, 3 market page.
            switch (item.getItemId()) {
            case 2131296635: {
                // open the app info page of each checked app
                if (adapter.getCheckedCount() > 0) {
                    // The queue only starts from inside the Runnable handed to
                    // UsageDao.runAfterUnlock, so when it runs depends on that call.
                    UsageDao.runAfterUnlock(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            beginUninstall(AppListFragment5.this, 2, false);
                        }
                    });
                    break;
                }
                ColoredBanner.show(1, requireContext(), 2131821058);
                break;
            }
            case 2131296688:
                // Selecting or clearing all changes the checked count, so the title is refreshed
                // right after.
                adapter.selection.selectAll();
                updateActionMode();
                break;
            case 2131296690: {
                // share the checked apps as package names and labels
                if (adapter.getCheckedCount() > 0) {
                    ArrayList<String> sharedPackages = null;

                    // Names are read only while adapter.hasSelection() is true; otherwise
                    // sharedPackages stays null and nothing is shared even though items are
                    // checked.
                    if (adapter.hasSelection()) {
                        sharedPackages = adapter.getSelectedPackageNames(false);
                    }

                    if (sharedPackages != null) {
                        ArrayList<String> sharedLabels = new ArrayList<>(sharedPackages.size());
                        AppListStore store = AppListStore.getInstance();
                        for (String packageName : sharedPackages) {
                            AppObj app = store.getApp(packageName);
                            // An app no longer in the store gets an empty label, so both lists
                            // keep the same length and the label at index i belongs to the package
                            // at index i.
                            sharedLabels.add(app == null ? "" : app.label);
                        }
                        // Share payload: index 0 holds package names, index 1 the matching labels.
                        ArrayList<ArrayList<String>> shareData = new ArrayList<>(2);
                        shareData.add(sharedPackages);
                        shareData.add(sharedLabels);
                        AppUtils.shareApps(AppListFragment5.this, shareData);
                    }
                    break;
                }
                ColoredBanner.show(1, requireContext(), 2131821058);
                break;
            }
            case 2131296696: {
                // uninstall the checked apps
                if (adapter.getCheckedCount() > 0) {
                    UsageDao.runAfterUnlock(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            // confirmed is false, so beginUninstall may show RootConfirmDialog
                            // first and stop; the analytics event below is sent either way.
                            beginUninstall(AppListFragment5.this, 1, false);
                            blBaseAnalytics mAnalytics = ScreenAnalytics.getInstance();
                            FragmentActivity activity = getActivity();
                            Long value = 0L;
                            mAnalytics.isReady();
                            AnalyticsEvents.trackEvent(activity, "func", "press", "Uninstall/ActionMode", value);
                        }
                    });
                    break;
                }
                ColoredBanner.show(1, requireContext(), 2131821058);
                break;
            }
            case 2131296697:
                adapter.selection.clearSelection(false);
                updateActionMode();
                break;
            case 2131296702: {
                // open the market page of each checked app
                if (adapter.getCheckedCount() > 0) {
                    // Unlike uninstall and app info, opening market pages starts the queue
                    // directly without runAfterUnlock.
                    beginUninstall(AppListFragment5.this, 3, false);
                    break;
                }
                ColoredBanner.show(1, requireContext(), 2131821058);
                break;
            }
            default:
                // Returning false leaves unknown items for other handlers; every handled case
                // falls through to return true.
                return false;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The selection is cleared only while the helper still holds a mode; setting
            // actionMode to null makes later updateActionMode calls do nothing.
            MultiSelectHelper selectionHelper = adapter.selection;
            if (selectionHelper.actionMode != null) {
                selectionHelper.clearSelection(false);
                selectionHelper.actionMode = null;
            }

            if (refreshLayout != null) {
                refreshLayout.setEnabled(true);
            }
            selector.paused = false;
            notifySelectionMode(AppListFragment5.this, true);
            // Restores the status bar with the value saved in onCreateActionMode.
            BarUtils.setStatusBarColor(getActivity(), themeRes);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The action menu is never changed after it is first inflated.
            return false;
        }
    };

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
        // ignore clicks while items are marked
        if (adapter.getSelectedCount() > 0) {
            return;
        }

        // The holder is taken from the clicked row view only to reach its icon, which AppOpts2Wnd
        // receives.
        final AppListAdapter3.ItemHolder viewHolder = adapter.createHolder(view);
        if (adapter.hasSelection()) {
            adapter.selection.toggleItem(position);
            updateActionMode();
        } else {
            final ImageView iconView = viewHolder.icon;
            final AppObj app = adapter.getItem(position);
            // getItem can return null for a position without an app; then nothing opens.
            if (app != null) {
                AppOpts2Wnd.start(getActivity(), app.packageName, app.label, iconView,
                        false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent,
            final View view, final int position, final long id) {
        // The result tells the grid whether the long click was consumed; it is false whenever
        // toggleItemSelection refuses.
        return toggleItemSelection(position);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Pinch zoom sees events only when nothing is checked or marked, so the column count
        // cannot change during a selection.
        if (!adapter.hasSelection() && adapter.getSelectedCount() == 0) {
            zoomDetector.onTouchEvent(event);
        }

        // swallow the touch while swiping or zooming
        if (selector.onTouch(v, event)) {
            return true;
        }
        if (zoomDetector.isInProgress()) {
            return true;
        }

        return false;
    }

    public final void updateActionMode() {
        ActionMode actionMode = adapter.selection.actionMode;
        if (actionMode != null) {
            updateActionTitle(actionMode);
        }
    }

    @Override
    public void onDetach() {
        // With host null, setCount and setSelectionActive do nothing after the fragment leaves its
        // activity.
        host = null;

        super.onDetach();
    }

    @Override
    public void onPause() {
        AppListAdapter3 adapter = this.adapter;
        // Pairs with the registration in onResume: the usage observer and icon loading are active
        // only while the fragment is resumed.
        AppContext2.getContext().getContentResolver().unregisterContentObserver(adapter.contentObserver);
        adapter.iconLoader.setPaused(true);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; nulling the field keeps a second onDestroy from
        // unregistering twice.
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Ends a batch once the queue is empty, with the code of the last screen used. It closes the
     * action mode or clears marked positions, then, except for code 3, asks the store to refresh
     * the packages sent. When no package was sent or the refresh returns 0 and the code is not 3,
     * the app count and size flags are cleared and the current mode is set up again. Example:
     * after uninstalling two apps with code 1 and a refresh result of 0, the list reloads; after
     * market pages nothing reloads.
     */
    public final void showSelectionCount(final int resultCode) {
        if (adapter.hasSelection()) {
            adapter.selection.actionMode.finish();
        } else {
            AppListAdapter3 adapter = this.adapter;
            adapter.selectedPositions.clear();
            adapter.notifyDataSetChanged();
        }

        int count;
        Activity activity;
        if ((uninstallingPackages == null ? 0 : uninstallingPackages.size()) > 0
                && resultCode != 3 && (activity = getActivity()) != null) {
            count = AppListStore.getInstance().refreshPackages(activity.getPackageManager(),
                    uninstallingPackages, true);
        } else {
            count = 0;
        }
        // A count of 0 shows the options menu again and tells the activity the selection is over.
        setSelectionActive(0);

        if (count == 0 && resultCode != 3) {
            cnLoaded = false;
            pkgSizeLoaded = false;
            setListMode(listMode, false);
        }

        // Both lists are dropped so the next batch starts from scratch.
        queuedPackages = null;
        uninstallingPackages = null;
    }

    /**
     * A count of 0 shows the fragment's menu, if its page is the one shown, and reports true to
     * the activity, which must implement BaseFragment2.OnSelectionCallback.
     */
    public final void setSelectionActive(final int count) {
        // Nothing is reported, not even to the activity, while host is null, that is before
        // onAttach or after onDetach.
        if (host != null) {
            host.setSelectionActive(count);
            // The menu is shown only when nothing is marked and this page is the one the user
            // sees.
            setMenuVisibility(count == 0 && getUserVisibleHint());

            boolean active = count == 0;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((BaseFragment2.OnSelectionCallback) activity).onSelectionChanged(active);
            }
        }
    }

    /**
     * Refuses (returns false) while positions are marked, while adapter.hasSelection() is true, or
     * while a search filter narrows the list; otherwise it toggles the position through the
     * selection helper and returns true.
     */
    public final boolean toggleItemSelection(int position) {
        if (adapter.getSelectedCount() > 0) {
            return false;
        }
        if (adapter.hasSelection()) {
            return false;
        }
        if (adapter.isFiltered()) {
            return false;
        }

        adapter.selection.toggleItem(position);
        updateActionMode();
        return true;
    }

    /**
     * Starts a full reload. It does nothing when the fragment is not added or has no context, and
     * it refuses with a notification while any of the four loaders still exists, since loader
     * callbacks destroy their loader when done.
     */
    public final void startLoading() {
        if (!isAdded()) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        final boolean running = loaderManager.getLoader(103) != null
                || loaderManager.getLoader(101) != null
                || loaderManager.getLoader(102) != null
                || loaderManager.getLoader(104) != null;
        if (running) {
            CommonUtils.postNotification(context, "Refresh: loaders is running, ignored!");
            return;
        }

        // Clearing all four flags makes the next setListMode call treat every mode's data as
        // stale, and a listVersion differing from store.version makes onBegin rebuild the list.
        reloadPending = false;
        listVersion = 0L;

        cnLoaded = false;
        timestampLoaded = false;
        pkgSizeLoaded = false;
        reloadLoaded = false;
        ((AppListHost) context).loadApps();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppListAdapter3 adapter = this.adapter;
        // Icon loading resumes and rows are redrawn before the usage observer is registered;
        // onPause reverses both.
        adapter.iconLoader.setPaused(false);
        adapter.notifyDataSetChanged();
        AppContext2.getContext().getContentResolver().registerContentObserver(UsageColumns.USAGE_URI,
                false, adapter.contentObserver);

        // usage based list modes need the usage access permission
        if (listMode == 4 || listMode == 5 || listMode == 3) {
            if (!PrefWnd.isAppUsageV2(getActivity())) {
                listMode = 0;
                setListMode(0, true);
            } else {
                int usagePref = PrefWnd.getAppListUsageDuration(getActivity());
                if (cachedPref != usagePref) {
                    cachedPref = usagePref;
                    timestampLoaded = false;
                    setListMode(listMode, true);
                }
            }
        }
    }

    /**
     * Clears all four flags and shows the plain mode 0 list from the store at once. For any other
     * mode setListMode runs next; with the flags cleared it hides the list and starts that mode's
     * loader. Example: with listMode 6 the list appears in mode 0 and is then hidden while loader
     * 103 runs, until its callback rebuilds it in mode 6.
     */
    public final void resetAndLoad() {
        cnLoaded = false;
        timestampLoaded = false;
        pkgSizeLoaded = false;
        reloadLoaded = false;

        updateList(false, 0);

        if (listMode != 0) {
            setListMode(listMode, false);
        }
    }

    /**
     * Forwards the row count to the host only while attached.
     */
    public final void setCount(int count) {
        AppListHost host = this.host;
        if (host != null) {
            host.setCount(count);
        }
    }

    /**
     * Turns the column setting into a column mode for the adapter and grid; column mode 2 is
     * passed on as the header flag, and the icon size is chosen from the same column mode.
     */
    public final void applyGridLayout() {
        int columnMode = PrefWnd.toColumnMode(sortMode);
        adapter.viewMode = columnMode;
        boolean showHeader = columnMode == 2;

        // Makes sure gridView exists before its columns are set up.
        ensureListView();

        AppUtils.setupGridColumns(gridView, showHeader,
                AppThemeUtils.getIconSizePx((Context) getActivity(), columnMode));
    }

    /**
     * Moves the first queued package into uninstallingPackages and opens the screen for the code,
     * with request codes 100, 101 and 102 that onActivityResult maps back. Returns false and drops
     * the queue when it is missing or empty. Example: queue [a, b] with code 1 opens uninstall for
     * a; the result opens it for b; the next result finds the queue empty and returns false, so
     * showSelectionCount(1) runs. A code other than 1 to 3 still moves the package and returns
     * true without opening a screen.
     */
    public final boolean processNextPackage(int resultCode) {
        if (queuedPackages == null) {
            return false;
        }
        if (queuedPackages.isEmpty()) {
            queuedPackages = null;
            return false;
        }

        String packageName = queuedPackages.remove(0);
        if (uninstallingPackages == null) {
            uninstallingPackages = new ArrayList<>();
        }
        uninstallingPackages.add(packageName);

        switch (resultCode) {
        case 1:
            CommonUtils.startUninstallActivity(this, packageName, 100);
            break;
        case 2:
            AppUtils.openAppInfo(this, packageName, 101);
            break;
        case 3:
            AppUtils.openMarketPage(this, packageName, 102);
            break;
        }
        return true;
    }

    @Override
    public void onItemClick2(int position) {
        SwipeDismissTouchListener touchListener = selector;
        AbsListView listView = touchListener.listView;
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (listView.getPositionForView(child) == position) {
                touchListener.animateDismiss(position, true, child.findViewById(touchListener.frontViewId),
                        child.findViewById(touchListener.alphaViewId),
                        child.findViewById(touchListener.backViewId));
                break;
            }
        }
    }

    /**
     * Enables or disables pull-to-refresh; it does nothing until the refresh layout exists.
     */
    static public void setRefreshing(AppListFragment5 self, boolean refreshing) {
        if (self.refreshLayout != null) {
            self.refreshLayout.setEnabled(refreshing);
        }
    }

    @Override
    public void onRefresh() {
        startLoading();
    }

    /**
     * lifecycleHelper.markStarted runs before the isAdded check, so it is called even for a detached
     * fragment.
     */
    @Override
    public void onBegin() {
        // The detached case is handled after markStarted; the rest reads the current settings and
        // brings the page in line with them.
        lifecycleHelper.markStarted();
        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();
        AppListStore store = AppListStore.getInstance();
        final int colMode = PrefWnd.getColW(activity);
        int newMode = PrefWnd.getSortV3(activity);
        boolean newReverseSort = PrefWnd.isAlRvsSort(activity);
        int newCachedPref = PrefWnd.getAppListUsageDuration(activity);

        // A changed column setting is applied right away, even when a list reload follows below.
        if (colMode != sortMode) {
            sortMode = colMode;
            applyGridLayout();
        }

        // the app list has changed since it was shown
        if (listVersion != store.version && store.isLoaded()) {
            sortMode = colMode;
            listMode = newMode;
            reverseSort = newReverseSort;
            cachedPref = newCachedPref;

            if (reloadPending) {
                startLoading();
            } else {
                resetAndLoad();
            }

            return;
        }

        // list mode is changed
        if (newMode != listMode || newReverseSort != reverseSort || newCachedPref != cachedPref) {
            listMode = newMode;
            reverseSort = newReverseSort;
            if (newCachedPref != cachedPref) {
                cachedPref = newCachedPref;
                timestampLoaded = false;
            }

            setListMode(listMode, true);
        }

        // Runs a reload that the update receiver deferred while the page was not visible.
        if (reloadPending) {
            startLoading();
        }

        setCount(adapter.getCount());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The queue lists are saved only when non-empty; onActivityCreated then reads null for
        // them. listVersion is not saved, because onActivityCreated resets it to Long.MIN_VALUE.
        if (uninstallingPackages != null && !uninstallingPackages.isEmpty()) {
            outState.putStringArrayList(UNINSTALL_KEY, uninstallingPackages);
        }
        if (queuedPackages != null && !queuedPackages.isEmpty()) {
            outState.putStringArrayList(QUEUE_KEY, queuedPackages);
        }

        outState.putBoolean(APP_COUNT_FLAG_KEY, cnLoaded);
        outState.putBoolean(TIMESTAMP_FLAG_KEY, timestampLoaded);
        outState.putBoolean(PKG_SIZE_FLAG_KEY, pkgSizeLoaded);
        outState.putBoolean(RELOAD_FLAG_KEY, reloadLoaded);
        AppListAdapter3 adapter = this.adapter;
        adapter.selection.onSaveInstanceState(outState);

        // Marked positions are copied into an int array under the adapter's key and restored in
        // onActivityCreated.
        final int selNum = adapter.selectedPositions.size();
        if (selNum > 0) {
            int[] positions = new int[selNum];
            int i = 0;
            for (Integer pos : adapter.selectedPositions) {
                positions[i] = pos;
                i++;
            }
            outState.putIntArray(AppListAdapter3.stateKey, positions);
        }
    }

    // app count loader
    public final boolean setListMode(boolean active, final boolean forceReload) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Loader<Object> appCountLoader = loaderManager.getLoader(101);
        if (!active && appCountLoader == null) {
            return false;
        }

        if (appCountCallbacks == null) {
            appCountCallbacks = new AppCountLoaderCallbacks();
        }

        Bundle args = new Bundle();
        args.putBoolean(FORCE_RELOAD_KEY, forceReload);
        loaderManager.initLoader(101, args, appCountCallbacks);

        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Each screen's return advances the queue with the same code; when processNextPackage
        // returns false the batch ends with showSelectionCount. The activity result code and data
        // are not read.
        if (requestCode == 100) {
            // returned from the uninstall screen
            if (!processNextPackage(1)) {
                showSelectionCount(1);
            }
        } else if (requestCode == 101) {
            // returned from the app info screen
            if (!processNextPackage(2)) {
                showSelectionCount(2);
            }
        } else if (requestCode == 102 && !processNextPackage(3)) {
            // returned from the market page
            showSelectionCount(3);
        }
    }

    @Override
    public void setSortMode(int mode) {
        if (listMode == mode) {
            return;
        }
        Activity activity = getActivity();
        // usage based modes need the usage access permission
        if (mode != 4 && mode != 5 && mode != 3 || PrefWnd.isAppUsageV2(activity)) {
            PrefWnd.setSortV3(activity, mode);
            listMode = mode;
            setListMode(mode, true);
            return;
        }
        MessageDialogFragment.show(this, "no_usage_permission", activity.getString(2131820606),
                activity.getString(2131820605), activity.getString(2131820651),
                activity.getString(android.R.string.cancel));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // no options menu while items are marked
        if (adapter.getSelectedCount() > 0) {
            return;
        }
        inflater.inflate(2131558407, menu);

        final MenuItem menuSearch = menu.findItem(2131296685);
        // SearchCallback filters the list each time the query text changes.
        final SearchCallback listener = new SearchCallback(this);
        searchMenu = new SearchViewController(menu, menuSearch, listener);

        final SearchView lvSearch = searchMenu.searchView;
        if (lvSearch != null) {
            // A threshold of 0 lets suggestions appear before any text is typed.
            CommonUtils.setSearchThreshold(lvSearch, 0);
            lvSearch.setOnSuggestionListener(new SuggestionClickListener(this, lvSearch));
        }
    }

    public final void setListMode(final int tab, final boolean forceReload) {
        // The menu is rebuilt so onPrepareOptionsMenu can show or hide the usage items for the new
        // mode.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }

        AppListStore store = AppListStore.getInstance();
        // The data counts as current only when the chosen mode's loaded flag is set and the list
        // was built from the store version now held. Otherwise the mode's loader runs and the list
        // stays hidden until its callback calls updateList.
        boolean modeLoaded = tab == 4 || tab == 5 ? timestampLoaded
                : tab >= 6 && tab <= 9 ? pkgSizeLoaded : tab == 10 ? reloadLoaded : cnLoaded;
        // Example: tab 7 reads pkgSizeLoaded; if it is true and listVersion equals store.version,
        // the switch falls through to updateList, otherwise loader 103 starts and the method
        // returns early. Modes 0 and 3 read cnLoaded but have no case, so they always reach
        // updateList.
        boolean invalidData = !(modeLoaded && listVersion == store.version);

        switch (tab) {
        case 1:
        case 2:
            if (invalidData) {
                cnLoaded = false;
                // The list stays hidden from here until the loader's callback calls updateList,
                // which shows it again.
                setListShown(false, true);
                setListMode(true, forceReload);
                return;
            }
            break;
        case 4:
        case 5:
            if (invalidData) {
                timestampLoaded = false;
                setListShown(false, true);
                startTimestampLoader(true, forceReload);
                return;
            }
            break;
        case 6:
        case 7:
        case 8:
        case 9:
            if (invalidData) {
                pkgSizeLoaded = false;
                setListShown(false, true);
                setPkgSizeLoader(true, forceReload);
                return;
            }
            break;
        case 10:
            if (invalidData) {
                reloadLoaded = false;
                setListShown(false, true);

                // Mode 10 has no attach helper; the reload loader (id 104) is set up inline here.
                LoaderManager loaderManager = LoaderManager.getInstance(this);
                final boolean running = loaderManager.getLoader(104) != null;
                if (running || !running) {
                    if (reloadCallbacks == null) {
                        reloadCallbacks = new ReloadLoaderCallbacks();
                    }

                    Bundle args = new Bundle();
                    args.putBoolean(FORCE_RELOAD_KEY, forceReload);
                    loaderManager.initLoader(104, args, reloadCallbacks);
                }
                return;
            }
            break;
        }

        updateList(forceReload, tab);
    }

    /**
     * Attaches the usage loader (id 102) like the app count loader: with finished false it only
     * reconnects an existing loader. Its arguments carry the start time and the period from
     * cachedPref. Example: with timestamp 0 the loader gets the current time in milliseconds as
     * its start.
     */
    public final boolean startTimestampLoader(final boolean finished, final boolean forceReload) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Loader<Object> appUsageLoader = loaderManager.getLoader(102);
        if (!finished && appUsageLoader == null) {
            return false;
        }

        if (timestampCallbacks == null) {
            timestampCallbacks = new TimestampLoaderCallbacks();
        }

        Bundle args = new Bundle();
        args.putBoolean(FORCE_RELOAD_KEY, forceReload);
        long startTimestamp = timestamp;
        args.putLong(AppUsageLoader.KEY_START_TIME,
                startTimestamp == 0L ? System.currentTimeMillis() : startTimestamp);
        args.putInt(AppUsageLoader.KEY_PERIOD, cachedPref);
        loaderManager.initLoader(102, args, timestampCallbacks);

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The reverse-sort check mark is synced even while positions are marked and the rest of
        // the method is skipped.
        final MenuItem menuSysApps = menu.findItem(2131296684);
        if (menuSysApps != null) {
            menuSysApps.setChecked(reverseSort);
        }

        // no options menu while items are marked
        if (adapter.getSelectedCount() > 0) {
            return;
        }

        // Usage modes 4 and 5 reveal the period item and move the reload and usage info items into
        // the action bar when there is room.
        if (listMode == 4 || listMode == 5) {
            final MenuItem menuPeriod = menu.findItem(2131296646);
            if (menuPeriod != null) {
                menuPeriod.setVisible(true);
            }
            final MenuItem menuReload = menu.findItem(2131296678);
            if (menuReload != null) {
                menuReload.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            final MenuItem menuUsageInfo = menu.findItem(2131296656);
            if (menuUsageInfo != null) {
                menuUsageInfo.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Without an activity no item is handled; most items are refused with a banner while a
        // search filter narrows the list.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        boolean handled = true;

        switch (item.getItemId()) {
        case 2131296640:
            if (adapter.isFiltered()) {
                ColoredBanner.show(1, activity, 2131820836);
            } else {
                SortOrderDialog.show(this);
            }
            break;
        case 2131296646:
            if (adapter.isFiltered()) {
                ColoredBanner.show(1, activity, 2131820836);
            } else {
                ResolutionDialog.show(this);
            }
            break;
        case 2131296680:
            if (adapter.isFiltered()) {
                ColoredBanner.show(1, activity, 2131820836);
            } else {
                startLoading();
            }
            break;
        case 2131296684:
            // The compound assignment flips the field and stores the flipped value in one step,
            // then the current mode reloads with the new direction.
            PrefWnd.setAlRvsSort(activity, reverseSort ^= true);
            setListMode(listMode, true);
            break;
        case 2131296686:
            if (adapter.isFiltered()) {
                ColoredBanner.show(1, activity, 2131820836);
            } else {
                DisplayOptionsDialog.show(this);
            }
            break;
        case 2131296687:
            if (adapter.isFiltered()) {
                ColoredBanner.show(1, activity, 2131820836);
            } else {
                MultiSelectHelper selectionHelper = adapter.selection;
                // The action mode starts only when the selection helper is not already active.
                if (!selectionHelper.isActive()) {
                    selectionHelper.startActionMode();
                }
            }
            break;
        case 2131296692:
            if (adapter.isFiltered()) {
                ColoredBanner.show(1, activity, 2131820836);
            } else {
                DialogLauncher.show(this, listMode);
            }
            break;
        case 2131296693:
            TestGmailWnd.launch(activity);
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page type is read once here for the receiver, since it does not change for this
        // instance.
        listType = getListType();
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                boolean reload = false;
                // A progress broadcast matters only on pages of type 0, and only when its int
                // extra "s" is 3 (default 0); then the list reloads now if visible or is marked as
                // pending for onBegin.
                if (PkgInitSrvc.ACTION_PROGRESS.equals(action)) {
                    if (listType == 0) {
                        if (intent.getIntExtra("s", 0) != 3) {
                            return;
                        }
                        reload = true;
                    }
                } else if (AppListStore.ACTION_LIST_CHANGED.equals(action)) {
                    if (lifecycleHelper.visible) {
                        resetAndLoad();
                    }
                    stopRefreshing();
                }
                if (reload) {
                    if (lifecycleHelper.visible) {
                        startLoading();
                    } else {
                        reloadPending = true;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(PkgInitSrvc.ACTION_PROGRESS);
        filter.addAction(AppListStore.ACTION_LIST_CHANGED);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onIconTouch(int position) {
        if (adapter.hasSelection()) {
            adapter.selection.toggleItem(position);
            updateActionMode();
        } else {
            toggleItemSelection(position);
        }
    }

    @Override
    public int getMaxDepth(final int currentPage, final boolean reversed) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TapTargetHelper.DismissCallback)) {
            return 1;
        }
        final boolean stepFinished;
        switch (currentPage) {
        case 0:
            stepFinished = TapTargetHelper.show(activity, reversed, "app_list_stu",
                    findViewById(R.id.title),
                    getString(2131821341),
                    getString(2131821340),
                    Gravity.START | Gravity.CENTER_VERTICAL,
                    (TapTargetHelper.DismissCallback) activity);
            break;
        case 1:
            stepFinished = TapTargetHelper.show(activity, reversed, "app_list_app",
                    findViewById(R.id.icon),
                    getString(2131821333),
                    getString(2131821332),
                    (TapTargetHelper.DismissCallback) activity);
            break;
        default:
            return 1;
        }
        return stepFinished ? 3 : 2;
    }

    /**
     * Attaches the package size loader (id 103) like the other attach methods; with finished false
     * only an existing loader is reconnected.
     */
    public final boolean setPkgSizeLoader(final boolean finished, final boolean forceReload) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Loader<Object> pkgSizeLoader = loaderManager.getLoader(103);
        if (!finished && pkgSizeLoader == null) {
            return false;
        }

        if (pkgSizeCallbacks == null) {
            pkgSizeCallbacks = new PkgSizeLoaderCallbacks();
        }

        Bundle args = new Bundle();
        args.putBoolean(FORCE_RELOAD_KEY, forceReload);
        loaderManager.initLoader(103, args, pkgSizeCallbacks);

        return true;
    }

    /**
     * Each position is first mapped through getFilteredPosition and then added to or removed from
     * the marked set. Example: with positions {2, 5} and 2 already marked, 2 is unmarked and 5
     * marked. The grid is redrawn once after all toggles and the new marked count goes to the
     * host.
     */
    static public void toggleSelections(AppListFragment5 self, final int[] positions) {
        for (final int pos : positions) {
            AppListAdapter3 adapter = self.adapter;
            final int realPos = adapter.getFilteredPosition(pos);
            if (adapter.selectedPositions.contains(realPos)) {
                adapter.selectedPositions.remove(realPos);
            } else {
                adapter.selectedPositions.add(realPos);
            }
        }

        self.adapter.notifyDataSetChanged();
        self.setSelectionActive(self.adapter.getSelectedCount());
    }

    /**
     * The activity must implement BaseFragment2.OnSelectionCallback or the cast throws
     * ClassCastException; exited is true when the action mode ends and false when it starts.
     */
    static public void notifySelectionMode(AppListFragment5 self, boolean exited) {
        FragmentActivity activity = self.getActivity();
        if (activity != null) {
            ((BaseFragment2.OnSelectionCallback) activity).onSelectionChanged(exited);
        }
    }

    /**
     * Queues the checked or marked apps and starts handling the first one.
     *
     * @return false if nothing was queued
     */
    public static boolean beginUninstall(AppListFragment5 self, int resultCode, boolean confirmed) {
        ArrayList<String> selected;
        // While adapter.hasSelection() is true the adapter supplies the package names, told
        // whether the code is 1; otherwise the marked positions are used, skipping rows without an
        // app, so the list can be shorter than the marks or even empty.
        if (self.adapter.hasSelection()) {
            selected = self.adapter.getSelectedPackageNames(resultCode == 1);
        } else {
            AppListAdapter3 adapter = self.adapter;
            int size = adapter.selectedPositions.size();
            if (size <= 0) {
                selected = null;
            } else {
                selected = new ArrayList<>(size);
                for (Integer pos : adapter.selectedPositions) {
                    AppObj app = adapter.getItem(pos);
                    if (app == null) {
                        continue;
                    }
                    selected.add(app.packageName);
                }
            }
        }

        // a root uninstall asks for confirmation first
        if (selected == null || resultCode == 1 && !confirmed
                && RootConfirmDialog.show(self, selected.size(), null)) {
            return false;
        }
        self.queuedPackages = selected;
        self.processNextPackage(resultCode);
        return true;
    }

    /**
     * Title is checked count over row count, e.g. 3 checked of 40 rows gives "3/40";
     * Locale.ENGLISH keeps ASCII digits. "0" is shown when there is no adapter.
     */
    public final void updateActionTitle(final ActionMode mode) {
        AppListAdapter3 adapter = this.adapter;
        mode.setTitle(adapter != null
                ? String.format(Locale.ENGLISH, "%d/%d", adapter.getCheckedCount(), this.adapter.getCount())
                : "0");
    }

    /**
     * Rebuilds the adapter from the subclass's rows for the given mode and the current direction.
     */
    public final void updateList(final boolean forceReload, final int tab) {
        boolean reverseSort = this.reverseSort;
        AppListStore store = AppListStore.getInstance();
        ArrayList<AppObj> apps = loadAppList(store, tab, reverseSort);
        AppListAdapter3 adapter = this.adapter;
        adapter.apps = apps;
        adapter.listMode = tab;
        String prevLabel = null;
        if (apps != null && tab == 0) {
            // build the section index from the first letters of the labels
            adapter.sections = new SectionIndex();
            ArrayList<Integer> sectionPositions = new ArrayList<>();
            ArrayList<String> sectionLabels = new ArrayList<>();
            int pos = 0;
            for (AppObj appEntry : adapter.apps) {
                final String label = appEntry.label;
                String curLabel;
                if (TextUtils.isEmpty(label)) {
                    curLabel = "";
                } else {
                    curLabel = label.substring(0, 1).toUpperCase(Locale.getDefault());
                }
                if (prevLabel == null || !curLabel.equals(prevLabel)) {
                    sectionPositions.add(pos);
                    sectionLabels.add(curLabel);
                    prevLabel = curLabel;
                }
                pos++;
            }

            final int labels = sectionPositions.size();
            adapter.sections.positions = new int[labels];
            for (int i = 0; i < labels; i++) {
                adapter.sections.positions[i] = sectionPositions.get(i);
            }
            adapter.sections.titles = sectionLabels.toArray(new String[labels]);
        } else if (Build.VERSION.SDK_INT >= 19) {
            adapter.sections = null;
        } else {
            adapter.sections = new SectionIndex();
            adapter.sections.init(adapter.apps.size());
        }
        adapter.notifyDataSetChanged();

        // Recording the store version here is what marks the list as current for setListMode and
        // onBegin.
        listVersion = store.version;

        // The list is shown in both branches; the second argument is true only while the fragment
        // is added.
        if (isAdded()) {
            setListShown(true, true);
        } else {
            setListShown(true, false);
        }
        // A forced reload scrolls back to the first row.
        if (forceReload) {
            scrollToPosition(0);
        }
        if (lifecycleHelper.visible) {
            setCount(this.adapter.getCount());
        }
    }

    @Override
    public void onSettingChanged() {
        // Called by ResolutionDialog: the new usage duration is read, then a full reload runs.
        cachedPref = PrefWnd.getAppListUsageDuration(getContext());
        startLoading();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement AppListHost or the cast throws ClassCastException.
        host = (AppListHost) activity;
    }

    /**
     * Passes the query to the adapter's Filter, which on Android runs the filtering on a worker
     * thread and publishes the result on the UI thread; nothing happens before the view and
     * adapter exist.
     */
    static public void filterList(final AppListFragment5 self, final String query) {
        if (self.getView() != null) {
            AppListAdapter3 adapter = self.adapter;
            if (adapter != null) {
                adapter.filter.filter(query);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // All settings are read before the adapter exists so the first layout and loads use them.
        FragmentActivity activity = getActivity();
        listMode = PrefWnd.getSortV3(activity);
        reverseSort = PrefWnd.isAlRvsSort(activity);
        sortMode = PrefWnd.getColW(activity);
        cachedPref = PrefWnd.getAppListUsageDuration(activity);
        timestamp = 0L;

        ensureListView();
        GridView view = gridView;
        view.setPadding(getResources().getDimensionPixelSize(2131165581), 0,
                getResources().getDimensionPixelSize(2131165584), 0);
        view.setClipToPadding(true);
        view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        try {
            view.setFastScrollEnabled(true);
        } catch (Exception e) {
            // fast scroll is optional
        }
        // The grid sends clicks and long clicks here; its touch listener is this fragment, which
        // forwards events to the swipe and zoom helpers.
        view.setOnItemLongClickListener(this);
        view.setOnItemClickListener(this);
        view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // The field is set in the same statement because applyGridLayout, called next, writes
        // adapter.viewMode.
        setListAdapter(adapter = createAdapter((AppCompatActivity) getActivity(), actionModeCallback, this));

        applyGridLayout();

        ListAdapterHolder holder = new ListAdapterHolder(this);
        selector = new SwipeDismissTouchListener(view, holder);

        final GridColumnHelper listener2 = new GridColumnHelper(view);
        zoomDetector = new ScaleTouchDetector(getActivity(), listener2);
        view.setOnTouchListener(this);
        SelectorScrollListener scrollListener = new SelectorScrollListener(selector);
        // The swipe listener also sees scroll events, through the wrapper.
        view.setOnScrollListener(new ScrollListenerWrapper(scrollListener));
        if (lifecycleHelper.visible) {
            setCount(0);
        }

        // Long.MIN_VALUE marks the list as not built from any store version, so the first
        // setListMode call loads data.
        listVersion = Long.MIN_VALUE;

        cnLoaded = false;
        timestampLoaded = false;
        pkgSizeLoaded = false;
        reloadLoaded = false;
        // Restores the package queue, the loaded flags, the marked positions and the action mode
        // state, then refreshes the title and tells the host about marked items.
        if (savedState != null) {
            uninstallingPackages = savedState
                    .getStringArrayList(UNINSTALL_KEY);
            queuedPackages = savedState.getStringArrayList(QUEUE_KEY);

            cnLoaded = savedState
                    .getBoolean(APP_COUNT_FLAG_KEY, cnLoaded);
            timestampLoaded = savedState
                    .getBoolean(TIMESTAMP_FLAG_KEY, timestampLoaded);
            pkgSizeLoaded = savedState
                    .getBoolean(PKG_SIZE_FLAG_KEY, pkgSizeLoaded);
            reloadLoaded = savedState
                    .getBoolean(RELOAD_FLAG_KEY, reloadLoaded);
            AppListAdapter3 adapter = this.adapter;
            {
                int[] restPositions = savedState
                        .getIntArray(AppListAdapter3.stateKey);
                if (restPositions != null) {
                    adapter.selectedPositions.clear();
                    for (final int pos : restPositions) {
                        adapter.selectedPositions.add(pos);
                    }
                }

                adapter.selection.onRestoreInstanceState(savedState);
            }

            if (this.adapter.getCheckedCount() != 0) {
                updateActionMode();
            }
            final int selectedCount = this.adapter.getSelectedCount();
            if (selectedCount != 0) {
                setSelectionActive(selectedCount);
            }
        }

        setEmptyText(getResources().getText(2131821070));
        // The list stays hidden until updateList shows it.
        setListShown(false, true);

        // With false, only loaders that already exist, such as ones kept by LoaderManager across a
        // configuration change, are reconnected to this instance's callbacks; nothing new starts.
        // The reload loader (id 104) is not reconnected here.
        startTimestampLoader(false, false);
        setListMode(false, false);
        setPkgSizeLoader(false, false);

        setHasOptionsMenu(true);
    }

    /**
     * Page type read once in onCreate; type 0 makes progress broadcasts trigger reloads.
     */
    public abstract int getListType();

    /**
     * Receives the activity, the action mode callback for multi-select and this fragment as item
     * listener; onActivityCreated calls it once.
     */
    abstract public AppListAdapter3 createAdapter(final AppCompatActivity actionMode,
                                      final ActionMode.Callback actionModeCallback,
                                      final AppListAdapter3.ItemListener itemListener);

    /**
     * Called by updateList with the mode to show and the sort direction; a null result skips the
     * section index.
     */
    public abstract ArrayList<AppObj> loadAppList(AppListStore store, int listMode, boolean reverseSort);

    /**
     * Confirmation dialog for root uninstalls. The count in CODE_KEY appears in the message; a
     * null package name means a batch, which confirming restarts through beginUninstall with
     * confirmed true, while a package name starts a single uninstall with request code 0.
     */
    public static final class RootConfirmDialog extends AlertDialogFragment {
        public static final String CLASS_NAME = RootConfirmDialog.class
                .getSimpleName();
        public static final String CODE_KEY = CLASS_NAME + ".c";
        public static final String MESSAGE_KEY = CLASS_NAME + ".p";
        public static final String FRAGMENT_TAG = RootConfirmDialog.class
                .getSimpleName();

        /**
         * Returns true only when the dialog is added: the root uninstaller setting is on,
         * "root_confirm" is true (default true), no dialog with this tag is showing and the window
         * is valid.
         */
        public static boolean show(Fragment frg, int code, String packageName) {
            FragmentActivity activity = frg.getActivity();
            if (PrefWnd.isRootUninstaller(activity)
                    && PrefWnd.PrefWndFragment.getPrefs().getBoolean("root_confirm", true)) {
                final FragmentManager fragmentManager = frg.getFragmentManager();
                if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) {
                    return false;
                }
                if (blBaseGgFrgWnd.IsWndInvalid(activity)) {
                    return false;
                }

                RootConfirmDialog f = new RootConfirmDialog();
                Bundle args = new Bundle();
                args.putInt(CODE_KEY, code);
                args.putString(MESSAGE_KEY, packageName);
                f.setArguments(args);
                f.setTargetFragment(frg, 0);
                ButtonColorDialogFragment.showDialogSafely(activity, f, fragmentManager, FRAGMENT_TAG);
                return true;
            }
            return false;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message is formatted with the count saved in the arguments.
            final String message = getString(2131821314,
                    new Object[]{getArguments().getInt(CODE_KEY)});
            final String okText = getString(2131820726);
            final String cancelText = getString(android.R.string.cancel);
            FragmentActivity activity = getActivity();
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setMessage(message);
            adb.setPositiveButton(okText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The target fragment can be gone after recreation; then confirming
                            // does nothing.
                            Fragment frg = getTargetFragment();
                            if (frg == null) {
                                return;
                            }
                            String packageName = getArguments().getString(MESSAGE_KEY);
                            if (packageName != null) {
                                CommonUtils.startUninstallActivity(frg, packageName, 0);
                            } else if (frg instanceof AppListFragment5) {
                                beginUninstall((AppListFragment5) frg, 1, true);
                            }
                            FragmentActivity activity = getActivity();
                            // Both buttons notify the activity only when it implements
                            // RootConfirmListener.
                            if (activity instanceof RootConfirmListener) {
                                ((RootConfirmListener) activity).onConfirm();
                            }
                        }
                    });
            adb.setNegativeButton(cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof RootConfirmListener) {
                                ((RootConfirmListener) activity).onCancel();
                            }
                        }
                    });
            return adb.create();
        }

        public interface RootConfirmListener {
            void onConfirm();

            void onCancel();
        }
    }

    /**
     * Lets the user pick which fields search matches: three check boxes mapped by index to the
     * three search settings, each saved on every click; the positive button only closes the
     * dialog.
     */
    public static final class DisplayOptionsDialog extends AlertDialogFragment {
        public static void show(Fragment frg) {
            final String fragmentTag = DisplayOptionsDialog.class
                    .getSimpleName();
            final FragmentManager fragmentManager = frg.getFragmentManager();
            // A dialog with this tag already showing is not shown twice.
            if (fragmentManager != null
                    && fragmentManager.findFragmentByTag(fragmentTag) != null) {
                return;
            }

            FragmentActivity activity = frg.getActivity();
            if (blBaseGgFrgWnd.IsWndInvalid(activity)) {
                return;
            }

            DisplayOptionsDialog f = new DisplayOptionsDialog();
            f.setTargetFragment(frg, 0);
            ButtonColorDialogFragment.showDialogSafely(activity, f, frg.getFragmentManager(), fragmentTag);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = requireContext();
            final String[] sortOptions = context.getResources()
                    .getStringArray(2130903079);
            // The first and third entries come from a string array and the middle one from a
            // single string.
            final CharSequence[] items = new CharSequence[] { sortOptions[0],
                    context.getString(2131821100),
                    sortOptions[2] };
            final boolean[] checkedItems = new boolean[] {
                    PrefWnd.isFindAppName(context),
                    PrefWnd.isFindPkgName(context),
                    PrefWnd.isFindAppLabel(context) };
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setTitle(2131821352);
            adb.setMultiChoiceItems(items, checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                            switch (which) {
                            case 0:
                                PrefWnd.setFindAppName(context, isChecked);
                                break;
                            case 1:
                                PrefWnd.setFindPkgName(context, isChecked);
                                break;
                            case 2:
                                PrefWnd.setFindAppLabel(context, isChecked);
                                break;
                            }
                        }
                    });
            adb.setPositiveButton(2131820664, null);
            return adb.create();
        }
    }

    /**
     * Single-choice dialog for the column setting, preselected with the target's sortMode; the
     * target must be an AppListFragment5 because onCreateDialog casts it.
     */
    public static final class SortOrderDialog extends AlertDialogFragment {
        public static void show(Fragment frg) {
            final String fragmentTag = SortOrderDialog.class.getSimpleName();
            final FragmentManager fragmentManager = frg.getFragmentManager();
            if (fragmentManager != null
                    && fragmentManager.findFragmentByTag(fragmentTag) != null) {
                return;
            }

            FragmentActivity activity = frg.getActivity();
            if (blBaseGgFrgWnd.IsWndInvalid(activity)) {
                return;
            }

            SortOrderDialog f = new SortOrderDialog();
            f.setTargetFragment(frg, 0);
            ButtonColorDialogFragment.showDialogSafely(activity, f, frg.getFragmentManager(), fragmentTag);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            final AppListFragment5 self = (AppListFragment5) getTargetFragment();
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(2131820957);
            adb.setSingleChoiceItems(2130903045, self.sortMode,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is saved and the dialog closed before the target is
                            // updated; a missing target only misses the immediate relayout.
                            PrefWnd.setSortMode(getActivity(), which);
                            dismiss();

                            final AppListFragment5 self = (AppListFragment5) getTargetFragment();
                            if (self != null) {
                                self.sortMode = which;
                                self.applyGridLayout();
                            }
                        }
                    });

            return adb.create();
        }
    }

    /**
     * Connects pinch zoom to the column setting: the zoom level is sortMode, setting a level
     * relays the grid, and a changed level is saved to the settings.
     */
    public final class GridColumnHelper extends PinchZoomListener {

        public GridColumnHelper(AbsListView listView) {
            super(listView);
        }

        @Override
        public void onZoomLevelChanged(int zoomLevel) {
            PrefWnd.setSortMode(getActivity(), zoomLevel);
        }

        @Override
        public int getZoomLevel() {
            return sortMode;
        }

        @Override
        public void setZoomLevel(int zoomLevel) {
            sortMode = zoomLevel;
            applyGridLayout();
        }
    }

    /**
     * Callbacks for the reload loader (id 104). All four callback classes follow the same pattern:
     * set the loaded flag, destroy the loader, read the force flag, rebuild the list and stop the
     * refresh indicator.
     */
    public final class ReloadLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Object> {

        @Override
        public void onLoadFinished(final Loader<Object> loader,
                final Object data) {
            reloadLoaded = true;
            // Destroying the finished loader lets startLoading proceed and makes the next
            // initLoader create a new loader with fresh arguments.
            LoaderManager.getInstance(AppListFragment5.this).destroyLoader(loader.getId());

            // a forced reload applies only once
            boolean forceReload = false;
            // The force flag is cleared in the loader's own arguments, so a redelivery of the same
            // result does not scroll back to the top again.
            Bundle args = ((BaseAsyncLoader) loader).args;
            if (args != null) {
                forceReload = args.getBoolean(FORCE_RELOAD_KEY, false);
                if (forceReload) {
                    args.putBoolean(FORCE_RELOAD_KEY, false);
                }
            }
            // The list is rebuilt for the mode current now, which may differ from the mode that
            // started the loader.
            updateList(forceReload, listMode);

            stopRefreshing();
        }

        @Override
        public Loader<Object> onCreateLoader(final int id, Bundle args) {
            return new AppLogLoader(getActivity(), args);
        }

        @Override
        public void onLoaderReset(final Loader<Object> loader) {
            reloadLoaded = false;
        }
    }

    public final class PkgSizeLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Object> {

        @Override
        public void onLoadFinished(final Loader<Object> loader,
                final Object data) {
            pkgSizeLoaded = true;
            LoaderManager.getInstance(AppListFragment5.this).destroyLoader(loader.getId());

            // a forced reload applies only once
            boolean forceReload = false;
            Bundle args = ((BaseAsyncLoader) loader).args;
            if (args != null) {
                forceReload = args.getBoolean(FORCE_RELOAD_KEY, false);
                if (forceReload) {
                    args.putBoolean(FORCE_RELOAD_KEY, false);
                }
            }
            updateList(forceReload, listMode);

            stopRefreshing();
        }

        @Override
        public Loader<Object> onCreateLoader(final int id, final Bundle args) {
            // The loader gets the package names the adapter holds when it is created.
            return new ClearCacheTask(getActivity(), args, adapter.getAllPackageNames());
        }

        @Override
        public void onLoaderReset(final Loader<Object> loader) {
            // A reset posts a notification and marks the size data as not loaded.
            CommonUtils.postNotification(getActivity(), "calc pkg size: reset");
            pkgSizeLoaded = false;
        }
    }

    public final class TimestampLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Object> {

        @Override
        public void onLoadFinished(final Loader<Object> loader,
                final Object data) {
            timestampLoaded = true;
            LoaderManager.getInstance(AppListFragment5.this).destroyLoader(loader.getId());

            // a forced reload applies only once
            boolean forceReload = false;
            Bundle args = ((BaseAsyncLoader) loader).args;
            if (args != null) {
                forceReload = args.getBoolean(FORCE_RELOAD_KEY, false);
                if (forceReload) {
                    args.putBoolean(FORCE_RELOAD_KEY, false);
                }
            }
            updateList(forceReload, listMode);

            stopRefreshing();
        }

        @Override
        public Loader<Object> onCreateLoader(final int id, Bundle args) {
            // The loader receives the start time and period placed in its arguments by
            // startTimestampLoader.
            return new AppUsageLoader(getActivity(), args);
        }

        @Override
        public void onLoaderReset(final Loader<Object> loader) {
            timestampLoaded = false;
        }
    }

    public final class AppCountLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Object> {

        @Override
        public void onLoadFinished(final Loader<Object> loader,
                final Object data) {
            cnLoaded = true;
            LoaderManager.getInstance(AppListFragment5.this).destroyLoader(loader.getId());

            // a forced reload applies only once
            boolean forceReload = false;
            Bundle args = ((BaseAsyncLoader) loader).args;
            if (args != null) {
                forceReload = args.getBoolean(FORCE_RELOAD_KEY, false);
                if (forceReload) {
                    args.putBoolean(FORCE_RELOAD_KEY, false);
                }
            }
            updateList(forceReload, listMode);

            stopRefreshing();
        }

        @Override
        public Loader<Object> onCreateLoader(final int id, final Bundle args) {
            // Like the size loader, it gets the adapter's package names at creation.
            return new SetBundleTask(getActivity(), args, adapter.getAllPackageNames());
        }

        @Override
        public void onLoaderReset(final Loader<Object> loader) {
            cnLoaded = false;
        }
    }

    /**
     * Passes both scroll callbacks unchanged to the wrapped listener.
     */
    public static final class ScrollListenerWrapper implements
            AbsListView.OnScrollListener {
        public AbsListView.OnScrollListener delegate;

        public ScrollListenerWrapper(AbsListView.OnScrollListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The search view of the options menu: each change of the text filters the list.
     */
    public static final class SearchCallback implements OptionsMenuHandler {
        public final AppListFragment5 fragment;

        public SearchCallback(AppListFragment5 fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onMenuItemSelect(MenuItem item) {
            // The three menu item events are consumed without any action.
            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemAction(MenuItem item) {
            return true;
        }

        @Override
        public boolean onQueryAction(String query) {
            // Each query goes straight to filterList; the event counts as handled.
            filterList(fragment, query);
            return true;
        }
    }

    /**
     * Implemented by the hosting activity: loadApps is called by startLoading, setCount receives
     * the row count and setSelectionActive the marked count.
     */
    public interface AppListHost {
        void loadApps();

        void setCount(int appCount);

        void setSelectionActive(int appCount);
    }
}
