/*
 * Content-provider contract for package records: the table URI, a separate bulk-delete URI and the
 * column projections that queries on them use.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PackageContract implements BaseColumns {
    public static final Uri BULK_DELETE_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/pkg/bulkdel");

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/pkg");

    /**
     * Requests only the row id column inherited from BaseColumns.
     */
    public static final String[] ID_PROJECTION = { _ID };

    public static final String[] NOTE_PROJECTION = { "note" };

    public static final String[] UCAT_PROJECTION = {
            "ucat",
    };

    /**
     * Both category columns, with ucat ahead of cat.
     */
    public static final String[] CATEGORY_PROJECTION = {
            "ucat",
            "cat",
    };

    /**
     * The full set of package row columns, with _ID first.
     */
    public static final String[] DEFAULT_PROJECTION = {
            _ID,
            "pkg",
            "name",
            "ver",
            "time",
            "type",
            "aiflag",
            "ast",
            "cat",
            "ucat",
            "note",
    };

}
