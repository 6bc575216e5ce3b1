package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs and the projection of the install table, joined with pkg: alias "i" for install
 * rows and "p" for their package rows.
 */
public final class InstallTable implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/install");

    public static final Uri ACTIVITY_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/install/time");

    /**
     * A package name is appended as the last path segment.
     */
    public static final Uri PACKAGE_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/install/pkg");

    public static final String[] PROJECTION = {
            "i." + _ID, // 0
            "i.pid", // 1
            "i.ver", // 2
            "i.type", // 3
            "i.time", // 4
            "p.pkg", // 5
            "p.name", // 6
    };
}
