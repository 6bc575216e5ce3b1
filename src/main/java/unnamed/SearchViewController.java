package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.collection.ArraySet;

/**
 * Currently just handling hiding / showing other menu items when search action view is toggled.
 */
public class SearchViewController implements MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {

    public final Menu menu;
    public final MenuItem searchItem;
    public final OptionsMenuHandler callback;

    public ArraySet<MenuItem> hiddenItems;

    /**
     * Listeners are attached only when the menu, the item and its action view all exist. Otherwise
     * searchView stays null.
     */
    public SearchViewController(Menu menu, MenuItem searchItem, OptionsMenuHandler callback) {
        this.menu = menu;
        this.searchItem = searchItem;
        this.callback = callback;


        if ((menu != null) && (searchItem != null)) {
            searchView = (SearchView) searchItem.getActionView();

            if (searchView != null) {

                searchItem.setOnActionExpandListener(this);
                searchView.setOnQueryTextListener(this);
            }
        }

    }

    public SearchView searchView;


    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        // callback to allow delegate to deal with the menu overlay
        if (!callback.onMenuItemClick(item)) {
            return(false);
        }


        // Other items are hidden only after the callback accepts the expansion.
        setOtherItemsVisible(false);
        return(true);
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        // callback to allow delegate to deal with the menu overlay
        if (!callback.onMenuItemAction(item)) {
            return(false);
        }

        if (searchView != null) {
            // Clears the query text without submitting it.
            searchView.setQuery(null, false);
        }

        // Both callbacks must accept before hidden items return. The query is cleared even if this
        // second one refuses.
        if (!callback.onMenuItemSelect(item)) {
            return(false);
        }

        setOtherItemsVisible(true);
        return(true);
    }

    /**
     * A non-null hiddenItems means items are currently hidden. Only those are restored, so items
     * hidden elsewhere stay hidden.
     */
    public final void setOtherItemsVisible(boolean isVisible) {
        if (isVisible) {
            // Restore the items hidden when the search view was expanded
            if (hiddenItems != null) {
                // Walks the menu rather than the saved set, so items removed from the menu
                // meanwhile are skipped.
                for (int i = 0; i < menu.size(); ++i) {
                    MenuItem item = menu.getItem(i);
                    if (item != null) {
                        if (hiddenItems.indexOf(item) >= 0) {
                            // This is one of the hidden items, restore it!
                            item.setVisible(true);
                        }
                    }
                }

                hiddenItems = null;
            }
        }
        else {
            // Hide every visible item except the search item
            hiddenItems = new ArraySet<>(0);

            // Only items visible now are recorded, so restoring never shows an item that was
            // already hidden.
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                if (item != null && item != searchItem && item.isVisible()) {
                    hiddenItems.add(item);
                    item.setVisible(false);
                }
            }
        }
    }

    /**
     * Returning false leaves the submit to the SearchView default.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Each change of the text goes to the callback.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return callback.onQueryAction(newText);
    }

}
