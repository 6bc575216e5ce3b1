/*
 * Base broadcast receiver with a static helper that turns a manifest component on or off through
 * PackageManager. It writes the setting only when it differs from the current one, and it logs any
 * failure with the component's class name instead of throwing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public abstract class ComponentToggleReceiver extends BroadcastReceiver {
    public ComponentToggleReceiver() {
        super();
    }

    public static void setEnabled(Context context, Class<?> clz, boolean enabled) {
        try {
            ComponentName componentName = new ComponentName(context, clz);
            PackageManager packageManager = context.getPackageManager();
            int currStatus = packageManager.getComponentEnabledSetting(componentName);
            // 1 = enabled, 2 = disabled; the flag 1 keeps the app from being killed
            if(enabled ? 1 != currStatus : 2 != currStatus) {
                packageManager.setComponentEnabledSetting(componentName, enabled ? 1 : 2, 1);
            }
        }
        catch(Exception e) {
            AppContext.logError(e, StringUtils2.of("for ").append(clz.getName()).toString(), true);
        }
    }
}
