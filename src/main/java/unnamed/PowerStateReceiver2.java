/*
 * Reacts to shutdown and power-state broadcasts. Shutdown is handed to BgRecv.onShutdown.
 * Power-save and device-idle changes are reported as text notifications built from PowerManager
 * and BatteryUtils readings. The service passed to the constructor is not kept.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.bg.BgSrvc;

public class PowerStateReceiver2 extends BroadcastReceiver {

    public PowerStateReceiver2(BgSrvc service) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            BgRecv.onShutdown(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
            // The API check keeps isPowerSaveMode, added in Lollipop, from being called on older
            // systems. For example, power save on, a USB charger and level 0.85 give "power save
            // mode: true, cur pwr: usb, 85%".
            StringBuilder builder = StringUtils2.newBuilder("power save mode: ")
                    .append(AppContext2.getApp().getPowerManager().isPowerSaveMode())
                    .append(", cur pwr: ");
            int chargerType = BatteryUtils.getChargerType();
            // 1 = AC, 2 = USB, 4 = wireless, anything else = running on battery
            String chargerName = chargerType == 1 ? "AC"
                    : chargerType == 2 ? "USB"
                    : chargerType == 4 ? "Wireless"
                    : "Battery";
            // The level is multiplied by 100 and truncated by the int cast, so 0.857 shows as 85%.
            CommonUtils.postNotification(context, builder
                    .append(chargerName.toLowerCase())
                    .append(", ")
                    .append((int) (BatteryUtils.getBatteryLevel() * 100)).append("%")
                    .toString());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
            // Idle mode is queried only from Marshmallow on, where isDeviceIdleMode exists.
            CommonUtils.postNotification(context, StringUtils2.newBuilder("device idle mode: ")
                    .append(AppContext2.getApp().getPowerManager().isDeviceIdleMode())
                    .toString());
        }
    }
}
