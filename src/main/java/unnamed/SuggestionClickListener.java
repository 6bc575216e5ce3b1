/*
 * Fills a SearchView with the text of a tapped suggestion and submits it, reading that text from
 * the suggestion adapter's cursor at the adapter's textColumnIndex.
 */
package unnamed;

import android.database.Cursor;

import androidx.appcompat.widget.SearchView;

public class SuggestionClickListener implements SearchView.OnSuggestionListener {
    public final SearchView mSearchView;

    public SuggestionClickListener(AppListFragment5 appListFragment, SearchView searchView) {
        mSearchView = searchView;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves the handling of a highlighted suggestion to the SearchView.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        SuggestionAdapter adapter = (SuggestionAdapter) mSearchView.getSuggestionsAdapter();
        if (null != adapter) {
            final Cursor cur = (Cursor) adapter.getItem(position);
            String query = null;
            if (cur != null) {
                query = cur.getString(adapter.textColumnIndex);
            }
            // A null cursor sets a null query; the true argument submits the query.
            mSearchView.setQuery(query, true);
            return true;
        } else {
            return false;
        }
    }
}
