/*
 * Reports whether the device is plugged in and its charge level as a fraction from 0 to 1, both
 * read from the intent returned for the battery-changed filter. When a sysfs charge counter file
 * exists, a nonzero reading from it overrides the level. Whether that file exists is checked once
 * and cached in a static field.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Utility for battery related operations.
 */
public class BatteryUtils {

    public static final IntentFilter batteryFilter =
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // 0 = not checked yet, 1 = charge counter file present, -1 = absent
    public static int chargeCounterState = 0;

    /**
     * Maps the plugged extra to 2 for USB, 1 for AC or wireless, and 0 otherwise, including when
     * no intent comes back.
     */
    public static int getChargerType() {
        int status = 0;
        Intent intent = PermissionUtils.registerReceiverSafely(AppContext2.getContext(), null, batteryFilter);
        if (intent != null) {
            status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        }
        if (status == BatteryManager.BATTERY_PLUGGED_USB) {
            return 2;
        } else if (status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            return 1;
        }
        return 0;
    }

    public static byte getBatteryLevelByte() {
        // The cast truncates, so a level of 0.5 gives 50.
        return (byte) (getBatteryLevel() * 100);
    }

    public static float getBatteryLevel() {
        Intent intent = PermissionUtils.registerReceiverSafely(AppContext2.getContext(), null, batteryFilter);
        if (intent != null) {
            try {
                int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int n = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Clamps the level into the scale, so a scale of 200 and a level of 100 give 0.5.
                n = Math.max(0, Math.min(max, n));
                float batLevel = (float) n / (float) max;

                // Only the first call checks the file; later calls reuse the cached state.
                if (chargeCounterState == 0) {
                    File file = new File("/sys/devices/platform/cpcap_battery/power_supply/battery/charge_counter");
                    if (file.exists()) {
                        chargeCounterState = 1;
                    } else {
                        chargeCounterState = -1;
                    }
                }

                if (chargeCounterState == 1) {
                    float counter = getChargeCounter();
                    // NaN or zero marks the counter unusable, so the extras-based level is kept.
                    if (!Float.isNaN(counter) && counter != 0) {
                        batLevel = counter;
                    }
                }
                return batLevel;
            } catch (Throwable e) {
                return 0;
            }
        }
        return 0;
    }

    public static float getChargeCounter() {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream("/sys/devices/platform/cpcap_battery/power_supply/battery/charge_counter"), 256));
            // An empty file makes readLine return null, which parseInt rejects, so the method
            // returns NaN.
            String s = inputStream.readLine();
            inputStream.close();
            inputStream = null;
            // Clamped to 0..100 and then scaled, so a reading of 250 gives 1.0.
            int val = Math.max(0, Math.min(100, Integer.parseInt(s)));
            return val / 100f;
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return Float.NaN;
    }

    public static boolean isCharging() {
        return getChargerType() != 0;
    }
}
