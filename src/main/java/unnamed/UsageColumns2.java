package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The columns information for provider.
 */
public final class UsageColumns2 implements BaseColumns {

    /**
     * The data URI.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.lorsaza.gphone.uninstaller.pro.data/husage");
    /**
     * The data URI with package information.
     */
    public static final Uri PACKAGE_URI = Uri
            .parse("content://com.lorsaza.gphone.uninstaller.pro.data/husage/pkg");
    /**
     * The projection for ID.
     */
    public static final String[] ID_PROJECTION = new String[] {
        _ID
    };
    /**
     * The projection.
     */
    public static final String[] PROJECTION = new String[] {
            "h._id", "h.hu_time", "h.lc_time",
            "p.pkg", "h.pid"
        };
}
