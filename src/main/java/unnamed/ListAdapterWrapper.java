/*
 * A BaseAdapter that forwards every list call to the wrapped ListAdapter and presents itself as a
 * SectionedListAdapter with no sections. An inner observer relays the wrapped adapter's change and
 * invalidation events to this wrapper's own observers, so views bound to the wrapper refresh when
 * the inner data changes.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class ListAdapterWrapper extends BaseAdapter implements SectionedListAdapter {

  public DataSetObserver observer;
  public ListAdapter adapter;

  public ListAdapterWrapper(ListAdapter aAdapter) {
    // Without this relay, views watching the wrapper would not see changes made to the wrapped
    // adapter.
    observer = new DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    };
    adapter = aAdapter;

    // Registration happens in the constructor, so aAdapter must be non-null.
    adapter.registerDataSetObserver(observer);

  }

  @Override
  public int getCount() {
    return adapter.getCount();
  }

  @Override
  public Object getItem(int position) {
    return adapter.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return adapter.getItemId(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return adapter.getView(position, convertView, parent);
  }

  @Override
  public int getViewTypeCount() {
    return adapter.getViewTypeCount();
  }

  @Override
  public int getItemViewType(int position) {
    return adapter.getItemViewType(position);
  }

  @Override
  public boolean hasStableIds() {
    return adapter.hasStableIds();
  }

  @Override
  public boolean isEnabled(int position) {
    return adapter.isEnabled(position);
  }

  /**
   * Every section query describes an empty section structure. hasSections is false and counts are
   * 0, so callers use the plain item methods instead.
   */
  @Override
  public int getSectionCount() {
    return 0;
  }

  @Override
  public int getSectionItemCount(int section) {
    return 0;
  }

  @Override
  public View getSectionView(int position, View convertView, ViewGroup parent) {
    return null;
  }

  @Override
  public String getSectionTitle(final int section) {
    return "";
  }

  @Override
  public boolean hasSections() {
    return false;
  }
}
