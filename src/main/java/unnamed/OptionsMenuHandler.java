/*
 * Callbacks for menu item selection, clicks and actions plus a search query, each returning a
 * boolean.
 */
package unnamed;

import android.view.MenuItem;

public interface OptionsMenuHandler {
	public boolean onMenuItemSelect(MenuItem item);
	public boolean onMenuItemClick(MenuItem item);
    public boolean onMenuItemAction(MenuItem item);
    public boolean onQueryAction(String query);
}
