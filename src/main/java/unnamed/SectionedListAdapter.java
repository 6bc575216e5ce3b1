/*
 * ListAdapter that also reports sections: whether any exist, how many, item counts per section,
 * titles and header views.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface SectionedListAdapter extends ListAdapter {
    boolean hasSections();

    int getSectionCount();

    int getSectionItemCount(int i);

    String getSectionTitle(int i);

    View getSectionView(int i, View view, ViewGroup viewGroup);
}
