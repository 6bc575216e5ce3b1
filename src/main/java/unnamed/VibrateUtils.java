package unnamed;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates for a usage reminder, with the same pattern the reminder notifications use.
 */
public final class VibrateUtils {
    public static final long[] REMINDER_PATTERN = {0, 300, 200, 100, 100, 100};

    private VibrateUtils() {
    }

    /** True when the device can give haptic feedback (it has a vibrator). */
    public static boolean isHapticEnabled(Context ctx) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        return null != v && v.hasVibrator();
    }

    /** A device without a vibrator, or a refused call, is ignored. */
    public static void vibrate(Context ctx) {
        try {
            Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            if (null != v && v.hasVibrator()) {
                v.vibrate(REMINDER_PATTERN, -1);
            }
        } catch (Exception ignored) {
        }
    }
}
