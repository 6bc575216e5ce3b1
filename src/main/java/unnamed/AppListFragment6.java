/*
 * Shows a checkable list of apps, reports the total and checked counts to the host activity, and
 * saves the checked package set once the fragment stops being active. The list is set up in
 * onActivityCreated, filled when AppListLoader calls onItemsLoaded, and refreshed through
 * refreshList, which pushes both counts out through notifyTotalCount and notifySelectedCount. Taps
 * and the select/deselect menu items change the adapter's checked set, and check changes arrive in
 * onItemChecked, which sets selectionChanged. onFinish saves the checked packages and restarts the
 * MuaCache load only when that flag is set. selectionChanged and rebuildList survive recreation
 * through the saved-state bundle.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;

import java.util.ArrayList;

public final class AppListFragment6 extends TrackedBase implements AppListAdapter.OnItemCheckListener, AppListLoader.ItemsListener {

    /**
     * Implemented by the host activity: onAttach casts the activity to this type, so an activity
     * that does not implement it fails with a ClassCastException on attach.
     */
    public interface SelectionListener {
        void onTotalCountChanged(int count);
        void onSelectedCountChanged(int count);
    }

    public AppListAdapter adapter;
    /**
     * Copy of the loaded list, kept only in pick mode, so that onBegin can rebuild the list from
     * it when rebuildList is set.
     */
    public ArrayList<AppItem> originalApps;
    public SelectionListener listener;
    /**
     * Set on every check change and cleared after onFinish saves, so an unchanged selection is
     * never written.
     */
    public boolean selectionChanged;
    /**
     * When true, the next onBegin reloads the adapter's items and redraws, then resets it; here it
     * is only ever set from saved state.
     */
    public boolean rebuildList;
    /**
     * Read from the arguments in onCreate, then passed to the adapter; it also decides whether
     * originalApps is kept.
     */
    public boolean pickMode;

    public AppListFragment6() {}

    /**
     * The flag goes into the arguments under the same key onCreate reads, and fragment arguments
     * are kept when the framework recreates the fragment.
     */
    public static AppListFragment6 newInstance(boolean pickMode) {
        Bundle args = new Bundle();
        args.putBoolean("liao", pickMode);

        AppListFragment6 fragment = new AppListFragment6();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        selectionChanged = false;
        rebuildList = false;

        // Flags are restored only after recreation; a fresh create leaves both false.
        if (icicle != null) {
            selectionChanged = icicle.getBoolean("sel_changed", false);
            rebuildList = icicle.getBoolean("rebuild_list", rebuildList);
        }
        Bundle b = getArguments();
        // Missing arguments mean normal, non-pick mode.
        pickMode = (b != null) ? b.getBoolean("liao", false) : false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The checked state lives in the adapter; the fragment only forwards the clicked position.
        adapter.toggleItem(position);
    }

    @Override
    public void onItemChecked(int selectedCount) {
        selectionChanged = true;
        notifySelectedCount(selectedCount);
    }

    @Override
    public void onItemsLoaded(ArrayList<AppItem> apps) {
        // Loader results can arrive after detach; with no activity there is nothing to update, so
        // the list is left untouched.
        if (getActivity() == null) {
            return;
        }
        if (pickMode) {
            // A new list, so later changes to the loader's list do not alter the kept snapshot.
            originalApps = new ArrayList<AppItem>(apps);
        }
        refreshList(apps, false);
    }

    /**
     * Replaces the adapter's items, reveals the list (animated only when resumed), then reports
     * both counts. Both callers here pass scrollToTop as false.
     */
    public final void refreshList(ArrayList<AppItem> apps, boolean scrollToTop) {
        adapter.setItems(apps);
        if (isResumed()) {
            setListShown(true, true);
        } else {
            setListShown(true, false);
        }
        notifyTotalCount(adapter.getCount());
        notifySelectedCount(adapter.getCheckedCount());
        if (scrollToTop) {
            scrollToItem(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SelectionListener) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so that notify calls made after detach do nothing.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Ensures listView exists before its fields are read.
        ensureListView();
        ListView lv = listView;
        lv.setDivider(null);
        lv.setClipToPadding(true);
        lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        lv.requestFocus();

        setEmptyText(getString(R.string.msg_no_app));
        adapter = new AppListAdapter(getActivity(), this, pickMode, AppListAdapter.SOURCE_MUA);
        setListAdapter(adapter);

        // The total is reported as zero until the loader delivers items. The checked count is sent
        // again after restoreState because restored checks can make it non-zero before any items
        // load.
        notifyTotalCount(0);
        notifySelectedCount(adapter.getCheckedCount());
        if (savedState != null) {
            adapter.restoreState(savedState);
            notifySelectedCount(adapter.getCheckedCount());
        }
        // Hides the list until onItemsLoaded calls refreshList, which shows it.
        setListShown(false, true);

        // Registers this fragment with the loader; results come back through onItemsLoaded.
        AppListLoader.attachTo(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // Image loading stays paused while not visible; onResume unpauses it.
            adapter.imageLoader.setPaused(true);
        }
        super.onPause();
    }

    @Override
    public void onBegin() {
        // Applies any pending rebuild, then sends both counts again so the host shows current
        // numbers. In pick mode a rebuild restores the kept snapshot through refreshList;
        // otherwise items are reloaded in place and the visible rows are redrawn.
        helper.markStarted();
        if (adapter != null) {
            if (rebuildList) {
                if (pickMode) {
                    if (originalApps != null && adapter != null) {
                        adapter.reloadItems();
                        refreshList(originalApps, false);
                    }
                } else {
                    if (adapter != null) {
                        adapter.reloadItems();
                    }
                    ensureListView();
                    listView.invalidateViews();
                }
                // Cleared even in pick mode when there was no snapshot to restore.
                rebuildList = false;
            }
            notifyTotalCount(adapter.getCount());
            notifySelectedCount(adapter.getCheckedCount());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.imageLoader.setPaused(false);
            // Redraws the rows, since image loading was paused until now.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinish() {
        // Only a changed selection is saved; after saving, MuaCache is asked to start a load with
        // true and the flag is cleared.
        if (selectionChanged) {
            if (adapter != null) {
                // persist the selected apps and request a backup
                ExcludedApps.save(adapter.context, adapter.checkedPackages);
            }
            MuaCache.getInstance().startLoad(true);
            selectionChanged = false;
        }
        super.onFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate; the adapter's own state is restored in
        // onActivityCreated through restoreState.
        outState.putBoolean("sel_changed", selectionChanged);
        outState.putBoolean("rebuild_list", rebuildList);
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    /**
     * Both notify methods drop the update when there is no listener or isActive() is false;
     * onBegin sends current counts again later.
     */
    public final void notifyTotalCount(int totalCount) {
        if (listener != null && isActive()) {
            listener.onTotalCountChanged(totalCount);
        }
    }

    public final void notifySelectedCount(int selectedCount) {
        if (listener != null && isActive()) {
            listener.onSelectedCountChanged(selectedCount);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_list6, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getActivity() == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.select_menu:
                int count = 0;
                // Adds the package of each unchecked item directly to checkedPackages. Example: 10
                // items with 3 checked gives count 7, so the rows are redrawn and the listener
                // gets 10.
                for (AppItem app : adapter.items) {
                    final String pkgName = app.packageName;
                    if (!adapter.isChecked(pkgName)) {
                        adapter.checkedPackages.add(pkgName);
                        count++;
                    }
                }
                if (count > 0) {
                    adapter.notifyDataSetChanged();
                    // The adapter's listener gets one update per menu action, not one per item.
                    adapter.listener.onItemChecked(adapter.getCheckedCount());
                }
                return true;
            case R.id.deselect_menu:
                // Nothing is checked, so no redraw and no listener update.
                if (adapter.getCheckedCount() > 0) {
                    adapter.clearChecked();
                    adapter.notifyDataSetChanged();
                    adapter.listener.onItemChecked(adapter.getCheckedCount());
                }
                return true;
            case R.id.about_menu:
                AboutWnd.startForResult(getActivity(), 22, Activity.RESULT_OK);
                return true;
        }
        // Unhandled items return false so other menu handlers can take them.
        return false;
    }
}
