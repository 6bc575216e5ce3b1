package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The diagnostic report's checks: where the app is installed, and two hidden tables (encoded host
 * entries and package names). The first commit does not hold the tables' contents, so they are
 * empty here.
 */
public final class StorageCheck {
    public static final String[] encodedFiles = new String[0];
    public static final String[] encodedPackages = new String[0];

    /** True when the app is installed on external storage. */
    public static boolean isOnSdCard(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
}
