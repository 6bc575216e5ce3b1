package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lorsaza.gphone.uninstaller.MyBackupAgent;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.mua.MUAppObj;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;

import java.util.ArrayList;

/**
 * Hosts the app list, reports total and selected counts to the attached activity, and saves the
 * selection when the fragment finishes.
 */
public final class AppListFragment6 extends TrackedBase implements AppListAdapter4.Listener, AdHelper.Callback {

    public interface SelectionListener {
        void onTotalCountChanged(int count);
        void onSelectedCountChanged(int count);
    }

    public AppListAdapter4 adapter;
    public ArrayList<MUAppObj> originalApps;
    public SelectionListener listener;
    public boolean selectionChanged;
    public boolean rebuildList;
    public boolean pickMode;

    public AppListFragment6() {}

    public static AppListFragment6 newInstance(boolean pickMode) {
        Bundle args = new Bundle();
        // The "liao" key is read back in onCreate, so both places must use the same key.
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

        // Both flags survive recreation through the keys written in onSaveInstanceState. Without
        // saved state they start false.
        if (icicle != null) {
            selectionChanged = icicle.getBoolean("sel_changed", false);
            rebuildList = icicle.getBoolean("rebuild_list", rebuildList);
        }
        Bundle b = getArguments();
        pickMode = (b != null) ? b.getBoolean("liao", false) : false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        adapter.toggleItem(position);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        selectionChanged = true;
        notifySelectedCount(selectedCount);
    }

    @Override
    public void setApps(ArrayList<MUAppObj> apps) {
        // Data that arrives after the fragment is detached is dropped.
        if (getActivity() == null) {
            return;
        }
        // In pick mode a copy of the list is kept so onBegin can refill from it when rebuildList
        // is set.
        if (pickMode) {
            originalApps = new ArrayList<MUAppObj>(apps);
        }
        refreshList(apps, false);
    }

    public final void refreshList(ArrayList<MUAppObj> apps, boolean scrollToTop) {
        adapter.setItems(apps);
        // The show animation is used only while resumed. Otherwise the list appears at once.
        if (isResumed()) {
            setListShown(true, true);
        } else {
            setListShown(true, false);
        }
        notifyTotalCount(adapter.getCount());
        notifySelectedCount(adapter.getSelectedCount());
        if (scrollToTop) {
            scrollToItem(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        mCalled = true;
        // The host activity must implement SelectionListener, or this cast throws
        // ClassCastException.
        listener = (SelectionListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        mCalled = true;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        mCalled = true;

        createListView();
        ListView lv = listView;
        lv.setDivider(null);
        lv.setClipToPadding(true);
        lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        lv.requestFocus();

        setEmptyText(getString(R.string.msg_no_app));
        adapter = new AppListAdapter4(getActivity(), this, pickMode);
        setListAdapter(adapter);

        // The total starts at zero before any data arrives. The selected count is sent again after
        // the saved selection is restored.
        notifyTotalCount(0);
        notifySelectedCount(adapter.getSelectedCount());
        if (savedState != null) {
            adapter.restoreState(savedState);
            notifySelectedCount(adapter.getSelectedCount());
        }
        // The list stays hidden until setApps delivers data.
        setListShown(false, true);

        AdHelper.register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.pause.setPaused(true);
        }
        super.onPause();
    }

    @Override
    public void onBegin() {
        helper.onStart();
        if (adapter != null) {
            // A pending rebuild resets the adapter. Pick mode then refills from the kept copy;
            // otherwise the list views are recreated and redrawn. The flag is cleared either way.
            if (rebuildList) {
                if (pickMode) {
                    if (originalApps != null && adapter != null) {
                        adapter.reset();
                        refreshList(originalApps, false);
                    }
                } else {
                    if (adapter != null) {
                        adapter.reset();
                    }
                    createListView();
                    listView.invalidateViews();
                }
                rebuildList = false;
            }
            notifyTotalCount(adapter.getCount());
            notifySelectedCount(adapter.getSelectedCount());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.pause.setPaused(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinish() {
        // The selection is written only when it changed, with "v" storing version 1 beside the
        // serialized packages. Clearing the flag afterwards stops the next finish from writing
        // again.
        if (selectionChanged) {
            if (adapter != null) {
                // persist the selected apps and request a backup
                PrefStore.Section.Editor editor = AppListAdapter4.getPrefs(adapter.context).edit();
                editor.put("apps", adapter.serializeSelection());
                editor.put("v", 1);
                editor.commit();
                MyBackupAgent.notifyDataChanged(adapter.context);
            }
            MuaCache.getInstance().startLoad(true);
            selectionChanged = false;
        }
        super.onFinish();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null && adapter == null) {
            throw null;
        }
        mCalled = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("sel_changed", selectionChanged);
        outState.putBoolean("rebuild_list", rebuildList);
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    public final void notifyTotalCount(int totalCount) {
        // Counts are sent only while a listener is attached and the fragment is active.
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
                // Only newly added packages are counted, so the adapter and listener are notified
                // only when the selection actually grew.
                int count = 0;
                for (MUAppObj app : adapter.apps) {
                    final String pkgName = app.packageName;
                    if (!adapter.isSelected(pkgName)) {
                        adapter.selectedPackages.add(pkgName);
                        count++;
                    }
                }
                if (count > 0) {
                    adapter.notifyDataSetChanged();
                    adapter.countListener.onCountChanged(adapter.getSelectedCount());
                }
                return true;
            case R.id.deselect_menu:
                // Nothing happens when no item is selected.
                if (adapter.getSelectedCount() > 0) {
                    adapter.invertSelection();
                    adapter.notifyDataSetChanged();
                    adapter.countListener.onCountChanged(adapter.getSelectedCount());
                }
                return true;
            case R.id.about_menu:
                AboutWnd.startForResult(getActivity(), 22, Activity.RESULT_OK);
                return true;
        }
        return false;
    }
}
