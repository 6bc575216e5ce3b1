/*
 * A base list adapter that keeps the set of selected row positions and notifies observers each
 * time that set changes.
 */
package unnamed;

import android.widget.BaseAdapter;

import java.util.HashSet;

public abstract class SelectableAdapter extends BaseAdapter {

    public static final String TAG = SelectableAdapter.class.getName();
    public static final String KEY_SELECTION = StringUtils2.concat(new StringBuilder(), SelectableAdapter.TAG, ".s");

    /**
     * Holds row positions, not item ids, so a selection follows whatever row sits at that
     * position.
     */
    public final HashSet<Integer> selectedPositions = new HashSet<>();

    /**
     * Adds the position when it is absent and removes it when it is present; each toggle calls
     * notifyDataSetChanged once.
     */
    public final void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
                notifyDataSetChanged();
            }
        } else if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
            notifyDataSetChanged();
        }
    }

    public final boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public final int getSelectedCount() {
        return selectedPositions.size();
    }

}
