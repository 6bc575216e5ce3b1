/*
 * Supplies the list fragment with its data and adapter: loadAppList fetches apps from the given
 * store for the host activity, sorts them, and returns them, while createAdapter builds an
 * AppSelectionAdapter.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.util.ArrayList;

public final class AppListHost extends AppListFragment5 {
    @Override
    public ArrayList<AppObj> loadAppList(AppListStore appListStore, int order, boolean forLookup) {
        FragmentActivity activity = this.getActivity();
        final ArrayList<AppObj> result = appListStore.loadApps(activity, 0xffff);
        // sortApps reorders result in place, so the returned list is the one loadApps produced.
        AppListStore.sortApps(activity, order, forLookup, result);
        return result;
    }

    @Override
    public AppListAdapter3 createAdapter(AppCompatActivity activity, ActionMode.Callback callback, AppListAdapter3.ItemListener listener) {
        return new AppSelectionAdapter(activity, callback, listener);
    }

    @Override
    public int getListType() {
        return 3;
    }
}
