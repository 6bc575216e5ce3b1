/*
 * Answers questions about the system status and navigation bars and sets their colours. Sizes come
 * from the framework's own dimension resources through getDimenPixelSize, which yields 0 for any
 * name the platform lacks. Navigation bar presence combines a framework boolean with the
 * qemu.hw.mainkeys property, read once when the class loads. The colour setters add
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS only when the window is neither translucent nor already
 * drawing bar backgrounds, because the platform shows bar colours only with that flag.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

/**
 * Utilities used to interact with the status bar and navigation bar.
 */
public final class BarUtils {

    /**
     * Value of qemu.hw.mainkeys; null below API 19 or when reading it fails.
     */
    public static String mainKeysProp;

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                mainKeysProp = DumpWriter.getSystemProperty("qemu.hw.mainkeys");
            } catch (Throwable ignore) {
                mainKeysProp = null;
            }
        }
    }

    public static boolean hasNavigationBar(Context context) {
        final Resources res = context.getResources();
        // The framework's config_showNavigationBar boolean, looked up by name; id 0 means this
        // platform lacks it.
        final int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav;
        if (id != 0) {
            hasNav = res.getBoolean(id);

            // check override flag
            if (mainKeysProp != null) {
                // "1" means hardware keys and forces no navigation bar, and "0" forces one. Any
                // other value keeps the resource's answer.
                if ("1".equals(mainKeysProp)) {
                    hasNav = false;
                } else if ("0".equals(mainKeysProp)) {
                    hasNav = true;
                }
            }
        } else { // fallback
            // Without the resource, a device with no permanent menu key is taken to have a
            // navigation bar.
            hasNav = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return hasNav;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        final Resources res = context.getResources();
        // Returns 0 without a navigation bar; otherwise it picks the portrait or landscape height
        // dimension.
        if (hasNavigationBar(context)) {
            String key;
            if (CommonUtils.isPortrait(context)) {
                key = "navigation_bar_height";
            } else {
                key = "navigation_bar_height_landscape";
            }
            result = getDimenPixelSize(res, key);
        }
        return result;
    }

    public static boolean isTablet(Context context) {
        return DisplayUtils.getSmallestWidthDp(context) >= 600 || CommonUtils.isPortrait(context);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            final Window win = activity.getWindow();
            if (win != null) {
                if (Build.VERSION.SDK_INT >= 19) {
                    boolean translucentStatus = false;
                    // Both the theme attribute and the window flag are checked, since translucency
                    // can come from either.
                    TypedArray array = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
                    translucentStatus = array.getBoolean(0, false);//must set explicit
                    array.recycle();

                    android.view.WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
                    final int bits = android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    if ((winParams.flags & bits) != 0) {
                        translucentStatus = true;
                    }

                    // isTranslucentStatus tests FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS itself, so the
                    // flag is added only when it is absent and the status bar is not translucent.
                    if (!translucentStatus && !isTranslucentStatus(activity)) {
                        win.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }
                }
                // Set even on translucent windows, where the platform does not show the colour.
                win.setStatusBarColor(color);
            }
        }
    }

    public static boolean isLightStatusBar(Activity activity) {
        Window win = activity.getWindow();
        if (win != null) {
            int flags = win.getDecorView().getSystemUiVisibility();
            return (flags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return false;
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            final Window win = activity.getWindow();
            if (win != null) {
                if (Build.VERSION.SDK_INT >= 19) {
                    boolean translucentNav = false;
                    TypedArray array = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentNavigation});
                    // Same steps as setStatusBarColor, using the navigation translucency attribute
                    // and flag.
                    translucentNav = array.getBoolean(0, false);//must set explicit
                    array.recycle();

                    android.view.WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
                    final int bits = android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                    if ((winParams.flags & bits) != 0) {
                        translucentNav = true;
                    }
                    if (!translucentNav && !isTranslucentStatus(activity)) {
                        win.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }
                }
                win.setNavigationBarColor(color);
            }
        }
    }

    /**
     * Returns the pixel size of a framework dimension looked up by name, or 0 when the name does
     * not exist.
     */
    public static int getDimenPixelSize(Resources res, String key) {
        int id = res.getIdentifier(key, "dimen", "android");
        int result = 0;
        if (id != 0) {
            result = res.getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Visible requires a window, no fullscreen window flag, none of the low-profile, fullscreen or
     * (from API 19) immersive UI flags, and a positive status_bar_height.
     */
    public static boolean isStatusBarVisible(Activity activity) {
        boolean result = false;

        final android.view.Window win = activity.getWindow();
        if (win != null) {
            android.view.WindowManager.LayoutParams winParams = win.getAttributes();
            int bits = android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if ((winParams.flags & bits) != 0) {
                return false;
            }

            final android.view.View decorView = win.getDecorView();
            if (decorView != null) {
                final int uiVisibility = decorView.getSystemUiVisibility();
                bits = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                if ((uiVisibility & bits) != 0) {
                    return false;
                }
                bits = View.SYSTEM_UI_FLAG_FULLSCREEN;
                if ((uiVisibility & bits) != 0) {
                    return false;
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    bits = View.SYSTEM_UI_FLAG_IMMERSIVE;

                    if ((uiVisibility & bits) != 0) {
                        return false;
                    }
                }
            }

            final Resources res = activity.getResources();
            // Reached only when none of those flags is set. A platform without this dimension
            // counts as having no visible status bar.
            final int statusBarHeight = getDimenPixelSize(res, "status_bar_height");
            result = statusBarHeight > 0;
        }
        return result;
    }

    /**
     * True from API 21 when the window already has FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
     */
    public static boolean isTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            android.view.WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
            final int bits = android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            if ((winParams.flags & bits) != 0) {
                return true;
            }
        }
        return false;
    }


    public static int getStatusBarHeight(Context context) {
        final Resources res = context.getResources();
        return getDimenPixelSize(res, "status_bar_height");
    }

    /**
     * Returns 0 below API 21, without a window, or if the platform call throws. 0 is also fully
     * transparent black, so callers cannot tell these cases apart.
     */
    public static int getStatusBarColor(Activity context) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window win = context.getWindow();
            if (win != null) {
                try {
                    return win.getStatusBarColor();
                } catch (Throwable retry) {
                    return 0;
                }
            }
        }
        return 0;
    }


    /** The navigation bar is at the bottom on a tablet, or on a phone in portrait. */
    public static boolean isNavigationBarAtBottom(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // Example: a 720dp smallest width is at the bottom in any orientation, while a 360dp phone
        // is only in portrait.
        return config.smallestScreenWidthDp >= 600 || config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** The status bar colour can be set from Lollipop on. */
    public static boolean canSetStatusBarColor(Activity activity) {
        return Build.VERSION.SDK_INT >= 21;
    }
}
