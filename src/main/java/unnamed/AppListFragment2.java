/*
 * Shows the provider rows with type=2 in a GridView, filtered by an optional search query and
 * ordered by a sort mode and a reverse flag that are both kept in preferences. startLoader packs
 * these values into a Bundle and starts or restarts loader 0. AppLoaderCallbacks builds the SQL
 * selection, swaps the resulting cursor into the adapter and reports the row count to the host's
 * CountListener. A long click or the select menu opens a multi-select action mode, from which the
 * checked apps can be shared, deleted through DeleteAppsTask after a confirm dialog, or opened one
 * by one through the pendingApps and doneApps queues. A pinch gesture or a choice dialog changes
 * columnMode, which updateLayoutMode turns into an icon mode and grid column settings.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Grid of user apps with search, sorting and multi-select actions.
 */
public class AppListFragment2 extends LifecycleBase implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, BaseWndFragment.Callbacks, ConfirmDialogFragment2.ConfirmListener, View.OnTouchListener {
    /**
     * Receives the adapter's row count: after each new cursor while the page is visible, on every
     * onBegin, and as 0 when the views are built while visible.
     */
    public static interface CountListener {
        void onCountChanged(int count);
    }

    /**
     * Single-choice dialog of column widths; the chosen index is written to preferences and
     * becomes the target fragment's columnMode.
     */
    public static class ChoiceDialogFragment extends AlertDialogFragment {
        public static void show(Fragment target) {
            // The tag lookup makes a second request a no-op while a dialog with this tag is
            // already attached.
            String tag = ChoiceDialogFragment.class.getSimpleName();
            FragmentManager fragmentManager = target.getFragmentManager();
            if (fragmentManager != null && fragmentManager.findFragmentByTag(tag) != null) {
                return;
            }

            FragmentActivity activity = target.getActivity();
            if (blBaseGgFrgWnd.IsWndInvalid(activity)) {
                return;
            }

            ChoiceDialogFragment dlgFrg = new ChoiceDialogFragment();
            // The target fragment is how onCreateDialog and the click handler reach the list
            // fragment, including after the dialog is re-created.
            dlgFrg.setTargetFragment(target, 0);
            ButtonColorDialogFragment.showDialogSafely(activity, dlgFrg, target.getFragmentManager(), tag);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            AppListFragment2 fragment = (AppListFragment2) getTargetFragment();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(R.string.lb_col_w);
            // The current columnMode is preselected, so the entries of the array and columnMode
            // share one numbering.
            builder.setSingleChoiceItems(R.array.coln, fragment.columnMode, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // User selected an item
                    PrefWnd.setColW(ChoiceDialogFragment.this.getActivity(), which);
                    // The dialog is dismissed before the target is touched; getTargetFragment can
                    // return null once it is detached, hence the null check.
                    dismissIfAttached();
                    AppListFragment2 target = (AppListFragment2) getTargetFragment();
                    if (target != null) {
                        target.columnMode = which;
                        // The new index takes effect at once: updateLayoutMode recomputes the icon
                        // mode and the grid columns from it.
                        target.updateLayoutMode();
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            return alertDialog;
        }
    }

    /**
     * Task fragment with no view that removes usage rows and cached icon files for a list of
     * package names, then shows a banner, removes itself and notifies the host activity.
     */
    public static class DeleteAppsTask extends TaskBase {
        public static interface DeleteCallback {
            void onDeleteFinished();
        }

        /**
         * The same tag serves as the duplicate check in show and as the lookup that removes the
         * fragment in onPostExecute.
         */
        public static final String TAG = DeleteAppsTask.class.getSimpleName();

        /**
         * Only the application context is kept for the background work, so the work itself holds
         * no reference to the activity.
         */
        public Context appContext;

        public static void show(FragmentActivity target, ArrayList<String> pkgs) {
            FragmentManager fragmentManager = target.getSupportFragmentManager();
            // While a delete task is still attached, a new request is dropped along with its
            // package list.
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return;
            }

            Fragment task = new DeleteAppsTask();
            Bundle args = new Bundle();
            args.putStringArrayList("pkg", pkgs);
            task.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(task, TAG);
            PermissionUtils.commitTransactionAllowingLoss(target, transaction);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            appContext = activity.getApplicationContext();
        }

        @Override
        public void onCancelled() {
            ColoredBanner.show(0, getActivity(), 2131820724);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Stays 0 when there is no context, no arguments, or a null or empty package list.
            Integer result = 0;
            if (appContext != null) {
                Bundle args = getArguments();
                if (args != null) {
                    ArrayList<String> pkgs = args.getStringArrayList("pkg");
                    if (pkgs != null && pkgs.size() != 0) {
                        // clean usage data
                        CommonUtils.postNotification(appContext, "del pkgs=" + pkgs.toString());
                        // A single bulk delete call with a null selection and the package names as
                        // selection arguments; for ["a","b","c"] the argument array has three
                        // entries, and delCount is whatever count the provider reports.
                        int delCount = BatchedContentOps.delete(appContext, PackageContract.BULK_DELETE_URI, null,
                                pkgs.toArray(new String[0]));

                        CommonUtils.postNotification(appContext, delCount + " pkgs deleted");

                        // clean icon
                        for (String pkg : pkgs) {
                            Context context = appContext;
                            if (!TextUtils.isEmpty(pkg)) {
                                File iconFile = IconRestorer.getIconFile(context, pkg);
                                // A notice is posted when the icon file does not exist, or when it
                                // exists but delete returns false; only an existing file that is
                                // removed stays silent.
                                if (iconFile.exists() ? !iconFile.delete() : true) {
                                    CommonUtils.postNotification(context, "del icon fail for " + pkg);
                                }
                            }
                        }
                        // The result is the provider's deleted-row count; icon failures do not
                        // change it.
                        result = delCount;
                    }
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            FragmentActivity activity = getActivity();

            ColoredBanner.show(0, activity, R.string.msg_op_ok);

            // dismiss me
            FragmentManager fragmentManager = getFragmentManager();
            // The task removes itself by its own tag, so show can add a new one afterwards.
            Fragment frg = fragmentManager.findFragmentByTag(getTag());
            if (frg != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(frg);
                PermissionUtils.commitTransactionAllowingLoss(activity, transaction);
            }

            // The host is told only if it implements DeleteCallback; otherwise the task ends after
            // the banner.
            if (activity instanceof DeleteCallback) {
                ((DeleteCallback) activity).onDeleteFinished();
            }
        }
    }

    /**
     * Builds the cursor query from the fragment's current searchQuery field and the sort values in
     * the args, then feeds the result to the adapter. The KEY_LOADER_QUERY entry in the args is
     * not read here.
     */
    public class AppLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        /**
         * Taken from the args when the loader is created and consumed by the first finished load,
         * which scrolls to the top.
         */
        public boolean resetOnLoad;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            boolean rvSort = false;
            // Without args the defaults are sort mode 1, not reversed, and no scroll reset.
            int sort = 1;

            resetOnLoad = false;
            if (args != null) {
                resetOnLoad = args.getBoolean(KEY_FORCE_RELOAD, false);
                sort = args.getInt(KEY_SORT_MODE, 1);
                rvSort = args.getBoolean(KEY_CHECKED, false);
            }

            final FragmentActivity activity = getActivity();
            final String searchQuery;
            if (AppListFragment2.this.searchQuery != null) {
                // Wrapping the text in % gives a substring LIKE match, so "cam" becomes "%cam%";
                // any % or _ typed by the user also acts as a wildcard.
                searchQuery = "%" + AppListFragment2.this.searchQuery + "%";
            } else {
                searchQuery = null;
            }

            boolean findAppName = PrefWnd.isFindAppName(activity);
            boolean findPkgName = PrefWnd.isFindPkgName(activity);
            boolean findNote = PrefWnd.isFindNote(activity);

            // Each enabled search field adds one "(col LIKE ?)" term, joined by OR, plus one copy
            // of the pattern. With name and pkg on, note off and query "cam", this gives "(type=2)
            // AND ((name LIKE ?) OR (pkg LIKE ?))" with args ["%cam%", "%cam%"].
            String selection = null;
            ArrayList<String> argsList = new ArrayList<String>();
            if (searchQuery != null) {
                StringBuilder sb = new StringBuilder();
                if (findAppName) {
                    if (sb.length() > 0) {
                        sb.append(" OR ");
                    }
                    sb.append("(name LIKE ?)");
                    argsList.add(searchQuery);
                }

                if (findPkgName) {
                    if (sb.length() > 0) {
                        sb.append(" OR ");
                    }
                    sb.append("(pkg LIKE ?)");
                    argsList.add(searchQuery);
                }

                if (findNote) {
                    if (sb.length() > 0) {
                        sb.append(" OR ");
                    }
                    sb.append("(note LIKE ?)");
                    argsList.add(searchQuery);
                }

                if (argsList.size() > 0) {
                    String dynWh = "(" + sb.toString() + ")";
                    selection = "(type=2) AND " + dynWh;
                } else {
                    // A query with every search field switched off matches nothing, so the list
                    // comes up empty rather than unfiltered.
                    selection = "1=0";
                }
            } else {
                // Without a query all type=2 rows are listed.
                selection = "type=2";
            }

            // An empty argument list is passed as null; the ORDER BY clause comes from
            // UsageDao.buildPkgOrder with the sort mode and reverse flag.
            CursorLoader loader = new CursorLoader(activity, PackageContract.CONTENT_URI, PackageContract.DEFAULT_PROJECTION,
                    selection, argsList.size() == 0 ? null : argsList.toArray(new String[0]),
                    UsageDao.buildPkgOrder(sort, rvSort));

            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor) data;

            // When the same cursor arrives again nothing runs: no swap, no count, no scroll reset
            // and no stop of the refresh spinner.
            if (adapter.getCursor() != cursor) {
                // Failures during the swap are swallowed, and the rest of the update still runs.
                try {
                    adapter.swapCursor(cursor);
                } catch (Exception e) {
                }

                // The list is shown with animation only when the fragment is resumed; otherwise it
                // appears immediately.
                if (isResumed()) {
                    AppListFragment2.this.setListShown(true, true);
                } else {
                    AppListFragment2.this.setListShown(true, false);
                }

                // The count goes to the host only while lifecycleHelper marks the page visible;
                // onBegin sends it again later.
                if (lifecycleHelper.visible) {
                    int count = adapter.getCount();
                    final CountListener countListener = AppListFragment2.this.countListener;
                    if (countListener != null) {
                        countListener.onCountChanged(count);
                    }
                }

                // Cleared after its first use, so later loads from the same loader keep the scroll
                // position.
                if (resetOnLoad) {
                    resetOnLoad = false;
                    AppListFragment2.this.scrollToPosition(0);
                }

                // Ends the pull-to-refresh spinner that onActivityCreated starts.
                AppListFragment2.this.stopRefreshing();
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            try {
                // A null cursor detaches the old data from the adapter when the loader is reset.
                adapter.swapCursor(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Connects pinch zoom to the column setting: the zoom level and columnMode are the same
     * number. setZoomLevel applies a level to the grid, and onZoomLevelChanged stores it in
     * preferences.
     */
    public class ColumnCountHelper extends PinchZoomListener {
        public ColumnCountHelper(AbsListView listView) {
            super(listView);
        }

        @Override
        public void onZoomLevelChanged(int level) {
            PrefWnd.setColW(getActivity(), level);
        }

        @Override
        public int getZoomLevel() {
            return columnMode;
        }

        @Override
        public void setZoomLevel(int level) {
            AppListFragment2.this.columnMode = level;
            updateLayoutMode();
        }
    }

    public class EmptyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Keys for saved instance state, prefixed with a simple class name so they do not clash with
     * other entries in the Bundle.
     */
    public static final String BASE_TAG = AppSelectionHelper.class.getSimpleName();
    public static final String KEY_PENDING_APPS = BASE_TAG + ".tbha";
    public static final String KEY_DONE_APPS = BASE_TAG + ".ha";
    public static final String KEY_SEARCH_QUERY = BASE_TAG + ".sch";

    /**
     * Keys of the loader argument Bundle built in startLoader.
     */
    public static final String LOADER_TAG = AppLoaderCallbacks.class.getSimpleName();
    public static final String KEY_SORT_MODE = LOADER_TAG + ".s";
    public static final String KEY_CHECKED = LOADER_TAG + ".rs";
    public static final String KEY_FORCE_RELOAD = LOADER_TAG + ".stp";
    public static final String KEY_LOADER_QUERY = LOADER_TAG + ".sch";

    public AlphabetAppAdapter adapter;
    public AppLoaderCallbacks loaderCallbacks;
    /**
     * Mirrors the preference and adapter.selectedPosition; setSortMode keeps all three in step.
     */
    public int sortMode;
    /**
     * Reverse-sort flag; it drives the checkable menu item and the loader's order clause.
     */
    public boolean checked;
    /**
     * Package names still to open on their market pages, taken from the head one at a time.
     */
    public ArrayList<String> pendingApps;
    /**
     * Package names already opened from pendingApps; both lists survive re-creation through
     * onSaveInstanceState.
     */
    public ArrayList<String> doneApps;
    public SearchViewController searchMenu;
    public String searchQuery;

    public int columnMode;
    public CountListener countListener;
    public ScaleTouchDetector scaleDetector;

    /**
     * An empty query is stored as null, so "" and null both mean no filter. A reload happens only
     * when a view exists and the value really changes: null to "cam" reloads, "cam" to "cama"
     * reloads, null to "" does not. Without a view, the next startLoader in onActivityCreated uses
     * the stored value.
     */
    public static void setSearchQuery(AppListFragment2 target, String query) {
        String oldQuery = target.searchQuery;
        if (TextUtils.isEmpty(query)) {
            target.searchQuery = null;
        } else {
            target.searchQuery = query;
        }

        // reload only when the view exists and the query really changed
        if (target.getView() != null && (oldQuery == null && oldQuery != target.searchQuery
                || oldQuery != null && !oldQuery.equals(target.searchQuery))) {
            target.startLoader(true, true);
        }
    }

    @Override
    public void setSortMode(int sort) {
        // An unchanged sort mode returns before anything is saved or reloaded.
        if (sortMode == sort) {
            // no changed
            return;
        }

        PrefWnd.setUaSort(getActivity(), sort);

        this.sortMode = sort;
        // The adapter's selectedPosition follows the sort mode, and the reload resets the scroll
        // to the top.
        adapter.selectedPosition = sort;
        startLoader(true, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // CountListener.
        countListener = (CountListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that loads finishing after detach reach no activity.
        countListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();

        // Preferences are read before the adapter exists because the adapter's selectedPosition
        // and updateLayoutMode depend on them.
        sortMode = PrefWnd.getUaSort(activity);
        checked = PrefWnd.isAlRvsSort(activity);
        columnMode = PrefWnd.getColW(activity);

        ensureListView();
        GridView gridView = this.gridView;
        gridView.setPadding(getResources().getDimensionPixelSize(R.dimen.app_list_padding), 0,
                getResources().getDimensionPixelSize(2131165584), 0);
        gridView.setClipToPadding(true);

        gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Fast scroll is enabled in a try block, so a failure here leaves the grid without it and
        // does not stop setup.
        try {
            gridView.setFastScrollEnabled(true);
        } catch (Exception e) {
            // no fast scroll support
        }
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The adapter starts with a null cursor; data arrives in onLoadFinished.
        setListAdapter(adapter = new AlphabetAppAdapter((AppCompatActivity) getActivity(), null, 2, actionModeCallback));
        adapter.selectedPosition = sortMode;

        // Must run after setListAdapter, because updateLayoutMode calls adapter.setFilterMode.
        updateLayoutMode();
        // The fragment is the grid's touch listener and passes events on to this detector, which
        // resizes columns through ColumnCountHelper.
        scaleDetector = new ScaleTouchDetector(getActivity(), new ColumnCountHelper(gridView));
        gridView.setOnTouchListener(this);
        gridView.setOnScrollListener(new EmptyScrollListener());
        if (lifecycleHelper.visible) {
            dispatchCount(0);
        }

        // State is restored before startLoader, so the first query already uses the saved search
        // text and the restored selection.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString(KEY_SEARCH_QUERY);
            doneApps = savedInstanceState.getStringArrayList(KEY_DONE_APPS);
            pendingApps = savedInstanceState.getStringArrayList(KEY_PENDING_APPS);
            adapter.multiSelect.onRestoreInstanceState(savedInstanceState);
            if (adapter.getCheckedCount() != 0) {
                // A restored selection needs its action mode title refreshed to the new
                // "checked/total" counts.
                refreshActionMode();
            }
        }
        setTitle(getString(R.string.frmt_l_app_list_title, new Object[] {AppContext.getInstance().getDisplayName()}));
        loaderCallbacks = new AppLoaderCallbacks();
        // initLoader reuses an existing loader 0 after re-creation instead of querying again.
        startLoader(false, true);
        if (refreshLayout != null) {
            // The spinner stays on until onLoadFinished calls stopRefreshing.
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so it is in place before the views are built in onActivityCreated: the
        // page keeps its own title while loading.
        titleFrozen = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_list, menu);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchCallback searchCallback = new SearchCallback(this);
        searchMenu = new SearchViewController(menu, searchItem, searchCallback);
        SearchView searchView = searchMenu.searchView;
        if (searchView != null) {
            // A restored query expands the search view and fills in the text without submitting
            // it, so no second load starts.
            if (searchQuery != null) {
                searchItem.expandActionView();
                searchView.setQuery(searchQuery, false);
            }

            CommonUtils.setSearchThreshold(searchView, 0);

            searchView.setOnSuggestionListener(new SearchSuggestionListener(this, searchView));
        }
    }

    @Override
    public int getMaxDepth(int step, boolean forward) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TapTargetHelper.DismissCallback)) {
            return 1;
        }

        switch (step) {
        case 0:
            if (TapTargetHelper.show(activity, forward, "app_list_app", findViewById(R.id.icon), getString(R.string.ja_mi_tap),
                    getString(R.string.app_name), (TapTargetHelper.DismissCallback) activity)) {
                return 3;
            }

            return 2;

        default:
            return 1;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_al_rvs_sort);
        if (item != null) {
            // The checkable reverse-sort item reflects the current flag each time the menu is
            // prepared.
            item.setChecked(checked);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        if (activity == null) {
            // Nothing is handled while the fragment is detached; unknown ids also return false, so
            // other handlers can take them.
            return false;
        }

        switch (item.getItemId()) {
        case R.id.menu_sort:
            FragmentLauncher2.launch(this, sortMode);
            break;

        case R.id.menu_refresh:
            restartLoaderIfReady();
            break;

        case R.id.menu_display_opt:
            AppListFragment5.DisplayOptionsDialog.show(this);
            break;

        case R.id.menu_al_rvs_sort:
            // The toggle is saved first; restartLoaderIfReady then builds its args from the new
            // flag, but does nothing unless the fragment is resumed and loader 0 exists.
            checked = !checked;
            PrefWnd.setAlRvsSort(getActivity(), checked);
            restartLoaderIfReady();
            break;

        case R.id.menu_col_w:
            ChoiceDialogFragment.show(this);
            break;

        case R.id.menu_select:
            MultiSelectHelper multiSelect = adapter.multiSelect;
            // Starting the mode only when it is inactive keeps a second tap from opening a new
            // action mode.
            if (!multiSelect.isActive()) {
                multiSelect.startActionMode();
            }
            break;

        default:
            return false;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // During selection a tap toggles the item; otherwise it opens the app's detail screen.
        if (adapter.isSelecting()) {
            adapter.multiSelect.toggleItem(position);
            refreshActionMode();
        } else {
            ImageView iconView = adapter.getHolder(view).icon;
            Context context = getActivity();
            Cursor cursor = (Cursor) adapter.getItem(position);
            PseudoAppObj appInfo = null;
            // readRecordFull fills adapter.rowInfo from the cursor row; when it fails, appInfo
            // stays null and nothing opens.
            if (cursor != null && UsageDao.readRecordFull(cursor, adapter.rowInfo, true)) {
                // The row holds the package in host, the app name in token and its version in
                // name.
                ConnectionRecord row = adapter.rowInfo;
                appInfo = adapter.getAppObj(context, row.host, row.token);
                // Only an app object not yet loaded is filled in, so repeated taps do not query
                // PackageManager again.
                if (!appInfo.isLoaded()) {
                    // fill in the cached row values and look up the install state
                    ConnectionRecord cachedRow = adapter.rowInfo;
                    PackageManager packageManager = context.getPackageManager();
                    String packageName = appInfo.packageName;
                    if (packageName != null) {
                        appInfo.installed = false;
                        appInfo.versionName = cachedRow.name;
                        appInfo.lastUpdateTime = cachedRow.createdAt;
                        // Long.MIN_VALUE remains the first-install time unless PackageManager
                        // returns the package.
                        appInfo.firstInstallTime = Long.MIN_VALUE;
                        appInfo.installState = cachedRow.state;
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                            if (packageInfo != null) {
                                appInfo.installed = true;
                                appInfo.firstInstallTime = packageInfo.firstInstallTime;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            appInfo.installed = false;
                            appInfo.installState = 2;
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (appInfo != null) {
                // The tapped icon view is handed over as the source of the transition to the
                // detail screen.
                AppOpts2Wnd.startWithTransition(getActivity(), appInfo, true, iconView, false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // While selecting, the long click is left unconsumed; taps already toggle items in that
        // mode.
        if (adapter.isSelecting()) {
            return false;
        }

        // Outside selection, a long click toggles the pressed item and refreshes the action mode
        // title.
        adapter.multiSelect.toggleItem(position);
        refreshActionMode();
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Pinch events are passed to the detector only outside selection mode.
        if (!adapter.isSelecting()) {
            scaleDetector.onTouchEvent(event);
        }

        // The event is consumed while a scale gesture runs, so the grid neither scrolls nor clicks
        // during a pinch.
        if (scaleDetector.isInProgress()) {
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // The adapter gets showLoading on pause and finishLoading on stop; both are guarded
            // because the adapter exists only after onActivityCreated.
            adapter.showLoading();
        }

        super.onPause();
    }

    @Override
    public void onBegin() {
        // Marks the page started, then does nothing more unless the fragment is resumed.
        lifecycleHelper.markStarted();
        if (!isResumed()) {
            return;
        }

        // init loader
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        Loader loader = (Loader) loaderManager.getLoader(0);
        // A missing loader 0 means no load has been started, so one is started here with a scroll
        // reset.
        boolean needReload = loader == null;
        if (needReload) {
            startLoader(false, true);
        }

        // Column width and reverse sort are compared with the stored preferences, since those
        // values can differ from the fields here.
        int cw = PrefWnd.getColW(getActivity());
        if (cw != columnMode) {
            this.columnMode = cw;
            updateLayoutMode();
        }

        boolean rvSort = PrefWnd.isAlRvsSort(getActivity());
        if (rvSort != checked) {
            checked = rvSort;
            // A restart happens only when the loader already existed before this call.
            if (!needReload) {
                restartLoaderIfReady();
            }
        }

        // Sends the current row count each time the page begins.
        dispatchCount(adapter.getCount());
    }

    public final void dispatchCount(int count) {
        // Copied to a local so the null check and the call use the same reference.
        final CountListener countListener = this.countListener;
        if (countListener != null) {
            countListener.onCountChanged(count);
        }
    }

    public final void updateLayoutMode() {
        // PrefWnd.getAutoEmailSubjectIndex maps the column index to an icon mode; mode 2 sets the
        // withIcon flag, and the icon size in pixels comes from the same mode.
        int iconMode = PrefWnd.getAutoEmailSubjectIndex(columnMode);
        adapter.setFilterMode(iconMode);
        boolean withIcon = iconMode == 2;
        // ensureListView makes sure gridView is set before the columns are configured.
        ensureListView();
        AppUtils.setupGridColumns(gridView, withIcon, AppThemeUtils.getIconSizePx((Context) getActivity(), iconMode));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.finishLoading();
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The adapter is released before super.onDestroy, and only if onActivityCreated
            // created it.
            releaseListAdapter();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only non-empty lists and a non-null query are saved; a missing key comes back as null in
        // onActivityCreated.
        if (doneApps != null && !doneApps.isEmpty()) {
            savedInstanceState.putStringArrayList(KEY_DONE_APPS, doneApps);
        }

        if (pendingApps != null && !pendingApps.isEmpty()) {
            savedInstanceState.putStringArrayList(KEY_PENDING_APPS, pendingApps);
        }

        if (searchQuery != null) {
            savedInstanceState.putString(KEY_SEARCH_QUERY, searchQuery);
        }

        if (adapter != null) {
            adapter.multiSelect.onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * Passed to the adapter at construction, so its multi-select helper opens action modes with
     * this callback.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Holds the value from BaseAdActivity.applyTheme when the mode opens, and is used for the
        // status bar color when it closes.
        public int themeRes = 0;

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            themeRes = BaseAdActivity.applyTheme(getActivity());

            // The host is told false when the mode opens and true when it closes.
            setActionModeActive(AppListFragment2.this, false);
            updateActionModeTitle(actionMode);
            actionMode.getMenuInflater().inflate(R.menu.frg_appgn, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is not changed after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }

            switch (item.getItemId()) {
            case R.id.menu_e_send:
                // Sharing needs at least one checked item; on success the action mode is closed
                // and the selection with it.
                if (adapter.getCheckedCount() > 0) {
                    ArrayList<ArrayList<String>> appPairs = adapter.getAppPairs();
                    if (appPairs != null) {
                        AppUtils.shareApps(AppListFragment2.this, appPairs);
                    }
                    adapter.multiSelect.actionMode.finish();
                } else {
                    ColoredBanner.show(1, activity, R.string.err_nomatch);
                }
                break;

            case R.id.menu_delete:
                if (adapter.getCheckedCount() > 0) {
                    // Opens a confirm dialog with the argument "del_sel_apps"; the deletion itself
                    // runs in onPositive.
                    MessageDialogFragment.show(AppListFragment2.this, "del_sel_apps",
                            getString(R.string.lb_delete), getString(R.string.dlg_msg_rmv),
                            getString(2131820726), getString(android.R.string.cancel));
                } else {
                    ColoredBanner.show(1, activity, R.string.err_nomatch);
                }
                break;

            case R.id.menu_selectall:
                adapter.multiSelect.selectAll();
                refreshActionMode();
                break;

            case R.id.menu_clear_selection:
                adapter.multiSelect.clearSelection(false);
                refreshActionMode();
                break;

            case R.id.menu_p_apps:
                if (adapter.getCheckedCount() > 0) {
                    // Index 0 of the pairs holds the package names; the same list is handed to
                    // DeleteAppsTask in onPositive.
                    ArrayList<ArrayList<String>> appPairs = adapter.isSelecting() ? adapter.getAppPairs() : null;

                    if (appPairs != null) {
                        // Replaces any earlier queue; the first app is opened now, and each result
                        // with request code 102 opens the next one.
                        pendingApps = appPairs.get(0);
                        requestNextPendingApp(1);
                    }
                } else {
                    ColoredBanner.show(1, activity, R.string.err_nomatch);
                }
                break;

            default:
                return false;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // The helper clears its mode first, then the host and the status bar color are
            // restored.
            adapter.multiSelect.finishActionMode();
            setActionModeActive(AppListFragment2.this, true);
            BarUtils.setStatusBarColor(getActivity(), themeRes);
        }
    };

    public final void refreshActionMode() {
        ActionMode actionMode = adapter.multiSelect.actionMode;
        // Before an action mode exists there is no title to update.
        if (actionMode != null) {
            updateActionModeTitle(actionMode);
        }
    }

    public final void restartLoaderIfReady() {
        // Does nothing before the first initLoader or while the fragment is not resumed; the menu
        // refresh and reverse toggle rely on this.
        if (isResumed() && LoaderManager.getInstance(this).getLoader(0) != null) {
            startLoader(true, true);
        }
    }

    /**
     * Takes the head of pendingApps, adds it to doneApps and, for request code 1, opens its market
     * page with request 102. Returns false when there is no queue, and turns an empty queue into
     * null. With ["a","b"]: opens "a", then "b" on the next result, then returns false.
     */
    public final boolean requestNextPendingApp(int requestCode) {
        if (pendingApps == null) {
            return false;
        }

        if (pendingApps.isEmpty()) {
            pendingApps = null;
            return false;
        }

        String appObj = pendingApps.remove(0);
        if (doneApps == null) {
            doneApps = new ArrayList<String>();
        }
        doneApps.add(appObj);
        if (requestCode == 1) {
            AppUtils.openMarketPage(this, appObj, 102);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; once the queue is used up, selection mode ends and both
        // lists are dropped.
        if (requestCode == 102) {
            if (!requestNextPendingApp(1)) {
                if (adapter.isSelecting()) {
                    adapter.multiSelect.actionMode.finish();
                }
                pendingApps = doneApps = null;
            }
        }
    }

    /**
     * reload=true replaces loader 0 through restartLoader, so new args take effect; reload=false
     * uses initLoader, which keeps an existing loader and its old args. The list is hidden first
     * and shown again in onLoadFinished.
     */
    public final void startLoader(boolean reload, boolean resetOnLoad) {
        Bundle args = new Bundle();
        args.putInt(KEY_SORT_MODE, sortMode);
        args.putBoolean(KEY_CHECKED, checked);
        args.putBoolean(KEY_FORCE_RELOAD, resetOnLoad);
        args.putString(KEY_LOADER_QUERY, searchQuery);
        setListShown(false, true);

        if (reload) {
            LoaderManager.getInstance(this).restartLoader(0, args, loaderCallbacks);
        } else {
            LoaderManager.getInstance(this).initLoader(0, args, loaderCallbacks);
        }
    }

    public final void updateActionModeTitle(ActionMode actionMode) {
        String count;
        if (adapter != null) {
            // The title is "checked/total", for example "3/42"; Locale.ENGLISH keeps the digits
            // ASCII.
            count = String.format(Locale.ENGLISH, "%d/%d", adapter.getCheckedCount(), adapter.getCount());
        } else {
            count = "0";
        }
        actionMode.setTitle(count);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through the same guard as the refresh menu item.
        restartLoaderIfReady();
    }

    @Override
    public void onPositive(String argument) {
        // The argument "del_sel_apps" means the checked packages; any other non-empty value is
        // taken as a single package name to delete.
        if (TextUtils.isEmpty(argument)) {
            return;
        }

        ArrayList<String> pkgs;
        if ("del_sel_apps".equals(argument)) {
            ArrayList<ArrayList<String>> appPairs = adapter.getAppPairs();
            if (appPairs == null) {
                return;
            }
            pkgs = appPairs.get(0);
        } else {
            pkgs = new ArrayList<String>(1);
            pkgs.add(argument);
        }

        // Selection mode is closed before the delete task starts.
        if (adapter.isSelecting()) {
            adapter.multiSelect.actionMode.finish();
        }
        DeleteAppsTask.show(getActivity(), pkgs);
    }

    @Override
    public void onNegative(String argument) {
    }

    /**
     * The search view of the options menu: each change of the text searches again.
     */
    public static final class SearchCallback implements OptionsMenuHandler {
        /**
         * Search callback for the options menu: its menu handlers only return true, and each query
         * change is forwarded to setSearchQuery.
         */
        public final AppListFragment2 fragment;

        public SearchCallback(AppListFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onMenuItemSelect(MenuItem item) {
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
            setSearchQuery(fragment, query);
            return true;
        }
    }

    /**
     * Does nothing when detached; otherwise passes the flag to the host activity's selection
     * callback.
     */
    public static void setActionModeActive(AppListFragment2 target, boolean active) {
        final FragmentActivity activity = target.getActivity();
        if (activity == null) {
            return;
        }

        // The cast throws ClassCastException unless the host activity implements
        // BaseFragment2.OnSelectionCallback.
        BaseFragment2.OnSelectionCallback callback = (BaseFragment2.OnSelectionCallback) activity;
        callback.onSelectionChanged(active);
    }
}
