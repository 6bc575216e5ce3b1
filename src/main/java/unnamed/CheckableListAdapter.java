/*
 * Base list adapter whose row check state comes from a MultiSelectHelper built over the activity,
 * this adapter and an action-mode callback; subclasses call bindCheckbox so each row mirrors
 * whether its index is in selectedIds.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Checkable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

public abstract class CheckableListAdapter extends BaseAdapter {
    public MultiSelectHelper selection;

    public CheckableListAdapter(AppCompatActivity activity, ActionMode.Callback actionMode) {
        this.selection = new MultiSelectHelper(activity, this, actionMode);
    }

    public final int getCheckedCount() {
        return this.selection.selectedIds.size();
    }

    public final boolean hasSelection() {
        return this.selection.isActive();
    }

    public final void bindCheckbox(View view, int index) {
        if (this.selection != null) {
            ((Checkable) view).setChecked(this.selection.selectedIds.contains(index));
            return;
        }
        throw null;
    }
}
