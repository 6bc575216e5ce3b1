package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A cursor adapter whose rows can be selected in an action mode; selected rows are kept by list
 * position.
 */
public abstract class CursorAdapterBase extends CursorAdapter {
    public final AppCompatActivity activity;
    public final MultiSelectHelper multiSelect;

    public CursorAdapterBase(AppCompatActivity activity, Cursor c, int flags, ActionMode.Callback callback) {
        super(activity, c, flags);
        this.activity = activity;
        this.multiSelect = new MultiSelectHelper(activity, this, callback);
    }

    public final int getCheckedCount() {
        return multiSelect.selectedIds.size();
    }

    /** True while the action mode runs. */
    public final boolean isSelecting() {
        return multiSelect.isActive();
    }

    /** A Checkable row shows whether its position is selected. */
    public final void updateSelection(View view, int position) {
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(multiSelect.selectedIds.contains(position));
        }
    }
}
