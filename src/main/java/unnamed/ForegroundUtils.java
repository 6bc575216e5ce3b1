/*
 * Queries the device about this app's place on screen: whether its own process is in the
 * foreground while the keyguard is unlocked, and whether the default home activity belongs to this
 * package. The methods read system services afresh on each call.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

public final class ForegroundUtils {

    public interface Placeholder {
    }


    // detect app in top
    public static boolean isAppForeground(Context ctx) {
        // A locked keyguard means not in the foreground. API 28 and later use isKeyguardLocked;
        // older releases use inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.isKeyguardLocked())
                return false;
        } else {
            KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) {
                return false;
            }
        }

        boolean isForeground = false;
        final int myPid = android.os.Process.myPid();

        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses != null && runningAppProcesses.size() != 0) {
                // Only this process's own entry counts, and only at IMPORTANCE_FOREGROUND. The
                // loop stops at the first matching pid, and a null list or missing entry gives
                // false.
                for (ActivityManager.RunningAppProcessInfo appProc : runningAppProcesses) {
                    if (appProc.pid == myPid) {
                        if (appProc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            isForeground = true;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // treated as not in foreground
        }
        return isForeground;
    }


    public static final int[] pidHolder = new int[1];

    public static ComponentName getDefaultLauncher(Context context) {
        // Resolves the activity that handles the HOME intent, restricted to MATCH_DEFAULT_ONLY.
        final ResolveInfo home = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName result = home == null || home.activityInfo == null ? null
                : new ComponentName(home.activityInfo.packageName, home.activityInfo.name);
        // Non-null only when the home activity lives in this app's own package; any other launcher
        // yields null.
        if (result == null || !result.getPackageName().equals(context.getPackageName())) {
            result = null;
        }
        return result;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }



}
