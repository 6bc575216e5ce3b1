/*
 * Runs a background load that turns the widget catalog's entries into DownloadSlot objects and
 * copies two time values per category from the usage query's rows onto them. It then hands the
 * list to the listener, cast to ListCallback. getOrCreate keeps one headless instance under TAG in
 * the target's fragment manager, so a recreated target finds the same loader and any result it
 * already holds.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Builds one DownloadSlot per category and fills its limit and next-check time from the h_usage_cat
 * rows. The
 * result stays in items so a new target can receive it without another load.
 */
public final class ListLoaderFragment
        extends TaskBase {
    public static final String TAG = ListLoaderFragment.class.getName();
    public ArrayList<DownloadSlot> items;

    @Override
    public void start() {
        Void[] params = new Void[0];
        runner.execute(params);
    }

    @Override
    public Object doInBackground(Object[] params) {
        Context context = AppContext2.getContext();
        ArrayList<DownloadSlot> list = new ArrayList<>();

        ArrayList<WidgetCatalog.WidgetEntry> widgetList = (ArrayList<WidgetCatalog.WidgetEntry>) WidgetCatalog.InstanceHolder.INSTANCE
                .getItems(true);
        // An empty catalog returns an empty list without querying the database.
        if (widgetList.size() <= 0) {
            return list;
        }

        for (WidgetCatalog.WidgetEntry item : widgetList) {
            list.add(new DownloadSlot(item.id, item.label.toString()));
        }

        // Maps each entry id to its position in the list
        SimpleArrayMap<Integer, Integer> indexMap = new ArrayMap<>();
        int index = 0;
        for (DownloadSlot slot : list) {
            // The map is keyed by range.category, and each row's column 4 is matched against it
            // below.
            indexMap.put(slot.range.category, index);
            ++index;
        }

        if (!this.isCancelled()) {
            Cursor cursor = UsageDao.queryAllPkgs(context);
            if (cursor != null) {
                int size = list.size();
                // Cancellation is checked before each row, so a cancelled load stops early, still
                // closes the cursor and returns the partly filled list.
                while (!this.isCancelled()) {
                    long huTime = cursor.getLong(1);
                    long lcTime = cursor.getLong(2);
                    cursor.getString(3);
                    int id = cursor.getInt(4);

                    // Rows whose id has no slot are ignored, and a later row for the same id
                    // overwrites the earlier times.
                    Integer mapped = indexMap.get(id);
                    if (mapped != null && mapped >= 0 && mapped < size) {
                        DownloadSlot slot = list.get(mapped);
                        if (slot != null) {
                            ByteRange range = slot.range;
                            range.huTime = huTime;
                            range.lcTime = lcTime;
                        }
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public void onPostExecute(Object data) {
        this.items = (ArrayList<DownloadSlot>) data;
        ListCallback callback = (ListCallback) getListener();
        callback.onListLoaded(this.items);
    }

    public static ListLoaderFragment getOrCreate(Fragment target) {
        FragmentManager manager = target.getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG);
        // The new fragment is added without a view, and start() is not called here, so the caller
        // must begin the load.
        if (fragment == null) {
            fragment = new ListLoaderFragment();
            fragment.setTargetFragment(target, 0);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, TAG);
            PermissionUtils.commitTransactionSafely(target.getActivity(), transaction);
        } else {
            // Reattach to the new target and redeliver a finished result
            fragment.setTargetFragment(target, 0);
            ListLoaderFragment existing = (ListLoaderFragment) fragment;
            // While a load is still running, items is null, so nothing is delivered here and
            // onPostExecute reports instead.
            if (existing.items != null) {
                existing.items = existing.items;
                ListCallback callback = (ListCallback) existing.getListener();
                callback.onListLoaded(existing.items);
            }
        }
        return (ListLoaderFragment) fragment;
    }

    public interface ListCallback {
        void onListLoaded(ArrayList<DownloadSlot> list);
    }
}
