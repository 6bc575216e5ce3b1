/*
 * A list fragment that lets the user check apps, reports total and checked counts to its host
 * activity, and saves the checked packages as the ignored-app set. onActivityCreated builds an
 * AppListAdapter with this fragment as its check listener and attaches AppListLoader, whose
 * results reach updateList through onItemsLoaded. Each check change goes through onItemChecked,
 * which marks selectionChanged; onFinish then writes the adapter's checkedPackages into
 * IgnoredAppsTracker. The host activity must implement SelectionListener, and notifications are
 * dropped while the fragment is detached or inactive.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public final class AppSelectionFragment extends TrackedBase implements AppListAdapter.OnItemCheckListener, AppListLoader.ItemsListener {
    public AppListAdapter adapter;
    public boolean liaoMode;
    public SelectionListener listener;
    /**
     * Stays null outside liaoMode and until the first load; while it is null, onBegin skips the
     * liaoMode rebuild.
     */
    public ArrayList<AppItem> pendingList;
    /**
     * When true, the next onBegin reloads the adapter and then clears the flag; it survives
     * recreation through the rebuild_list key.
     */
    public boolean rebuildList;
    /**
     * Set by any check change and cleared by onFinish after saving; it survives recreation through
     * sel_changed, so changes made before a rotation are still saved.
     */
    public boolean selectionChanged;

    public interface SelectionListener {
        void onSelectionChange(int i);

        void onSelectionCountChanged(int i);
    }

    /**
     * The flag travels as the liao argument so it survives fragment recreation; onCreate reads it
     * back and falls back to false when there are no arguments.
     */
    public static AppSelectionFragment newInstance(boolean z) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("liao", z);
        AppSelectionFragment fragment = new AppSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDetach() {
        // Once the listener is cleared, both notify methods become no-ops, so no count reaches a
        // detached activity.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        if (this.adapter != null) {
            // The image loader stays paused from here until onResume resumes it and refreshes the
            // rows.
            this.adapter.imageLoader.setPaused(true);
        }
        super.onPause();
    }

    public final void notifyTotalChanged(int i) {
        // A listener and isActive() are both required; otherwise the count is dropped without any
        // error.
        if (this.listener != null && isActive()) {
            this.listener.onSelectionChange(i);
        }
    }

    @Override
    public void onBegin() {
        // Any pending rebuild runs before the counts are reported, so the reported counts describe
        // the rebuilt list. In liaoMode a null pendingList skips the reload, but rebuildList is
        // still cleared.
        this.helper.markStarted();
        if (this.adapter != null) {
            if (this.rebuildList) {
                if (this.liaoMode) {
                    if (!(this.pendingList == null || this.adapter == null)) {
                        this.adapter.reloadItems();
                        updateList(this.pendingList, false);
                    }
                } else if (this.adapter != null) {
                    this.adapter.reloadItems();
                    ensureListView();
                    this.listView.invalidateViews();
                }
                this.rebuildList = false;
            }
            notifyTotalChanged(this.adapter.getCount());
            notifyCheckedChanged(this.adapter.getCheckedCount());
        }
    }

    @Override
    public void onFinish() {
        // Saving happens only after a check changed. The whole checked set replaces ignoredApps
        // rather than merging into it, so after unselect-all an empty set is saved. Without an
        // adapter, the flag is simply cleared.
        if (this.selectionChanged) {
            if (this.adapter != null) {
                IgnoredAppsTracker instance = IgnoredAppsTracker.getInstance(this.adapter.context);
                Collection<String> checkedItems = this.adapter.checkedPackages;
                instance.ignoredApps = new HashSet(checkedItems);
                instance.save();
            }
            this.selectionChanged = false;
        }
        super.onFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            this.adapter.imageLoader.setPaused(false);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // onCreate reads these two keys back. Adapter state goes under keys that AppListAdapter
        // chooses, and restoreState in onActivityCreated reads it back.
        bundle.putBoolean("sel_changed", this.selectionChanged);
        bundle.putBoolean("rebuild_list", this.rebuildList);
        AppListAdapter base = this.adapter;
        if (base != null) {
            base.saveState(bundle);
        }
    }

    public final void notifyCheckedChanged(int i) {
        if (this.listener != null && isActive()) {
            this.listener.onSelectionCountChanged(i);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // SelectionListener.
        this.listener = (SelectionListener) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.cpkg_sel_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        FragmentActivity activity = getActivity();
        // Without an activity, no menu item is handled and false is returned.
        if (activity == null) {
            return false;
        }
        int changeCounter;
        switch (menuItem.getItemId()) {
            case R.id.mi_about /*2131296659*/:
                AboutWnd.startForResult(getActivity(), 15, -1);
                break;
            case R.id.mi_select_all /*2131296688*/:
                AppListAdapter base = this.adapter;
                // Select-all adds only the packages that are not yet checked and counts them. With
                // 5 items of which 2 are checked, the count is 3. The refresh and the adapter
                // listener call happen only when the count is above 0.
                changeCounter = 0;
                for (AppItem appItem : base.items) {
                    String str = appItem.packageName;
                    if (!base.isChecked(str)) {
                        base.checkedPackages.add(str);
                        changeCounter++;
                    }
                }
                if (changeCounter > 0) {
                    base.notifyDataSetChanged();
                    base.listener.onItemChecked(base.getCheckedCount());
                    break;
                }
                break;
            case R.id.mi_unselect_all /*2131296697*/:
                AppListAdapter adapter = this.adapter;
                // Unselect-all does nothing when no item is checked, so no change is reported.
                if (adapter.getCheckedCount() > 0) {
                    adapter.clearChecked();
                    adapter.notifyDataSetChanged();
                    adapter.listener.onItemChecked(adapter.getCheckedCount());
                    break;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        boolean z = false;
        super.onCreate(bundle);
        this.selectionChanged = false;
        this.rebuildList = false;
        // Saved flags override the false defaults only on recreation; a fresh instance starts with
        // both flags false.
        if (bundle != null) {
            this.selectionChanged = bundle.getBoolean("sel_changed", false);
            this.rebuildList = bundle.getBoolean("rebuild_list", this.rebuildList);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            z = arguments.getBoolean("liao", false);
        }
        this.liaoMode = z;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int i, long j) {
        this.adapter.toggleItem(i);
    }

    @Override
    public void onItemChecked(int i) {
        // Marks the selection dirty for onFinish before forwarding the new checked count.
        this.selectionChanged = true;
        notifyCheckedChanged(i);
    }

    @Override
    public void onItemsLoaded(ArrayList<AppItem> arrayList) {
        // Results that arrive after the fragment has lost its activity are ignored.
        if (getActivity() != null) {
            if (this.liaoMode) {
                // In liaoMode a copy is kept so that onBegin can apply the list again after a
                // rebuild.
                this.pendingList = new ArrayList(arrayList);
            }
            updateList(arrayList, false);
        }
    }

    public final void updateList(ArrayList<AppItem> arrayList, boolean z) {
        this.adapter.setItems(arrayList);
        // The list is shown with animation only while the fragment is resumed; otherwise it
        // appears at once.
        if (isResumed()) {
            setListShown(true, true);
        } else {
            setListShown(true, false);
        }
        notifyTotalChanged(this.adapter.getCount());
        notifyCheckedChanged(this.adapter.getCheckedCount());
        // z scrolls back to the first row; both calls in this class pass false.
        if (z) {
            setSelection(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ensureListView();
        ListView listView = this.listView;
        listView.setDivider(null);
        listView.setClipToPadding(true);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.requestFocus();
        setEmptyText(getString(R.string.user_app_none));
        // The adapter is created after the list view is configured and before state is restored,
        // so restoreState applies to it and the checked count is reported again afterwards.
        this.adapter = new AppListAdapter(getActivity(), this, this.liaoMode, AppListAdapter.SOURCE_NOTY);
        setListAdapter(this.adapter);
        notifyTotalChanged(0);
        notifyCheckedChanged(this.adapter.getCheckedCount());
        if (bundle != null) {
            this.adapter.restoreState(bundle);
            notifyCheckedChanged(this.adapter.getCheckedCount());
        }
        // The list stays hidden until the loader delivers items. The loader is attached last, so
        // onItemsLoaded finds the adapter already built.
        setListShown(false, true);
        AppListLoader.attachTo(this);
        setHasOptionsMenu(true);
    }
}
