/*
 * Forwards each popup menu click, by item id, to MenuOwner.handleMenuItem for the owner, and
 * returns false.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

  public final MenuOwner owner;

  public MenuClickListener(MenuOwner owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
    MenuOwner.handleMenuItem(owner, item.getItemId());
    return false;
  }
}
