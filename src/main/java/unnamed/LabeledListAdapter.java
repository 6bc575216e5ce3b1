/*
 * A ListAdapter that also gives each position a key, an item view and a text label, and reports
 * whether it holds any items.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface LabeledListAdapter extends ListAdapter {

    long getItemKey(int position);

    boolean hasItems();

    View getItemView(int position, View convertView, ViewGroup parent);

    String getItemLabel(int position);

}
