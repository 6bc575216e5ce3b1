/*
 * Supplies a list fragment with system apps. loadAppList loads the apps selected by
 * AppListStore.SYSTEM_APPS, using the host activity as context, and passes the list to
 * AppListStore.sortApps with the sort type and flag before returning it. createAdapter returns an
 * AppSelectionAdapter, and getListType always reports 2.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.util.ArrayList;

public final class AppListProvider extends AppListFragment5 {
    @Override
    public ArrayList<AppObj> loadAppList(AppListStore store, int sortType, boolean flag) {
        FragmentActivity ctx = getActivity();
        ArrayList<AppObj> list = store.loadApps(ctx, AppListStore.SYSTEM_APPS);
        AppListStore.sortApps(ctx, sortType, flag, list);
        return list;
    }

    @Override
    public AppListAdapter3 createAdapter(AppCompatActivity ctx,
                                         ActionMode.Callback kt, AppListAdapter3.ItemListener listener) {
        return new AppSelectionAdapter(ctx, kt, listener);
    }

    @Override
    public int getListType() {
        return 2;
    }
}
