/*
 * Listens for battery-change broadcasts and records the battery percentage on the shared BgSrvc
 * whenever it differs from the last value kept there, posting message 302 with the new percentage
 * as arg1 to the service's handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;

/**
 * Battery change receiver
 */
public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Shared service object: its mLastScrState field holds the last percentage seen, and its
     * mHandler, which may be null, receives the update messages.
     */
    public final BgSrvc service;

    public BatteryReceiver(BgSrvc srvc) {
        service = srvc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action ends the call without touching the service state.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // The level is multiplied by 100 and the int cast truncates toward zero, so 0.567
            // becomes 56 and changes smaller than one percent are not forwarded.
            final int vLevel = (int) (100 * BatteryUtils.getBatteryLevel());
            // Only changes are forwarded. mLastScrState is updated even when no handler exists.
            if (vLevel != service.mLastScrState) {
                service.mLastScrState = vLevel;
                final Handler handler = service.mHandler;
                if (handler != null) {
                    DumpWriter.sendMessage(handler, handler.obtainMessage(
                            302, vLevel, 0), true, 0);
                }
            }
        }
    }
}
