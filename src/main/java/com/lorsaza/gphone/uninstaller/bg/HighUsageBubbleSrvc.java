/*
 * Runs a foreground service that owns three overlay windows: a usage bubble, its slide-in popup
 * and its satellite launcher. The static helpers send the service an intent whose "cmd" extra is 1
 * (attach all), 3 (refresh the bubble) or anything else (remove and stop). onCreate builds the
 * modules, all on one WindowManager. Every later command, configuration change and onDestroy walks
 * the same list in order: popup, satellite, bubble.
 */
package com.lorsaza.gphone.uninstaller.bg;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RuntimePermissionsWnd;

import java.util.ArrayList;

import unnamed.CommonUtils;
import unnamed.ForegroundService;
import unnamed.OverlayWindow;
import unnamed.PermissionUtils;
import unnamed.PrefStore;
import unnamed.SatelliteLauncher;
import unnamed.SlideInPopup;
import unnamed.UsageBubble;

/**
 * Hosts the overlay windows of the high usage bubble.
 */
public final class HighUsageBubbleSrvc extends ForegroundService {

	/**
	 * Sends cmd 1 only when the bubble preference is on and overlay permission is held. A missing
	 * permission is reported through a notification, not an exception.
	 */
	public static void startBubble(Context cx) {
		// no need if disabled
		if (!PrefWnd.isBubbleEnabled(cx)) {
			return;
		}
		if (!RuntimePermissionsWnd.hasOverlayPermission(cx)) {
			CommonUtils.postNotification(cx, "HighUsageBubbleSrvc: permission not granted!");
			return;
		}
		Intent intent = new Intent(cx, HighUsageBubbleSrvc.class);
		intent.putExtra("cmd", 1);
		PermissionUtils.startServiceSafely(cx, intent);
	}

	/**
	 * Stopping the service runs onDestroy, which calls onStop on every module.
	 */
	public static void stopBubble(Context cx) {
		Intent intent = new Intent(cx, HighUsageBubbleSrvc.class);
		cx.stopService(intent);
	}

	/**
	 * Same checks as startBubble, but it returns silently when permission is missing.
	 */
	public static void refreshBubble(Context cx) {
		if (!PrefWnd.isBubbleEnabled(cx)) {
			return;
		}
		if (!RuntimePermissionsWnd.hasOverlayPermission(cx)) {
			return;
		}
		Intent intent = new Intent(cx, HighUsageBubbleSrvc.class);
		intent.putExtra("cmd", 3);
		PermissionUtils.startServiceSafely(cx, intent);
	}

	/**
	 * Filled in onCreate, which runs before any onStartCommand or onDestroy. The order matters
	 * because each loop attaches, stops or updates the popup and satellite before the bubble.
	 */
	public ArrayList<OverlayWindow> modules;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		removeViews(this);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PrefStore pst = new PrefStore(this, "jpref", "high_usage_bubble");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		UsageBubble ub = new UsageBubble(this, wm, pst);
		// These two windows are held by the bubble and also listed as modules, so the service
		// drives their lifecycle directly.
		ub.slidePopup = new SlideInPopup(this, wm);
		ub.satellite = new SatelliteLauncher(this, wm);

		// add modules
		modules = new ArrayList<>();
		modules.add(ub.slidePopup);
		modules.add(ub.satellite);
		modules.add(ub);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				// A missing "cmd" reads as 0 and falls into the stop branch. An intent with no
				// extras at all does nothing.
				final int cmd = extras.getInt("cmd", 0);
				if (cmd == 1) {
					// start bubble
					for (OverlayWindow m : modules) {
						m.attach();
					}
				} else if (cmd == 3) {
					// refresh the usage bubble, attaching it first if needed
					for (OverlayWindow m : modules) {
						if (m instanceof UsageBubble) {
							// Attach only when not yet attached, then call onAttached every time
							// so an already visible bubble is refreshed too.
							if (!m.attached) {
								m.attach();
							}
							m.onAttached();
						}
					}
				} else {
					// stop bubble
					removeViews(this);
					stopSelf();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public final void removeViews(Context cx) {
		for (OverlayWindow m : modules) {
			m.onStop(cx);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every module sees the new configuration before any module updates its layout.
		for (OverlayWindow m : modules) {
			m.onConfigurationChanged(this);
		}
		for (OverlayWindow m : modules) {
			m.updateLayout();
		}
	}
}
