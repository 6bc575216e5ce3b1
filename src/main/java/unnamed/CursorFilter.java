/*
 * Android Filter that hands an adapter's current cursor back to it instead of querying anew; the
 * constraint is never read. performFiltering, which the Filter framework runs off the UI thread,
 * reads the provider's cursor into the results. publishResults swaps that cursor into the adapter
 * and closes the one it replaces.
 */
package unnamed;

import android.database.Cursor;
import android.widget.Filter;

public final class CursorFilter extends Filter {

    public final CursorProvider provider;

    public CursorFilter(CursorProvider provider) {
        this.provider = provider;
    }

    @Override
    public CharSequence convertResultToString(final Object resultValue) {
        // provider must be a CursorRecyclerAdapter here and in the other methods, or the cast
        // throws ClassCastException.
        CursorRecyclerAdapter rcvAdapter = (CursorRecyclerAdapter) this.provider;

        Cursor c = ((Cursor) resultValue);

        if (rcvAdapter == null) {
            throw new NullPointerException();
        }

        return c == null ? "" : c.toString();
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        CursorRecyclerAdapter rcvAdapter = (CursorRecyclerAdapter) this.provider;

        Cursor cursor = rcvAdapter.cursor;

        FilterResults oReturn = new FilterResults();
        if (cursor != null) {
            oReturn.count = cursor.getCount();
            oReturn.values = cursor;
        } else {
            oReturn.count = 0;
            oReturn.values = null;
        }

        return oReturn;
    }

    @Override
    public void publishResults(final CharSequence constraint, final FilterResults results) {
        CursorRecyclerAdapter rcvAdapter = (CursorRecyclerAdapter) this.provider;
        final Cursor oldCursor = rcvAdapter.cursor;

        // Skips a null result and the cursor already installed, so the live cursor is never
        // swapped for itself and then closed.
        if ((results.values != null) && (results.values != oldCursor)) {

            Cursor cursor = rcvAdapter.swapCursor((Cursor) results.values);

            if (cursor != null) {

                try {

                    // Any failure while closing the replaced cursor is ignored.
                    cursor.close();

                } catch (Exception ignored) {

                }

            }

        }

    }

    public interface CursorProvider {

    }
}
