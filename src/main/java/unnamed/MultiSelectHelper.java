/*
 * Keeps a set of selected adapter positions bound to an AppCompat ActionMode. Selecting an item
 * when no mode is active starts one, removing the last selection finishes it, and each change to
 * the set calls notifyDataSetChanged so the adapter can redraw. actionMode is set to null only in
 * finishActionMode, so that method must be called once the mode ends or isActive keeps returning
 * true. onSaveInstanceState and onRestoreInstanceState carry the mode flag and the positions
 * through a Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import java.util.HashSet;

public final class MultiSelectHelper {
    public static final String TAG = "grn";
    public static final String KEY_ACTION_MODE = StringUtils2.buildString(new StringBuilder(), TAG, ".am");
    public static final String KEY_SELECTED_ITEMS = StringUtils2.buildString(new StringBuilder(), TAG, ".s");

    public ActionMode actionMode;
    public ActionMode.Callback callback;
    public AppCompatActivity activity;
    public BaseAdapter adapter;
    public HashSet<Integer> selectedIds;

    public MultiSelectHelper(AppCompatActivity act, BaseAdapter adt,
                             ActionMode.Callback ac) {
        activity = act;
        adapter = adt;
        actionMode = null;
        callback = ac;
        selectedIds = new HashSet<>();
    }

    public final void selectAll() {
        if (!isActive()) {
            startActionMode();
        }
        int count = adapter.getCount();
        int selected = 0;
        // Example: with 5 items and positions 1 and 3 selected, positions 0, 2 and 4 are added, so
        // selected is 3 and the adapter is notified once; if all are already selected, no
        // notification is sent.
        for (int i = 0; i < count; i++) {
            if (selectedIds.add(i)) {
                selected++;
            }
        }
        if (selected > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    public final boolean isActive() {
        return actionMode != null;
    }

    public final void startActionMode() {
        // Does nothing without a callback or while a mode is running; a new mode always starts
        // with an empty selection.
        if (callback == null) {
            return;
        }
        if (actionMode != null) {
            return;
        }

        actionMode = activity.startSupportActionMode(callback);

        // Clears without finishing, since the mode has only just started.
        clearSelection(false);
    }

    public final void toggleItem(int position) {
        if (selectedIds.contains(position)) {
            if (selectedIds.contains(position)) {
                selectedIds.remove(position);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!isActive()) {
                startActionMode();
            }
            if (!selectedIds.contains(position)) {
                selectedIds.add(position);
                adapter.notifyDataSetChanged();
            }
        }
        // Emptying the set by deselection ends the mode, but actionMode stays set until
        // finishActionMode runs.
        if (selectedIds.size() == 0 && actionMode != null) {
            actionMode.finish();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (actionMode != null) {
            outState.putBoolean(KEY_ACTION_MODE, true);
        }
        int count = selectedIds.size();
        if (count > 0) {
            int[] index = new int[count];
            int i = 0;
            for (Integer pos : selectedIds) {
                // Entries follow HashSet iteration order, not position order.
                index[i++] = pos;
            }
            outState.putIntArray(KEY_SELECTED_ITEMS, index);
        }
    }

    public final void clearSelection(boolean finishMode) {
        if (selectedIds.size() > 0) {
            selectedIds.clear();
            adapter.notifyDataSetChanged();
        }
        // finishMode true requires a running mode, because actionMode.finish() is called without a
        // null check.
        if (finishMode) {
            actionMode.finish();
        }
    }

    public final void finishActionMode() {
        if (actionMode == null) {
            return;
        }
        clearSelection(false);
        actionMode = null;
    }

    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            // The mode is restarted before the positions are restored because startActionMode
            // clears the selection; the reverse order would lose them.
            if (savedState.getBoolean(KEY_ACTION_MODE, false)) {
                startActionMode();
            }
            int[] index = savedState.getIntArray(KEY_SELECTED_ITEMS);
            // Restored positions are not checked against the adapter's current count.
            if (index != null) {
                selectedIds.clear();
                for (int pos : index) {
                    selectedIds.add(pos);
                }
            }
        }
    }
}
