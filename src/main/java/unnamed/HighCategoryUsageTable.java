package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs and projections of the per-category usage limits (h_usage_cat), joined with cat:
 * alias "h" for limit rows and "c" for their category rows.
 */
public final class HighCategoryUsageTable implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/husage_cat");

    public static final Uri ALL_URI = CONTENT_URI;

    /**
     * A category id plus one is appended as the last path segment.
     */
    public static final Uri CATEGORY_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/husage_cat/cat");

    public static final String[] ID_PROJECTION = { _ID };

    public static final String[] PROJECTION = {
            "h." + _ID, // 0
            "h.hu_time", // 1
            "h.lc_time", // 2
            "c.name", // 3
            "h.cid", // 4
    };
}
