/*
 * Exposes the rows of a Cursor to a RecyclerView list, and treats itself as an
 * AppUsageList.Adapter to read each row's package name, label and time. dataValid and the current
 * cursor decide the item count, and every read goes through the one shared cursor by moving its
 * position. A cursor is replaced either with swapCursor, which notifies from the old and new row
 * counts, or with swapCursorDiff, which runs a DiffUtil result through a CursorDiffCallback once
 * before and once after the swap. Observers exist only when flag bit 2 is given, and they follow
 * the cursor from swap to swap.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;

public abstract class CursorRecyclerAdapter<VH extends RecyclerList.ItemHolder> extends ContentItemManager<VH>
        implements Filterable, CursorFilter.CursorProvider, ContentItemManager.ItemClickListener {

    /**
     * True only while a cursor is set and has not been invalidated; getItemCount, getItem and
     * onBindViewHolder all check it first.
     */
    public boolean dataValid;
    /**
     * Index of the "_id" column in the current cursor, or -1 when there is no cursor.
     */
    public int rowIdColumn;
    public Cursor cursor;
    public CursorFilter cursorFilter;
    /**
     * Null unless the constructor got flag bit 2; when set, it is registered on whichever cursor
     * is current and unregistered on swap.
     */
    public CursorContentObserver contentObserver;
    public DataSetObserver dataSetObserver;

    public CursorRecyclerAdapter(Context context, Cursor cursor, int flags) {
        final boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        dataValid = cursorPresent;
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "_id" column,
        // so every cursor passed in must include it.
        rowIdColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
        // Tests only bit 2: flags 3 gives 3 & 2 = 2, so observers are created; flags 1 gives 0, so
        // none are.
        if ((flags & 2) == 2) {
            contentObserver = new CursorContentObserver();
            dataSetObserver = new CursorDataObserver();
        } else {
            contentObserver = null;
            dataSetObserver = null;
        }

        if (cursorPresent) {
            if (contentObserver != null) {
                cursor.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
        }

        // Stable ids make RecyclerView use getItemId to match rows across changes.
        setHasStableIds(true);
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused on later calls.
        if (cursorFilter == null) {
            cursorFilter = new CursorFilter(this);
        }
        return cursorFilter;
    }

    @Override
    public final int getItemCount() {
        // A closed or invalidated cursor reports zero items instead of throwing on getCount.
        if (dataValid && cursor != null && !cursor.isClosed()) {
            return cursor.getCount();
        }
        return 0;
    }

    /**
     * Returns the shared cursor itself, positioned at the row, not a copy; any later
     * moveToPosition changes what the caller sees. Returns null when the data is invalid or the
     * position is out of range.
     */
    public final Object getItem(int position) {
        if (dataValid && cursor != null && !cursor.isClosed()) {
            if (cursor.moveToPosition(position)) {
                return cursor;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(ContentItemManager manager, Object holderObj, View clickedView, int position) {
        final RecyclerList.ItemHolder holder = (RecyclerList.ItemHolder) holderObj;
        // Ignores clicks whose position no longer exists, for example after the cursor shrank.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Clicks do nothing until viewBinder is set; it must be an AppUsageList.Adapter for the
        // cast below.
        if (viewBinder == null) {
            return;
        }
        final CursorRecyclerAdapter owner = (CursorRecyclerAdapter) manager;
        final Cursor cr = (Cursor) getItem(position);
        // the view binder is the list's own adapter
        final AppUsageList.Adapter binder = (AppUsageList.Adapter) viewBinder;
        final AppUsageList.RowHolder rowHolder = (AppUsageList.RowHolder) holder;
        if (cr == null) {
            return;
        }
        // readKeys overwrites the binder's one shared row object; its package name and label are
        // used at once, before another read.
        AppRowReader.readKeys(cr, binder.row);
        if (binder.row.packageName == null) {
            return;
        }
        final Fragment fragment = binder.fragment;
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        final FragmentActivity activity = binder.fragment.getActivity();
        final AppRow row = binder.row;
        final PseudoAppObj obj = binder.getAppObj(activity, row.packageName, row.label);
        // The app object is loaded with the binder's icon options before the window opens, if it
        // is not loaded yet.
        if (!obj.isLoaded()) {
            obj.load(binder.iconOptions);
        }
        AppOpts2Wnd.open(activity, obj, false, rowHolder.iconView, false);
    }

    @Override
    public final long getItemId(int position) {
        // The key columns are read into the shared row, and the two string hashes are joined with
        // a bitwise OR; for example hashes 5 (0101) and 3 (0011) give 7 (0111). Both strings must
        // be non-null. The int result is widened to long, so a negative OR result stays negative.
        final Cursor cr = (Cursor) getItem(position);
        if (cr != null) {
            final AppUsageList.Adapter adapter = (AppUsageList.Adapter) this;
            AppRowReader.readKeys(cr, adapter.row);
            return adapter.row.packageName.hashCode() | adapter.row.label.hashCode();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // RecyclerView binds only positions below getItemCount, which is 0 when dataValid is
        // false, so this throw marks an out-of-sync caller.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        final Cursor cr = cursor;
        final AppUsageList.Adapter adapter = (AppUsageList.Adapter) this;
        final AppUsageList.RowHolder rowHolder = (AppUsageList.RowHolder) holder;
        // readAll fills the whole row, including the time shown below, unlike readKeys.
        AppRowReader.readAll(cr, adapter.row);
        final Context context = adapter.listView.getContext();
        final AppRow row = adapter.row;
        final PseudoAppObj obj = adapter.getAppObj(context, row.packageName, row.label);
        adapter.iconLoader.loadIcon(obj.iconKey, rowHolder.iconView, adapter.iconOptions);
        rowHolder.nameText.setText(adapter.row.label);
        rowHolder.timeText.setText(DateHelper.formatTime(context, adapter.row.time, 0));
    }

    public interface ViewBinder<VH> {
    }

    /**
     * Null by default; onItemClick returns early until it is assigned.
     */
    public ViewBinder<VH> viewBinder;

    /**
     * 将指定的 Cursor 与当前 adapter 交换，并返回先前的 Cursor。
     *
     * @param newCursor The new cursor to be used
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance as the previously set Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor again changes nothing and returns null, not the cursor.
        if (newCursor == cursor) {
            return null;
        }
        final Cursor oldCursor = cursor;
        // Observers come off the old cursor before the swap so it stops calling into this adapter.
        if (oldCursor != null) {
            if (contentObserver != null) {
                oldCursor.unregisterContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
        }
        // A closed old cursor counts as 0 rows, so no removal is sent for it.
        final int oldCount = oldCursor != null && !oldCursor.isClosed() ? oldCursor.getCount() : 0;
        final int newCount = newCursor != null ? newCursor.getCount() : 0;
        // Shrinking removes the tail first: old 10, new 6 removes range (6, 4).
        if (oldCount > newCount) {
            notifyItemRangeRemoved(newCount, oldCount - newCount);
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (contentObserver != null) {
                newCursor.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notifyDataSetChanged is sent on both branches, and the finer range notifications
            // below still follow it.
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }

        // Old 4, new 7 inserts (4, 3) and then changes (0, 4). Old 7, new 4 already removed (4, 3)
        // above and here changes (0, 4).
        if (oldCount == newCount) {
            if (newCount > 0) {
                notifyItemRangeChanged(0, newCount);
            }
        } else if (oldCount < newCount) {
            notifyItemRangeInserted(oldCount, newCount - oldCount);
            if (oldCount > 0) {
                notifyItemRangeChanged(0, oldCount);
            }
        } else if (newCount > 0) {
            notifyItemRangeChanged(0, newCount);
        }
        // The old cursor is not closed here; the caller gets it back and owns it.
        return oldCursor;
    }

    public Cursor swapCursorDiff(CursorDiffCallback changeArg) {
        // With no diff callback this is the same as clearing the cursor through swapCursor.
        if (changeArg == null) {
            return swapCursor((Cursor) null);
        }

        final Cursor newCursor = changeArg.newCursor;
        if (newCursor == cursor) {
            return null;
        }
        final Cursor oldCursor = cursor;
        // A closed old cursor can no longer be read for the diff, so the plain count-based swap is
        // used.
        if (oldCursor != null && oldCursor.isClosed()) {
            return swapCursor(newCursor);
        }
        if (oldCursor != null) {
            if (contentObserver != null) {
                oldCursor.unregisterContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
        }
        // First pass, in mode 1, with a fresh empty selection set, runs while the old cursor is
        // still current; contentManager is set only while the updates are dispatched and cleared
        // afterwards.
        if (changeArg.oldCursor != null || changeArg.newCursor != null) {
            if (changeArg.oldCursor != changeArg.newCursor) {
                changeArg.mode = 1;
                changeArg.callIndex = 0;
                changeArg.selectedPositions = new ArraySet<>(0);
                changeArg.contentManager = this;
                final DiffUtil.DiffResult diffResult = changeArg.diffResult;
                if (diffResult != null) {
                    diffResult.dispatchUpdatesTo(changeArg);
                } else if (changeArg.newCursor == null && changeArg.oldCount > 0) {
                    changeArg.onInserted(0, changeArg.oldCount);
                }
                changeArg.contentManager = null;
            }
        }
        // The cursor is replaced between the two passes, so mode 1 sees the old data and mode 2
        // sees the new.
        cursor = newCursor;
        if (newCursor != null) {
            if (contentObserver != null) {
                newCursor.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        // Second pass, in mode 2, restarts callIndex but keeps the selection set built in the
        // first pass.
        if (changeArg.oldCursor != null || changeArg.newCursor != null) {
            if (changeArg.oldCursor != changeArg.newCursor) {
                changeArg.mode = 2;
                changeArg.callIndex = 0;
                changeArg.contentManager = this;
                final DiffUtil.DiffResult diffResult = changeArg.diffResult;
                if (diffResult != null) {
                    diffResult.dispatchUpdatesTo(changeArg);
                } else if (changeArg.oldCursor == null && changeArg.newCount > 0) {
                    changeArg.onRemoved(0, changeArg.newCount);
                }
                changeArg.contentManager = null;
            }
        }
        return oldCursor;
    }

    public final class CursorContentObserver extends ChangeObserver {

        /**
         * Returning true lets changes raised by this same observer's owner still be delivered.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // content changes need no handling here
        }
    }

    public final class CursorDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // The cursor was requeried, so the data is readable again and every current row is
            // reported changed.
            dataValid = true;

            notifyItemRangeChanged(0, getItemCount());
        }

        @Override
        public void onInvalidated() {
            // With dataValid false, getItemCount returns 0, and the full refresh empties the list.
            dataValid = false;

            notifyDataSetChanged();
        }
    }
}
