/*
 * Forwards popup menu clicks to StorageSummaryFragment.handleMenuItem with the owning fragment and
 * the clicked item's id, returning the handler's result to tell PopupMenu whether the click was
 * consumed.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/**
 * Click listener for popup menu items.
 */
public final class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
	public final StorageSummaryFragment owner;

	public PopupMenuClickListener(StorageSummaryFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		return StorageSummaryFragment.handleMenuItem(owner, item.getItemId());
	}
}
