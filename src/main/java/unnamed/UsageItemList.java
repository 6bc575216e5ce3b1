/*
 * Keeps one UsageItem per category id, created on first request, and derives from them the summed
 * time and a copy sorted by time.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The UsageItem of each category.
 */
public final class UsageItemList {
    public final SparseArray<UsageItem> items = new SparseArray<>();

    /**
     * Repeated calls with the same id return the same item, so counts and times added to it
     * accumulate.
     */
    public UsageItem getOrCreate(int categoryId) {
        UsageItem item = items.get(categoryId);
        if (item == null) {
            item = new UsageItem(categoryId);
            items.put(categoryId, item);
        }
        return item;
    }

    /**
     * An empty list gives 0.
     */
    public long getTotal() {
        long total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += items.valueAt(i).time;
        }
        return total;
    }

    /**
     * @param descending longest time first; else shortest first
     */
    public UsageItem[] toSortedArray(final boolean descending) {
        final UsageItem[] array = new UsageItem[items.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = items.valueAt(i);
        }
        // Long.compare avoids the overflow that subtracting longs could cause; the object sort is
        // stable, so equal times keep ascending category-id order from the SparseArray.
        Arrays.sort(array, new Comparator<UsageItem>() {
            @Override
            public int compare(UsageItem a, UsageItem b) {
                return descending ? Long.compare(b.time, a.time) : Long.compare(a.time, b.time);
            }
        });
        return array;
    }
}
