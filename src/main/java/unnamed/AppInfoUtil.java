/*
 * Static helpers for the running app's metadata: its target SDK, cached in a shared atomic after
 * the first read, readable category titles, the category number of an ApplicationInfo, and the app
 * label from the package manager. Category titles come from the platform on API 26 and later, and
 * from the app's own string resources before that.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

public final class AppInfoUtil {
    public static final AtomicInteger cachedTargetSdk = new AtomicInteger(0);

    public static int getTargetSdkVersion(Context context) {
        // A value of 0 marks the cache as unread, so a missing ApplicationInfo stores 0 and the
        // next call reads it again.
        if (cachedTargetSdk.get() == 0) {
            ApplicationInfo info = context.getApplicationInfo();
            if (info != null) {
                cachedTargetSdk.set(info.targetSdkVersion);
            } else {
                cachedTargetSdk.set(0);
            }
        }
        return cachedTargetSdk.get();
    }

    public static CharSequence getCategoryTitle(Context context, int category) {
        // getCategoryTitle returns null for a category it has no title for, and that case falls
        // through to bl_others.
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence title = ApplicationInfo.getCategoryTitle(context, category);
            if (title != null) {
                return title;
            }
        } else {
            int res = 0;
            // Eight categories have their own string. Any other value, such as -1 from getCategory
            // on older devices, leaves res at 0 and gets bl_others.
            switch (category) {
                case ApplicationInfo.CATEGORY_GAME:
                    res = R.string.bl_app_category_game;
                    break;
                case ApplicationInfo.CATEGORY_AUDIO:
                    res = R.string.bl_app_category_audio;
                    break;
                case ApplicationInfo.CATEGORY_VIDEO:
                    res = R.string.bl_app_category_video;
                    break;
                case ApplicationInfo.CATEGORY_IMAGE:
                    res = R.string.bl_app_category_image;
                    break;
                case ApplicationInfo.CATEGORY_SOCIAL:
                    res = R.string.bl_app_category_social;
                    break;
                case ApplicationInfo.CATEGORY_NEWS:
                    res = R.string.bl_app_category_news;
                    break;
                case ApplicationInfo.CATEGORY_MAPS:
                    res = R.string.bl_app_category_maps;
                    break;
                case ApplicationInfo.CATEGORY_PRODUCTIVITY:
                    res = R.string.bl_app_category_productivity;
                    break;
            }
            if (res != 0) {
                return context.getString(res);
            }
        }
        return context.getString(R.string.bl_others);
    }

    /**
     * -1 matches ApplicationInfo.CATEGORY_UNDEFINED. It is also returned before API 26, where the
     * category field does not exist.
     */
    public static int getCategory(ApplicationInfo info) {
        if (info == null) {
            return -1;
        } else if (Build.VERSION.SDK_INT >= 26) {
            return info.category;
        } else {
            return -1;
        }
    }

    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
