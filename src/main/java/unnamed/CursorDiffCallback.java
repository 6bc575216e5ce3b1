/*
 * Works out, with DiffUtil, how the rows of an old cursor map to a new one, and passes each
 * insert, remove, move and change to a ContentItemManager. The constructor fixes both list sizes.
 * calculateDiff runs the diff, which calls back the item and content checks; these read rows
 * through the CursorCacheAdapter caches. Dispatching the result then runs the four
 * ListUpdateCallback methods, each gated by shouldDispatch, whose mode and running idx let one
 * result be sent in two passes.
 */
package unnamed;

import android.database.Cursor;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

/**
 * Calculates the item updates between two cursors given two cursor and dispatches the changes
 * to the given content item manager.
 *
 * @see DiffUtil.Callback
 */
public abstract class CursorDiffCallback extends DiffUtil.Callback implements ListUpdateCallback {

    /**
     * Null when the given cursor was null or already closed.
     */
    @Nullable
    public final Cursor oldCursor, newCursor;
    public final int oldCount, newCount;
    /**
     * Mode 0 lets shouldDispatch pass no callback at all.
     */
    public int mode = 0;
    public ContentItemManager contentManager;
    public ArraySet<Integer> selectedPositions;
    public int idx;

    /**
     * Stays null when calculateDiff returns early because a count is zero.
     */
    @Nullable
    public DiffUtil.DiffResult diffResult = null;

    public CursorDiffCallback(@Nullable Cursor oldCursor, @Nullable Cursor newCursor) {
        this.oldCursor = oldCursor == null || oldCursor.isClosed() ? null : oldCursor;
        this.newCursor = newCursor == null || newCursor.isClosed() ? null : newCursor;

        // Passing the same cursor twice gives both counts zero, so no diff is ever computed for
        // it.
        if ((this.oldCursor == null && this.newCursor == null) || this.oldCursor == this.newCursor) {
            oldCount = 0;
            newCount = 0;
        } else {
            oldCount = this.oldCursor != null ? this.oldCursor.getCount() : 0;
            newCount = this.newCursor != null ? this.newCursor.getCount() : 0;
        }
    }

    /**
     * Calculates the diff between both cursors.
     */
    public final void calculateDiff() {
        // For example, 5 old rows and 0 new rows return here, leaving diffResult null.
        if (oldCount == 0 || newCount == 0) {
            return;
        }
        // The diff reads rows through readCached, so the positions are saved first and restored
        // afterwards for other users of the cursors.
        final int backupOldPos = oldCursor.getPosition();
        final int backupNewPos = newCursor.getPosition();
        diffResult = DiffUtil.calculateDiff(this);
        // Reset the cursor positions
        oldCursor.moveToPosition(backupOldPos);
        newCursor.moveToPosition(backupNewPos);
    }

    // Mode 1 records the callbacks it dispatches, mode 2 dispatches only the ones not recorded
    public final boolean shouldDispatch(int fromPosition, int toPosition) {
        // idx counts every callback in order. Mode 2 matches mode 1 only if idx starts from the
        // same value in both passes and selectedPositions holds mode 1's set. For example, with
        // old 3 and new 2 rows, mode 1 records and sends callbacks 0 and 1. Mode 2 started again
        // at 0 then skips those two.
        boolean dispatch = false;
        if (mode == 1) {
            // When there are no more old rows than new, mode 1 sends nothing and records nothing,
            // but idx still advances.
            if (oldCount > newCount) {
                selectedPositions.add(idx);
                dispatch = true;
            }
        } else if (mode == 2) {
            dispatch = !selectedPositions.contains(idx);
        }
        idx++;
        return dispatch;
    }

    @Override
    public final int getOldListSize() {
        return oldCount;
    }

    @Override
    public final int getNewListSize() {
        return newCount;
    }

    // Items match only when both cached ids are present and equal
    @Override
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        // This cast requires every instance to be a CursorCacheAdapter.
        CursorCacheAdapter callback = (CursorCacheAdapter) this;
        Long oldId = callback.leftIds.get(oldPosition, null);
        if (oldId == null) {
            // On a cache miss the row is read and the id is looked up again, so readCached must
            // fill the id cache.
            callback.readCached(callback.oldCursor, oldPosition, callback.leftStrings, callback.leftIds);
            oldId = callback.leftIds.get(oldPosition, null);
        }
        Long newId = callback.rightIds.get(newPosition, null);
        if (newId == null) {
            callback.readCached(callback.newCursor, newPosition, callback.rightStrings, callback.rightIds);
            newId = callback.rightIds.get(newPosition, null);
        }
        return oldId != null && newId != null ? oldId.equals(newId) : false;
    }

    // Contents are read from the cursor when they are not cached yet
    @Override
    public final boolean areContentsTheSame(int oldPosition, int newPosition) {
        CursorCacheAdapter callback = (CursorCacheAdapter) this;
        String cachedOld = callback.leftStrings.get(oldPosition, null);
        // readCached also returns the row's string, which is the value compared here.
        String oldContent = cachedOld == null
                ? callback.readCached(callback.oldCursor, oldPosition, callback.leftStrings, callback.leftIds)
                : cachedOld;
        String cachedNew = callback.rightStrings.get(newPosition, null);
        return oldContent.equals(cachedNew == null
                ? callback.readCached(callback.newCursor, newPosition, callback.rightStrings, callback.rightIds)
                : cachedNew);
    }


    @Override
    public final void onInserted(int position, int count) {
        if (shouldDispatch(position, position + count - 1)) {
            contentManager.onItemsInserted(position, count);
        }
    }

    @Override
    public final void onRemoved(int position, int count) {
        if (shouldDispatch(position, position + count - 1)) {
            contentManager.onItemsRemoved(position, count);
        }
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition) {
        if (shouldDispatch(fromPosition, toPosition)) {
            if (fromPosition < 0 || toPosition < 0
                    || fromPosition >= contentManager.contentItemCount || toPosition >= contentManager.contentItemCount) {
                // The bounds error is built but not thrown
                new IndexOutOfBoundsException("CIM: The given fromPosition " + fromPosition + " or toPosition " + toPosition
                        + " is not within the position bounds for content items [0 - " + (contentManager.contentItemCount - 1) + "].");
            }
            // Content positions are moved past the header rows, so with 2 headers a move from 0 to
            // 3 is sent as 2 to 5.
            int headerCount = contentManager.headerCount;
            contentManager.adapter.notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
        }
    }

    @Override
    public final void onChanged(int position, int count, Object payload) {
        if (shouldDispatch(position, position + count - 1)) {
            contentManager.onItemsChanged(position, count);
        }
    }
}
