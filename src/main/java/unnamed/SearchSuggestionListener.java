/*
 * When a search suggestion is clicked, reads that suggestion's cursor row and submits its text
 * column as the query. onSuggestionSelect returns false, so selection keeps the default handling.
 */
package unnamed;

import android.database.Cursor;

import androidx.appcompat.widget.SearchView;

public class SearchSuggestionListener implements SearchView.OnSuggestionListener {
    public final SearchView searchView;

    public SearchSuggestionListener(AppListFragment2 appListFragment2, SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public boolean onSuggestionSelect(int i) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int i) {
        // The cast requires the SearchView's suggestions adapter to be a SuggestionAdapter. With
        // no adapter, false is returned and the default click handling runs.
        SuggestionAdapter suggestionsAdapter = (SuggestionAdapter) this.searchView.getSuggestionsAdapter();
        if (suggestionsAdapter == null) {
            return false;
        }
        Cursor cursor = (Cursor) suggestionsAdapter.getItem(i);
        // A null row submits a null query. The true flag submits the query rather than only
        // filling the field.
        this.searchView.setQuery(cursor != null ? cursor.getString(suggestionsAdapter.textColumnIndex) : null, true);
        return true;
    }
}
