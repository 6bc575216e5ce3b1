package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A retained task fragment that loads the user packages sorted by label. The loaded list is kept
 * in items, so a reattached fragment can receive it without a reload.
 */
public final class AppListLoader extends TaskBase {
    public final static String TAG = AppListLoader.class.getName();

    public ArrayList<AppItem> items;

    public interface ItemsListener {
        void onItemsLoaded(ArrayList<AppItem> items);
    }

    @Override
    public Object doInBackground(Object[] args) {
        Cursor cursor = UsageDao.queryUserPackages(AppContext2.getContext());
        ArrayList<AppItem> result = null;
        if (cursor != null) {
            result = new ArrayList<>(cursor.getCount());

            // a row that fails to read keeps the previously read values
            String packageName = null;
            String label = null;
            // The do-while reads the current row before it advances. An empty cursor makes the
            // read throw, and the catch leaves packageName null, so nothing is added.
            do {
                try {
                    label = cursor.getString(2);
                    packageName = cursor.getString(1);
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(packageName)) {
                    AppItem appItem = new AppItem(packageName, label);
                    result.add(appItem);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        // A null cursor yields an empty list, so listeners never receive null.
        if (result != null) {
            Collections.sort(result, new LabelComparator(this));
        } else {
            result = new ArrayList<>(0);
        }
        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        this.items = (ArrayList<AppItem>) result;
        // The listener must implement ItemsListener, or this cast fails.
        ItemsListener listener = (ItemsListener) getListener();
        listener.onItemsLoaded((ArrayList<AppItem>) result);
    }

    /**
     * Reuses the fragment registered under TAG, so one load survives recreation of the target. A
     * new target is rebound and, if the load has finished, receives the cached items at once.
     */
    public static AppListLoader attachTo(Fragment target) {
        FragmentManager fm = target.getFragmentManager();
        final String tag = TAG;
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = new AppListLoader();
            f.setTargetFragment(target, 0);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(f, tag);
            PermissionUtils.commitTransactionSafely(target.getActivity(), ft);
        } else {
            f.setTargetFragment(target, 0);
            AppListLoader loader = (AppListLoader) f;
            //reload if orientation changes
            if (loader.items != null) {
                final ArrayList<AppItem> result = loader.items;
                ItemsListener listener = (ItemsListener) loader.getListener();
                listener.onItemsLoaded(result);
            }
        }
        return (AppListLoader) f;
    }

}
