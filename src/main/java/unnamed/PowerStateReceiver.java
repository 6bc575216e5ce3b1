/*
 * Singleton broadcast receiver that tracks charging state, screen state and battery level and
 * calls PowerHistory.removeAt with an event code when any of them changes. register and unregister
 * are synchronized on the class and create or drop the single instance, whose handler runs on
 * GlobalWorkerHandler's looper and receives the broadcasts. The constructor takes one first
 * sample; onReceive maps each action to a check, and recordState compares the current values with
 * the last ones and records only on a change.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class PowerStateReceiver extends BroadcastReceiver {
	static public PowerStateReceiver instance;

	public final Handler handler;
	public final Runnable sampleRunnable;

	/**
	 * Power and usage states are always 1 or 2 once sampled, so these 0 defaults make the first
	 * recordState record.
	 */
	public int lastPowerState = 0;
	public int lastUsageState = 0;
	public byte lastBatteryFlag = -1;

	static public synchronized void unregister(Context context) {
		if (null != instance) {
			try {
				// An unregister failure is ignored; any pending first sample is still removed from
				// the handler before the instance is dropped.
				context.unregisterReceiver(instance);
			} catch (Exception e) {
			}
			if (null != instance.handler) {
				instance.handler.removeCallbacks(instance.sampleRunnable);
			}
			instance = null;
			PowerHistory.removeAt(8);
		}
	}

	static public synchronized void register(Context context) {
		if (null == instance) {
			PowerHistory.removeAt(4);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			instance = new PowerStateReceiver();
			try {
				// Broadcasts arrive on the instance's handler; when that handler is null, Android
				// delivers them on the main thread.
				context.registerReceiver(instance, filter, null, instance.handler);
			} catch (Exception e) {
				AppContext.logError(e, "registerReceiver", true);
			}
		}
	}

	public PowerStateReceiver() {
		// Without the worker looper the handler stays null and the first sample runs right away
		// inside the constructor.
		Handler h = null;
		try {
			Looper looper = GlobalWorkerHandler.handler.getLooper();
			h = new Handler(looper);
		} catch (Throwable e) {
			AppContext.logError(e, "create handler for HistoryPowerRecv", true);
		}
		handler = h;
		sampleRunnable = new Runnable() {
			@Override
			public void run() {
				recordState(0);
			}
		};
		if (null == handler) {
			sampleRunnable.run();
		} else {
			handler.post(sampleRunnable);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == context || null == intent) {
			return;
		}
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		int r = -1;
		switch (action) {
			case Intent.ACTION_BATTERY_CHANGED:
				r = 0;
				break;
			case Intent.ACTION_USER_PRESENT:
				r = 1;
				break;
			case Intent.ACTION_SCREEN_ON:
				r = 2;
				break;
			case Intent.ACTION_SCREEN_OFF:
				r = 3;
				break;
			case Intent.ACTION_POWER_DISCONNECTED:
				r = 4;
				break;
			case Intent.ACTION_POWER_CONNECTED:
				r = 5;
				break;
		}
		// Battery broadcasts sample all three values, while power and screen actions first compare
		// only their own state, so a repeat with no change is dropped.
		switch (r) {
			case 0:
				recordState(0);
				break;
			case 5:
			case 4:
				// The actual charging state decides, not the action, e.g. POWER_CONNECTED while
				// not charging gives state 2 and records event 32 only if the last power state
				// differed.
				if (BatteryUtils.isCharging()) {
					r = 1;
				} else {
					r = 2;
				}
				if (r != lastPowerState) {
					recordState(1 == r ? 16 : 32);
				}
				break;
			case 3:
			case 2:
			case 1:
				// USER_PRESENT, SCREEN_ON and SCREEN_OFF all reduce to the current screen state.
				if (AppUtils.isScreenOn(context)) {
					r = 1;
				} else {
					r = 2;
				}
				if (r != lastUsageState) {
					recordState(1 == r ? 64 : 128);
				}
				break;
		}
	}

	public final void recordState(int event) {
		Context ctx = AppContext2.getInstance();
		int pwrState, currUsage, removeCount = 0;
		if (BatteryUtils.isCharging()) {
			pwrState = 1;
		} else {
			pwrState = 2;
		}
		if (AppUtils.isScreenOn(ctx)) {
			currUsage = 1;
		} else {
			currUsage = 2;
		}
		byte currBatteryFlag = BatteryUtils.getBatteryLevelByte();
		// Comparing and updating the last values under the class lock keeps two concurrent calls
		// from both recording the same change; the record call itself runs outside the lock.
		synchronized (PowerStateReceiver.class) {
			if (pwrState != lastPowerState || currUsage != lastUsageState || currBatteryFlag != lastBatteryFlag) {
				lastPowerState = pwrState;
				lastUsageState = currUsage;
				lastBatteryFlag = currBatteryFlag;
				removeCount = 1;
			}
		}
		// removeCount is only a flag: 1 when any of the three values changed.
		if (removeCount > 0) {
			PowerHistory.removeAt(event);
		}
	}
}
