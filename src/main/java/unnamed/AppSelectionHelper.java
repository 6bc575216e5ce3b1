/*
 * Supplies an app-list fragment with the user-installed apps and with the adapter that displays
 * them.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.util.ArrayList;

public final class AppSelectionHelper extends AppListFragment5 {
    @Override
    public ArrayList<AppObj> loadAppList(AppListStore store, int sortBy, boolean inverse) {
        // Loads the user-app set for the hosting activity, then sorts that same list in place by
        // the given key and direction before returning it.
        FragmentActivity activity = getActivity();
        ArrayList<AppObj> list = store.loadApps(activity, AppListStore.USER_APPS);
        AppListStore.sortApps(activity, sortBy, inverse, list);
        return list;
    }

    @Override
    public AppListAdapter3 createAdapter(AppCompatActivity activity,
                                                    ActionMode.Callback menu, AppListAdapter3.ItemListener listener) {
        return new AppSelectionAdapter(activity, menu, listener);
    }

    @Override
    public int getListType() {
        return 0;
    }
}
