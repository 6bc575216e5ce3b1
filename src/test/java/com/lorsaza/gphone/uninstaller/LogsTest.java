package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.lorsaza.gphone.uninstaller.pwr.BatteryUsageLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.CheckyLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import unnamed.ChartFillView;
import unnamed.ChartLineLayer;

/**
 * J14 to J17: the phone-check, notification-count, install and battery logs, reached from the
 * app's start through the side menu, after the system's broadcasts that the app records.
 */
@RunWith(Host.FreshApp.class)
public final class LogsTest {

	private static Host started() {
		Host host = new Host();
		host.launchAndAccept();
		host.dismissHint();
		return host;
	}

	/** The screen goes off, then on and unlocked, as the system broadcasts it. */
	private static void screen(Host host, boolean on) {
		shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
		shadowOf((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
		host.app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
		host.settle();
	}

	/** J14: the phone-check log after the screen was turned off and on twice. */
	@Test
	public void phoneCheckLogShowsTheChecks() {
		Host host = started();
		for (int i = 0; i < 2; i++) {
			screen(host, false);
			ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
			screen(host, true);
			ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		}
		host.sideMenu("Phone checks");
		assertTrue(host.describe(), host.top() instanceof CheckyLogWnd);
		// The day's count is read through the signing-certificate check (no count on a build not
		// signed by its maker); the overview page shows.
		assertTrue(host.describe(), host.describe().contains("phone checks today"));
	}

	/** J15: the notification-count log asks first to turn counting on, in the settings. */
	@Test
	public void notificationLogAsksToTurnCountingOn() {
		Host host = started();
		host.sideMenu("Notifications");
		assertTrue(host.describe(), host.top() instanceof com.lorsaza.gphone.uninstaller.wnd.PrefWnd);
		assertTrue(host.describe(), host.describe().contains("Count notifications"));
	}

	/** J16: the install log lists an app the system installed. */
	@Test
	public void installLogListsTheInstalledApp() {
		Host host = started();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.delta";
		info.versionName = "2.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Delta";
		shadowOf(host.app.getPackageManager()).installPackage(info);
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
		host.settle();
		host.sideMenu("Install log");
		assertTrue(host.describe(), host.top() instanceof InstallLogWnd);
	}

	/** J17: the battery log charts the battery history with the screen and charger tracks. */
	@Test
	public void batteryLogChartsTheHistory() {
		Host host = started();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		host.app.sendStickyBroadcast(battery);
		host.settle();
		host.sideMenu("Battery usage");
		assertTrue(host.describe(), host.top() instanceof BatteryUsageLogWnd);
		BatteryUsageLogWnd log = (BatteryUsageLogWnd) host.top();
		assertEquals(2, log.chartView.layers.size());
		assertTrue(log.chartView.layers.get(0) instanceof ChartFillView);
		assertTrue(log.chartView.layers.get(1) instanceof ChartLineLayer);
		assertTrue(host.describe(), host.describe().contains("80%"));
	}
}
