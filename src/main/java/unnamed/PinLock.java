package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

/**
 * The PIN lock's settings, kept with the app's settings: "lock_with_pin" turns it on once a PIN
 * ("lock_pin") is set; "lock_app_settings" puts the settings and the app's changing actions behind
 * the PIN, "lock_high_usage_opts" the usage-limit reminders' options.
 */
public final class PinLock {
    public static final String KEY_ENABLED = "lock_with_pin";
    public static final String KEY_PIN = "lock_pin";

    public static boolean isPinEnabled(Context context) {
        return PrefWnd.getBool(context, KEY_ENABLED, false)
                && !TextUtils.isEmpty(PrefWnd.prefs(context).getString(KEY_PIN, null));
    }

    /** Set while a call asks for the PIN wherever the lock is on (runAfterUnlock). */
    private static boolean alwaysAsking;

    /** The settings and the app's changing actions ask for the PIN first. */
    public static boolean isLocked(Context context) {
        return isPinEnabled(context) && (alwaysAsking || PrefWnd.getBool(context, "lock_app_settings", true));
    }

    /** The usage-limit reminders' options are behind the PIN. */
    public static boolean isLockEnabled(Context context) {
        return isPinEnabled(context) && PrefWnd.getBool(context, "lock_high_usage_opts", false);
    }

    /** Opens a usage-limit option, after the PIN (UsageDao.runAfterUnlock) where they are behind it. */
    public static void runAfterLimitsUnlock(Context context, Runnable block) {
        if (!isLockEnabled(context)) {
            block.run();
            return;
        }
        runAfterUnlock(context, true, block);
    }

    /** UsageDao.runAfterUnlock, asking for the PIN wherever the lock is on if always is set. */
    public static void runAfterUnlock(Context context, boolean always, Runnable block) {
        alwaysAsking = always;
        try {
            UsageDao.runAfterUnlock(context, block);
        } finally {
            alwaysAsking = false;
        }
    }

    public static boolean checkPassword(Context context, String input) {
        String pin = PrefWnd.prefs(context).getString(KEY_PIN, null);
        return !TextUtils.isEmpty(pin) && pin.equals(input);
    }

    /** Sets the PIN and turns the lock on; a null PIN turns it off. */
    public static void setPin(Context context, String pin) {
        PrefWnd.prefs(context).edit2().putString(KEY_PIN, pin).putBoolean(KEY_ENABLED, pin != null).apply();
    }
}
