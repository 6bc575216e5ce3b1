/*
 * Static helpers for an Android app that answer permission questions, guard Activity and fragment
 * operations, open system settings screens, set up notification channels, and persist
 * install-referrer data. Permission checks funnel through hasPermission, which sends overlay,
 * write-settings and usage-stats permissions to dedicated checks and others to runtime or app-ops
 * checks, using getRequestedPermissions to see what the manifest declares. The window-state checks
 * combine instanceof tests with reflective calls on the class found by name, and the fragment
 * commit helpers call them first. Notification channel ids are remembered in two
 * class-synchronized static sets so each channel is created at most once per process.
 * recordInstallReferrer writes the referrer store that parseReferrerParams later reads back.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class PermissionUtils {
    /**
     * Set by initProcessInfoFields once its lookups have run, so later calls skip the reflection.
     */
    public static boolean reflectionChecked;
    /**
     * Public RunningAppProcessInfo field found by initProcessInfoFields, or null if the lookup
     * failed.
     */
    public static Field flagsField;
    /**
     * Found by initProcessInfoFields only on API 21 and above; null below that or when the lookup
     * fails.
     */
    public static Field processStateField;
    public static Method savedStateMethod;
    public static boolean reflectionAvailable;
    /** AppOpsManager.checkOpNoThrow(int, int, String), looked up once (checkOpMethodLoaded). */
    public static boolean checkOpMethodLoaded;
    public static Method checkOpNoThrowMethod;

    /**
     * Channel ids already set up by ensureNotificationChannel; created lazily and read and written
     * only under the class lock.
     */
    public static ArraySet<String> jobChannelIds;
    public static ArraySet<String> miscChannelIds;

    /**
     * Tries the app theme attribute first and falls back to the framework attribute only when the
     * first gives 0. For example, a 56dp value at density 2.0 becomes 112 pixels; returns 0 when
     * neither attribute resolves.
     */
    public static int getActionBarHeight(Context context) {
        Resources.Theme selectedTheme = context.getTheme();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TypedValue tv = new TypedValue();
        int mActionBarSize = 0;

        if (selectedTheme.resolveAttribute(R.attr.actionBarSize, tv, true))
            mActionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        if (mActionBarSize == 0)
          if (selectedTheme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
            mActionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        return mActionBarSize;
    }

    /**
     * Same named store that recordInstallReferrer writes and parseReferrerParams reads.
     */
    public static PrefStore getReferrerStore(Context context) {
        return PrefsCache.getPrefs(context, "_install_referrer");
    }

    /**
     * Returns false when usage stats are unsupported or no activity resolves the usage-access
     * intent. If resolveActivity throws, the exception is swallowed and true is returned.
     */
    public static boolean canOpenUsageAccessSettings(Context context) {
        boolean usageSupported = UsageStatsHelper.isSupported();
        if (!usageSupported)
            return false;

        Intent it = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();

        try {
            if (pm.resolveActivity(it, 0) == null)
                return false;
        } catch (Exception e) {}
        return true;
    }

    /**
     * A null Activity counts as valid. For blBaseGgFrgWnd the window must be neither invalid nor
     * have saved instance state; any other Activity goes to isWindowReady.
     */
    public static boolean isWindowValid(Activity aa) {
        if (aa == null)
            return true;

        if (aa instanceof blBaseGgFrgWnd) {
            blBaseGgFrgWnd bb = (blBaseGgFrgWnd) aa;
            return !bb.IsWndInvalid() && !bb.IsInstanceStateSaved();
        }
        return isWindowReady(aa);
    }

    /**
     * Returns null below API 19, so callers must handle a missing manager.
     */
    public static AppOpsManager getAppOpsManager(Context context) {
        if (Build.VERSION.SDK_INT < 19)
            return null;

        return (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }

    /**
     * Looks first for the app's own action bar title id, then the framework "action_bar_title" id,
     * then the toolbar's title view for blBaseGgFrgWnd. Any match that is not a TextView gives
     * null.
     */
    public static TextView findActionBarTitle(Activity aa) {
        TextView tv;
        View vv = aa.findViewById(ResIds.action_bar_title);
        if (vv == null) {
            int rid = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            if (rid != 0) {
                vv = aa.findViewById(rid);
                if (vv != null && vv instanceof TextView) {
                    tv = (TextView) vv;
                    return tv;
                }
                // Reached only when the framework id resolves but no view carries it; a found view
                // that is not a TextView returns null at the next return without trying the
                // toolbar.
                if (vv == null && aa instanceof blBaseGgFrgWnd) {
                    vv = getToolbarTitleView((blBaseGgFrgWnd)aa);
                    if (vv != null && vv instanceof TextView)
                        tv = (TextView) vv;
                    else
                        tv = null;
                    return tv;
                }
                return null;
            } else if (aa instanceof blBaseGgFrgWnd) {
                vv = getToolbarTitleView((blBaseGgFrgWnd)aa);
                if (vv != null && vv instanceof TextView)
                    tv = (TextView) vv;
                else
                    tv = null;
                return tv;
            } else {
                return null;
            }
        } else if (vv instanceof TextView) {
            tv = (TextView) vv;
            return tv;
        } else {
            return null;
        }
    }

    /**
     * Looser than isWindowValid: for blBaseGgFrgWnd saved instance state is ignored, which suits
     * commitTransactionAllowingLoss. Null counts as valid.
     */
    public static boolean isActivityValid(Activity aa) {
        if (aa == null)
            return true;

        if (aa instanceof blBaseGgFrgWnd) {
            blBaseGgFrgWnd bb = (blBaseGgFrgWnd) aa;
            return !bb.IsWndInvalid();
        }
        return isWindowUsable(aa);
    }

    /**
     * Returns null instead of an empty array when the manifest declares no permissions, and also
     * on any lookup failure, so callers test only for null.
     */
    public static String[] getRequestedPermissions(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (pi == null)
                return null;
            if (pi.requestedPermissions == null || pi.requestedPermissions.length <= 0)
                return null;
            return pi.requestedPermissions;
        } catch (Throwable e) {}
        return null;
    }

    /**
     * Returns the sticky Intent from registerReceiver, or null both when there is none and when
     * registration threw and was logged.
     */
    public static Intent registerReceiverSafely(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            AppContext.logError(e, "registerReceiver", true);
        }
        return null;
    }

    /**
     * App-ops mode decides the result: MODE_ALLOWED grants, MODE_DEFAULT falls back to checking
     * the PACKAGE_USAGE_STATS permission of the caller, and any other mode denies. A missing
     * manager is treated as MODE_IGNORED and a failing checkOp as MODE_ERRORED, so both deny.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        boolean usageSupported = UsageStatsHelper.isSupported();
        if (!usageSupported)
            return false;

        final int uid = android.os.Process.myUid();

        if (uid == android.os.Process.SYSTEM_UID) // System server
            return true;

        try {
            String pkg = context.getPackageName();
            AppOpsManager appOpsManager = getAppOpsManager(context);
            int mode;
            if (appOpsManager == null)
                mode = AppOpsManager.MODE_IGNORED;
            else {
                try {
                    mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, pkg);
                } catch (Exception e) {
                    mode = AppOpsManager.MODE_ERRORED;
                }
            }
            if (mode == AppOpsManager.MODE_DEFAULT) {
                if (context.checkCallingPermission("android.permission.PACKAGE_USAGE_STATS") != PackageManager.PERMISSION_GRANTED)
                    return false;
            } else if (mode != AppOpsManager.MODE_ALLOWED)
                return false;
        } catch (Exception e) {
            AppContext.logError(e, "has usage stats permission", true);
            return false;
        }
        return true;
    }

    /**
     * Compares class names up the superclass chain instead of using instanceof; the loop ends when
     * getSuperclass returns null past Object.
     */
    public static boolean isBaseWindowSubclass(Activity aa) {
        Class cc = aa.getClass();
        while (cc != null) {
            String cn = cc.getName();
            if (cn.equals("com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd"))
                return true;
            cc = cc.getSuperclass();
        }
        return false;
    }

    /**
     * Short-circuits on the first missing permission; an empty list returns true.
     */
    public static boolean hasAllPermissions(Context context, String... perms) {
        for (String p : perms) {
            if (!hasPermission(context, p))
                return false;
        }
        return true;
    }

    /**
     * API level above 25, that is 26 (Android 8.0) or later.
     */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT > 25;
    }

    /**
     * Builds one row per special permission the manifest requests: title is the permission name,
     * subtitle its display label, selected its current grant. The list is empty below API 23 or
     * when nothing is requested.
     */
    public static ArrayList<ItemInfo2> getSpecialPermissionStates(Context context) {
        ArrayList<ItemInfo2> ret = new ArrayList<>();

        if (Build.VERSION.SDK_INT < 23)
            return ret;

        String perms[] = PermissionUtils.getRequestedPermissions(context);
        if (perms == null)
            return ret;

        ItemInfo2 ii;
        PackageManager pm = context.getPackageManager();

        if (containsPermission(perms, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            ii = new ItemInfo2();
            ii.title = Manifest.permission.SYSTEM_ALERT_WINDOW;
            ii.subtitle = PermissionUtils.getPermissionLabel(pm, Manifest.permission.SYSTEM_ALERT_WINDOW);
            ii.selected = PermissionUtils.canDrawOverlays(context);
            ret.add(ii);
        }
        if (containsPermission(perms, Manifest.permission.WRITE_SETTINGS)) {
            ii = new ItemInfo2();
            ii.title = Manifest.permission.WRITE_SETTINGS;
            ii.subtitle = PermissionUtils.getPermissionLabel(pm, Manifest.permission.WRITE_SETTINGS);
            ii.selected = PermissionUtils.canWriteSettings(context);
            ret.add(ii);
        }
        return ret;
    }

    /**
     * Returns the id from commit(), or -1 when isWindowValid rejects the Activity or the commit
     * throws.
     */
    public static int commitTransactionSafely(Activity aa, FragmentTransaction tx) {
        if (!isWindowValid(aa))
            return -1;
        try {
            return tx.commit();
        } catch (Throwable te) {
            // ignore it.
        }
        return -1;
    }

    /**
     * ActivityBase is asked directly; a class named as blBaseGgFrgWnd is asked through a
     * reflective IsWndInvalid call. Any other Activity, or a reflection failure, counts as
     * invalid.
     */
    public static boolean isWindowInvalid(Activity aa) {
        if (aa instanceof ActivityBase) {
            ActivityBase ab = (ActivityBase) aa;
            return ab.IsWndInvalid();
        } else if (isBaseWindowSubclass(aa)) {
            try {
                Class cc = Class.forName("com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd");
                Method mm = cc.getMethod("IsWndInvalid");
                Boolean bb = (Boolean) mm.invoke(aa);
                return bb;
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns the started component, or null when nothing started or startService threw (the error
     * is logged).
     */
    public static ComponentName startServiceSafely(Context context, Intent it) {
        try {
            return context.startService(it);
        } catch (Exception ex) {
            AppContext.logError(ex, "startService, " + it.toString(), true);
        }
        return null;
    }

    /**
     * True only when sendBroadcast returned without throwing; delivery to receivers is not
     * confirmed.
     */
    public static boolean sendBroadcastSafely(Context context, Intent it) {
        try {
            context.sendBroadcast(it);
            return true;
        } catch (Exception ex) {
            AppContext.logError(ex, "sendBroadcast, " + it.toString(), true);
        }
        return false;
    }

    /**
     * Null counts as usable; otherwise the inverse of isWindowInvalid, which means a plain
     * Activity that is neither ActivityBase nor the named subclass is not usable.
     */
    public static boolean isWindowUsable(Activity aa) {
        if (aa == null)
            return true;

        return !isWindowInvalid(aa);
    }

    /**
     * Tries four targets in turn, each only if the previous start threw: the usage-access action,
     * the Settings usage-access activity by name, the security settings action, and the Settings
     * security activity by name. The same request code goes to each; if all fail, a dialog is
     * shown.
     */
    public static void openUsageAccessSettings(Activity aa) {
        if (!UsageStatsHelper.isSupported())
            return;

        try {
            Intent it = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            UsageStatsHelper.startActivity(aa, it, 65029);
        } catch (Exception e) {
            try {
                Intent it = new Intent();
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$UsageAccessSettingsActivity");
                it.setComponent(cn);
                UsageStatsHelper.startActivity(aa, it, 65029);
            } catch (Exception ex) {
                try {
                    Intent it = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    UsageStatsHelper.startActivity(aa, it, 65029);
                } catch (Exception ee) {
                    try {
                        Intent it = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        ComponentName cn = new ComponentName("com.android.settings",
                                "com.android.settings.Settings$SecuritySettingsActivity");
                        it.setComponent(cn);
                        UsageStatsHelper.startActivity(aa, it, 65029);
                    } catch (Exception eee) {
                        new AlertDialog.Builder(aa)
                                .setMessage(StringRes.bl_no_app_found)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Runs its lookups only once per process; a failed lookup leaves the field null instead of
     * retrying later.
     */
    public static void initProcessInfoFields() {
        if (reflectionChecked)
            return;

        try {
            Class cc = ActivityManager.RunningAppProcessInfo.class;
            flagsField = cc.getField("flags");
        } catch (Throwable e) {
            flagsField = null;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Class cc = ActivityManager.RunningAppProcessInfo.class;
                processStateField = cc.getField("processState");
            } catch (Throwable e) {
                processStateField = null;
            }
        } else {
            processStateField = null;
        }
        reflectionChecked = true;
    }

    /**
     * Same contract as commitTransactionSafely but uses commitAllowingStateLoss and the looser
     * isActivityValid check, so it may commit after instance state has been saved.
     */
    public static int commitTransactionAllowingLoss(Activity aa, FragmentTransaction tx) {
        if (!isActivityValid(aa))
            return -1;
        try {
            return tx.commitAllowingStateLoss();
        } catch (Throwable te) {
            // ignore it.
        }
        return -1;
    }

    /**
     * False unless the manifest requests SYSTEM_ALERT_WINDOW. Below API 23 the declaration alone
     * grants it; on API 23 a hidden Settings method is invoked reflectively and any failure yields
     * false; later levels use Settings.canDrawOverlays.
     */
    public static boolean canDrawOverlays(Context context) {
        String perms[] = PermissionUtils.getRequestedPermissions(context);
        if (perms == null)
            return false;

        if (!containsPermissionEntry(perms, Manifest.permission.SYSTEM_ALERT_WINDOW))
            return false;

        if (Build.VERSION.SDK_INT < 23)
            return true;

        if (Build.VERSION.SDK_INT == 23) {
            // Android 6.0: ask the hidden Settings check through reflection
            int myUid = android.os.Process.myUid();
            String pkg = context.getPackageName();
            boolean canDrawOverlays = false;
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Method canDrawOverlaysMethod = Settings.class.getDeclaredMethod("isCallingPackageAllowedToDrawOverlays",
                            Context.class, int.class, String.class, boolean.class);
                    canDrawOverlaysMethod.setAccessible(true);
                    canDrawOverlays = (Boolean) canDrawOverlaysMethod.invoke(null, context, myUid, pkg, false);
                } catch (Exception e) {
                }
            } else
                canDrawOverlays = true;
            return canDrawOverlays;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Requires the manifest declaration; on API 23+ the user toggle from Settings.System.canWrite
     * decides, below that the declaration is enough.
     */
    public static boolean canWriteSettings(Context context) {
        String perms[] = PermissionUtils.getRequestedPermissions(context);
        if (perms == null)
            return false;

        if (containsPermissionEntry(perms, Manifest.permission.WRITE_SETTINGS)) {
            if (Build.VERSION.SDK_INT >= 23) {
                return Settings.System.canWrite(context);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * A null array gives false; permission must be non-null because equals is called on it.
     */
    public static boolean containsPermission(String[] perms, String permission) {
        if (perms != null) {
            for (String pp : perms) {
                if (permission.equals(pp))
                    return true;
            }
        }
        return false;
    }

    /**
     * Three special permissions go to their own checks. For API 23+ apps targeting 23+, the
     * runtime grant decides; for apps targeting below 23 on API 23+, the app-ops mode for the
     * permission's op must be MODE_ALLOWED, since runtime checks would report the install-time
     * grant.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (permission.equals(Manifest.permission.WRITE_SETTINGS))
            return canWriteSettings(context);

        if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
            return canDrawOverlays(context);

        if (permission.equals(Manifest.permission.PACKAGE_USAGE_STATS))
            return hasUsageStatsPermission(context);

        String op;
        int targetSdkVersion;

        if (Build.VERSION.SDK_INT >= 23) {
            targetSdkVersion = AppInfoUtil.getTargetSdkVersion(context);
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdk 23+
                return getPermissionStatus(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                op = null;
                if (Build.VERSION.SDK_INT >= 23)
                    op = AppOpsManager.permissionToOp(permission);
                if (op != null) {
                    int myUid = android.os.Process.myUid();
                    String pkg = context.getPackageName();
                    int mode;
                    AppOpsManager appOpsManager = getAppOpsManager(context);
                    if (appOpsManager == null)
                        mode = AppOpsManager.MODE_IGNORED;
                    else {
                        // Starts as MODE_ERRORED so that a throwing checkOpNoThrow ends as denied.
                        mode = AppOpsManager.MODE_ERRORED;
                        try {
                            mode = appOpsManager.checkOpNoThrow(op, myUid, pkg);
                        } catch (Exception e) {
                        }
                    }
                    return mode == AppOpsManager.MODE_ALLOWED;
                } else {
                    return getPermissionStatus(context, permission) == PackageManager.PERMISSION_GRANTED;
                }
            }
        } else {
            return getPermissionStatus(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Splits the stored referrer on '&' and each part on '='; only parts with exactly one '=' are
     * kept. For example "a=1&b=2&c" gives {a=1, b=2}, and "d=x=y" is dropped. Returns null when
     * nothing is stored.
     */
    public static HashMap<String, String> parseReferrerParams(Context context) {
        String rr = getReferrerStore(context).getString("r", (String) null);
        if (TextUtils.isEmpty(rr))
            return null;

        String args[] = rr.split("&");
        HashMap<String, String> ret = new HashMap<>(args.length);
        String kv[];
        for (String aa : args) {
            kv = aa.split("=");
            if (kv.length == 2) {
                ret.put(kv[0], kv[1]);
            }
        }
        return ret;
    }

    /**
     * If checkSelfPermission throws, the permission is reported as granted.
     */
    public static int getPermissionStatus(Context context, String permName) {
        try {
            return ContextCompat.checkSelfPermission(context, permName);
        } catch (Exception e) {
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Guarded by the class lock shared with registerJobChannel, so lookups never see the set
     * half-built.
     */
    public static synchronized boolean isJobChannelRegistered(String channelId) {
        if (jobChannelIds == null)
            return false;

        try {
            return jobChannelIds.indexOf(channelId) >= 0;
        } catch (Exception e) {
        }
        return false;
    }

    public static synchronized void registerJobChannel(String channelId) {
        if (jobChannelIds == null)
            jobChannelIds = new ArraySet<>(0);

        jobChannelIds.add(channelId);
    }

    /**
     * Returns the extra as a String, or null below API 18, when the notification or its extras are
     * missing, or when the key is absent.
     */
    public static String getNotificationExtra(StatusBarNotification sbn, String key) {
        if (Build.VERSION.SDK_INT < 18)
            return null;

        String ss = null;
        Notification no = sbn.getNotification();
        if (no != null) {
            Bundle ex = NotificationCompat.getExtras(no);
            if (ex != null) {
                CharSequence text = ex.getCharSequence(key);
                if (text != null)
                    return text.toString();
            }
        }
        return ss;
    }

    /**
     * True only on API 21 exactly, not on 22 or later.
     */
    public static final boolean isLollipop() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Capitalizes the first character using the app locale, e.g. "draw over other apps" becomes
     * "Draw over other apps". An unknown permission or an empty label throws and the raw
     * permission name is returned instead.
     */
    public static String getPermissionLabel(PackageManager pm, String permName) {
        try {
            PermissionInfo pi = pm.getPermissionInfo(permName, 0);
            String label = pi.loadLabel(pm).toString();
            return label.substring(0, 1).toUpperCase(LocaleManager.getAppLocale()) + label.substring(1);
        } catch (Exception e) {
        }
        return permName;
    }

    public static synchronized void registerMiscChannel(String channelId) {
        if (miscChannelIds == null)
            miscChannelIds = new ArraySet<>(0);

        miscChannelIds.add(channelId);
    }

    /**
     * Same matching as containsPermission: exact, case-sensitive equality; a null array gives
     * false.
     */
    public static boolean containsPermissionEntry(String[] perms, String permission) {
        if (perms != null) {
            for (String pp : perms) {
                if (permission.equals(pp))
                    return true;
            }
        }
        return false;
    }

    /**
     * Ready means the window is not invalid and its instance state has not been saved. Any
     * Activity that is neither ActivityBase nor the named subclass, or a failed reflective call,
     * is treated as having saved state and so is never ready.
     */
    public static boolean isWindowReady(Activity aa) {
        if (aa == null)
            return true;

        boolean stateSaved;

        if (aa instanceof ActivityBase) {
            ActivityBase ab = (ActivityBase) aa;
            stateSaved = ab.IsInstanceStateSaved();
        } else if (isBaseWindowSubclass(aa)) {
            try {
                Class cc = Class.forName("com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd");
                Method mm = cc.getMethod("IsInstanceStateSaved");
                stateSaved = (Boolean) mm.invoke(aa);
            } catch (Exception e) {
                stateSaved = true;
            }
        } else {
            stateSaved = true;
        }

        return !stateSaved && !isWindowInvalid(aa);
    }

    /**
     * Reads a private field of Toolbar by reflection; returns null when there is no main toolbar,
     * the field is absent, or access fails.
     */
    public static View getToolbarTitleView(blBaseGgFrgWnd aa) {
        final Toolbar tb = aa.GetMainToolbar();
        if (tb == null)
            return null;

        try {
            final String TitleTextViewFieldName = "\u6522"; // Toolbar's title view field
            Field ff = Toolbar.class.getDeclaredField(TitleTextViewFieldName);
            ff.setAccessible(true);
            return (View) ff.get(tb);
        } catch (Exception ex) {}
        return null;
    }

    @SuppressWarnings("deprecation")
    public static NotificationCompat.Builder setLegacyPriority(NotificationCompat.Builder builder, int priority) {
        if (Build.VERSION.SDK_INT < 26)
            builder.setPriority(priority);
        return builder;
      }

    /**
     * Maps the four standard app-ops modes to their constant names; any other value is labelled
     * with its number, e.g. 7 gives "UNKNOWN(7)".
     */
    public static String describeAppOpsMode(int mode) {
        switch (mode) {
            case AppOpsManager.MODE_ALLOWED:
                return "MODE_ALLOWED";

            case AppOpsManager.MODE_IGNORED:
                return "MODE_IGNORED";

            case AppOpsManager.MODE_ERRORED:
                return "MODE_ERRORED";

            case AppOpsManager.MODE_DEFAULT:
                return "MODE_DEFAULT";

            default:
                return "UNKNOWN(" + mode + ")";
        }
    }

    /**
     * Opens the channel page only on API 26+ when channelId names an existing channel; otherwise
     * the app notification page, or the app details page below API 21. Returns false if no
     * activity could be started.
     */
    public static boolean openNotificationSettings(Context context, String channelId) {
        Intent it;
        if (Build.VERSION.SDK_INT < 21) {
            it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.setData(Uri.parse("package:" + context.getPackageName()));
        } else {
            it = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Legacy extras carried alongside the API 26 extra so that settings apps reading
            // either form can find the package.
            it.putExtra("app_package", context.getPackageName());
            it.putExtra("app_uid", context.getApplicationInfo().uid);
            if (Build.VERSION.SDK_INT >= 26) {
                it.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                if (channelId != null) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm.getNotificationChannel(channelId) != null) {
                        it.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                        it.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                    }
                }
            }
        }

        try {
            if (context instanceof Activity) {
                Activity aa = (Activity) context;
                // A negative request code delivers no result, so this acts like startActivity
                // while staying in the caller's task.
                aa.startActivityForResult(it, -1);
            } else {
                // Starting an activity from a non-Activity context requires a new task.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
            return true;
        } catch (Exception ex) {
            // no app
        }
        return false;
    }

    /**
     * A null referrer is stored as empty. A non-empty referrer is URL-decoded first, e.g.
     * "a%3D1%26b%3D2" becomes "a=1&b=2", the form parseReferrerParams splits; bad encoding or
     * missing package info aborts without writing anything.
     */
    public static void recordInstallReferrer(Context context, String referrer, long referrerClickTs, long installBeginTs) {
        if (referrer == null)
            referrer = "";

        if (referrer.length() != 0) {
            try {
                referrer = URLDecoder.decode(referrer, "UTF-8");
            } catch (Throwable th) {
                // Bad referrer encoding.
                return;
            }
        }

        PackageInfo pi = DumpWriter.getPackageInfo(context, context.getPackageName());
        if (pi == null)
            return;

        long appUpdateTs = pi.lastUpdateTime;
        long appVer;
        // getLongVersionCode exists only from API 28; older levels use the int versionCode.
        if (Build.VERSION.SDK_INT >= 28)
            appVer = pi.getLongVersionCode();
        else
            appVer = pi.versionCode;

        // Stores the referrer with click and install-begin times, the app update time and version,
        // and the time of recording under short keys.
        PrefStore.PrefEditor ed = getReferrerStore(context).edit();
        ed.putString("r", referrer);
        ed.putLong("rc", referrerClickTs);
        ed.putLong("ib", installBeginTs);
        ed.putLong("au", appUpdateTs);
        ed.putLong("av", appVer);
        ed.putLong("u", System.currentTimeMillis());
        ed.apply();
    }

    /**
     * No-op below API 26, where channels do not exist.
     */
    public static void createNotificationChannelSafely(Context context, NotificationChannel channel) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Uses the same class lock as registerMiscChannel.
     */
    public static synchronized boolean isMiscChannelRegistered(String channelId) {
        if (miscChannelIds == null)
            return false;

        return miscChannelIds.indexOf(channelId) >= 0;
    }

    /**
     * Below API 26 the id is returned unchanged. A known id gets its channel created once and is
     * recorded in the job set; "miscellaneous" is recorded but not created. Any other id is
     * replaced by "bl_misc", which is itself known, so the recursion stops after one level.
     */
    public static String ensureNotificationChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT < 26)
            return channelId;

        if (isJobChannelRegistered(channelId))
            return channelId;

        if ("bl_run_job".equals(channelId)) {
            registerJobChannel(channelId);
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(StringRes.bl_running_services), NotificationManager.IMPORTANCE_MIN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setSound(null,  null);
            channel.enableLights(false);
            channel.setShowBadge(false);
            createNotificationChannelSafely(context, channel);
            return channelId;
        }

        if ("bl_misc".equals(channelId)) {
            registerJobChannel(channelId);
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(StringRes.bl_miscellaneous), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null,  null);
            channel.enableLights(false);
            createNotificationChannelSafely(context, channel);
            return channelId;
        }

        // Only this channel takes its name from channelName; the other known channels use string
        // resources.
        if ("bl_new_version".equals(channelId)) {
            registerJobChannel(channelId);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null,  null);
            channel.enableLights(false);
            channel.setShowBadge(true);
            createNotificationChannelSafely(context, channel);
            return channelId;
        }

        if ("miscellaneous".equals(channelId)) {
            // channel default
            registerJobChannel(channelId);
            return channelId;
        }

        return ensureNotificationChannel(context, "bl_misc", null);
    }
}
