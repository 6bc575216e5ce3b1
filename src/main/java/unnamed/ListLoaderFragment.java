package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Builds one DownloadSlot per widget entry and fills its start and end from the usage rows. The
 * result stays in items so a new target can receive it without another load.
 */
public final class ListLoaderFragment
        extends TaskBase {
    public static final String TAG = ListLoaderFragment.class.getName();
    public ArrayList<DownloadSlot> items;

    @Override
    public void startLoad() {
        Void[] params = new Void[0];
        TaskExecutor2.instance.execute(params);
    }

    @Override
    public Object loadInBackground(Object[] params) {
        Context context = 纊().getApplicationContext();
        ArrayList<DownloadSlot> list = new ArrayList<>();

        ArrayList<WidgetCatalog.WidgetEntry> widgetList = (ArrayList<WidgetCatalog.WidgetEntry>) WidgetCatalog.InstanceHolder.INSTANCE
                .getItems(true);
        // An empty catalog returns an empty list without opening the cursor.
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
            // If two entries share an id, only the later slot is updated from the rows.
            indexMap.put(slot.range.id, index);
            ++index;
        }

        if (!this.isCancelled()) {
            Cursor cursor = UsageDao.queryAllPkgs(context);
            if (cursor != null) {
                int size = list.size();
                // Each row is read before moveToNext, so the cursor must already be on its first
                // row. Cancellation is checked once per row and still reaches close.
                while (!this.isCancelled()) {
                    long start = cursor.getLong(1);
                    long end = cursor.getLong(2);
                    cursor.getString(3);
                    int id = cursor.getInt(4);

                    Integer mapped = indexMap.get(id);
                    // Rows whose id matches no entry are skipped.
                    if (mapped != null && mapped >= 0 && mapped < size) {
                        DownloadSlot slot = list.get(mapped);
                        if (slot != null) {
                            ByteRange range = slot.range;
                            range.start = start;
                            range.end = end;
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
    public void deliverResult(Object data) {
        this.items = (ArrayList<DownloadSlot>) data;
        // The cast throws unless the returned object implements ListCallback.
        ListCallback callback = (ListCallback) 鷦();
        callback.onListLoaded(this.items);
    }

    public static ListLoaderFragment getOrCreate(Fragment target) {
        FragmentManager manager = target.鷦;
        // Looked up by TAG, so a manager holds at most one loader, and a recreated target reuses
        // the running or finished one.
        Fragment fragment = manager.軉(TAG);
        if (fragment == null) {
            fragment = new ListLoaderFragment();
            fragment.setTargetFragment(target, 0);
            FragmentTransaction transaction = new BackStackRecord(manager);
            transaction.齃(0, fragment, TAG, 1);
            PermissionUtils.commitTransactionSafely(target.纊(), transaction);
        } else {
            // Reattach to the new target and redeliver a finished result
            fragment.setTargetFragment(target, 0);
            ListLoaderFragment existing = (ListLoaderFragment) fragment;
            // While a load is still running, items is null and deliverResult reports the list
            // later.
            if (existing.items != null) {
                existing.items = existing.items;
                ListCallback callback = (ListCallback) existing.鷦();
                callback.onListLoaded(existing.items);
            }
        }
        return (ListLoaderFragment) fragment;
    }

    public interface ListCallback {
        void onListLoaded(ArrayList<DownloadSlot> list);
    }
}
