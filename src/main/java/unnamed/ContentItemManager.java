package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base that keeps its content items after a number of header rows. Content positions are
 * shifted past the headers before the adapter is notified.
 */
public abstract class ContentItemManager<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Rows shown before the first content item. */
    public int headerCount;

    /** Content items known to the adapter, kept by the notifications below. */
    public int contentItemCount;

    /** The adapter that receives the shifted notifications. */
    public final RecyclerView.Adapter<VH> adapter = this;

    public void onItemsInserted(int position, int count) {
        contentItemCount += count;
        adapter.notifyItemRangeInserted(position + headerCount, count);
    }

    public void onItemsRemoved(int position, int count) {
        contentItemCount -= count;
        adapter.notifyItemRangeRemoved(position + headerCount, count);
    }

    public void onItemsChanged(int position, int count) {
        adapter.notifyItemRangeChanged(position + headerCount, count);
    }
}
