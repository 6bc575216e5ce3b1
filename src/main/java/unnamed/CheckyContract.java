/*
 * Declares the content URIs and column projections for querying checky records from a content
 * provider, with _ID inherited from BaseColumns.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CheckyContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.lorsaza.gphone.uninstaller.pro.data/checky");

    /**
     * Sub-path of CONTENT_URI, so a provider can route it separately.
     */
    public static final Uri TIME_URI = Uri.parse(
            "content://com.lorsaza.gphone.uninstaller.pro.data/checky/time");


    public static final String[] ID_PROJECTION = new String[]{
            _ID // 0
    };

    public static final String[] PROJECTION = new String[]{
            _ID, // 0
            "time", // 1
            "ccount", // 2
            "ctime" // 3
    };

}
