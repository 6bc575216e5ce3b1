/*
 * Wraps a list adapter and passes every item-level call straight to it, adding sections built from
 * each item's key. The groups array and the titles list are rebuilt in the constructor and on
 * every change the source reports, through the registered ChangeObserver. Section i maps to
 * groups[i] and titles[i], both created in order of each key's first appearance.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps a list adapter and groups its items into sections by item key.
 */
public class GroupedAdapter extends BaseAdapter implements SectionedListAdapter {
    public GroupedAdapter(LabeledListAdapter adapter) {
        source = adapter;
        // The observer is registered before the first build, so the sections follow every later
        // change in the source.
        adapter.registerDataSetObserver(new ChangeObserver());
        groups = buildGroups(adapter);
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

    @Override
    public Object getItem(int position) {
        return source.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return source.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return source.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return source.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return source.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return source.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        return source.isEnabled(position);
    }

    @Override
    public int getSectionItemCount(int section) {
        // No bounds check is done, so the section must be below getSectionCount.
        return groups[section].count;
    }

    @Override
    public boolean hasSections() {
        // Reports the source's hasItems result, not whether any group was built.
        return source.hasItems();
    }

    @Override
    public String getSectionTitle(int section) {
        return titles.get(section);
    }

    @Override
    public int getSectionCount() {
        return groups.length;
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        // A section header is drawn by the source's item view for the first position carrying that
        // key.
        final int index = groups[section].firstPosition;
        return source.getItemView(index, convertView, parent);
    }

    /**
     * Counts items per key and replaces titles as a side effect; keys need not be contiguous. For
     * example, keys [5,5,7,5] give groups {first 0, count 3} and {first 2, count 1}, with titles
     * taken from the labels at positions 0 and 2.
     */
    public Group[] buildGroups(LabeledListAdapter source) {
        final HashMap<Long, Group> map = new HashMap<>();
        final ArrayList<Group> groups = new ArrayList<>();
        titles = new ArrayList<>(32);

        final int count = source.getCount();
        for (int i = 0; i < count; ++i) {
            final long key = source.getItemKey(i);
            Group theG = map.get(key);
            if (theG == null) {
                theG = new Group(i);
                groups.add(theG);
                titles.add(source.getItemLabel(i));
            }
            ++theG.count;
            map.put(key, theG);
        }
        return groups.toArray(new Group[groups.size()]);
    }

    public LabeledListAdapter source;

    public Group[] groups;
    public ArrayList<String> titles;

    public static class Group {
        /**
         * count starts at 0 and grows by one for each item with the group's key, including the
         * first.
         */
        public Group(int position) {
            firstPosition = position;
            count = 0;
        }

        public int firstPosition;
        public int count;
    }

    public final class ChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Sections are rebuilt before listeners are notified, so they never see stale groups.
            groups = buildGroups(source);
            GroupedAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            groups = buildGroups(source);
            GroupedAdapter.this.notifyDataSetInvalidated();
        }
    }
}
