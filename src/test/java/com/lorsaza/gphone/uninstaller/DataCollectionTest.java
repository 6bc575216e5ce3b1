package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.os.UserHandle;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;
import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.noty.DontTrack.NotyDontTrackAppsWnd;
import com.lorsaza.gphone.uninstaller.widget41.EnableTrackUsage1x1WidgetProvider;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import unnamed.AppSelectionFragment;
import unnamed.CheckyContract;
import unnamed.HistoryStore;
import unnamed.InstallTable;
import unnamed.PackageContract;
import unnamed.PowerHistory;
import unnamed.UsageColumns;
import unnamed.UsageDao;

/**
 * J02 to J08: what the background recording writes to the data layer, from the events Android
 * delivers to the receivers and services that the manifest or the running app registers.
 */
@RunWith(Host.FreshApp.class)
public final class DataCollectionTest {
	private final Host host = new Host();
	private final Context app = host.app;

	@After
	public void tearDown() {
		host.stopServices();
	}

	/** Usage time, launches and notifications recorded for a package (all days). */
	private long[] usageOf(String pkg) {
		Cursor c = app.getContentResolver().query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_SUM, "p.pkg=?",
				new String[] {pkg}, null);
		try {
			return c.moveToFirst() ? new long[] {c.getLong(1), c.getInt(2), c.getInt(3)} : new long[3];
		} finally {
			c.close();
		}
	}

	/** A usage event as the system keeps it (Robolectric's ShadowUsageStatsManager), stamped now. */
	private void event(String pkg, int type) {
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(pkg,
				System.currentTimeMillis(), type);
	}

	private int count(Uri uri, String[] projection, String selection, String... args) {
		Cursor c = app.getContentResolver().query(uri, projection, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * J02: the tracking switch in the settings and the 1x1 widget's toggle stop and start the
	 * background service; once usage access is taken away, the settings' usage-access item opens
	 * the system's usage-access settings.
	 */
	@Test
	public void trackingSwitchesAndUsageAccessItemWork() {
		host.launchAndAccept();
		assertTrue("tracking runs from the start", host.running(BgSrvc.class));

		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		PrefWnd.openWndStep3(host.top());
		host.settle();
		PrefWnd settings = (PrefWnd) host.top();
		assertEquals("No", settings.findPreference("usage_access").getSummary());
		settings.onPreferenceClick(settings.findPreference("usage_access"));
		host.settle();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, host.external.get(host.external.size() - 1).getAction());

		CheckBoxPreference tracking = (CheckBoxPreference) settings.findPreference("app_usage_v2");
		tracking.setChecked(false);
		host.settle();
		assertFalse("switched off", host.running(BgSrvc.class));
		tracking.setChecked(true);
		host.settle();
		assertTrue("switched on", host.running(BgSrvc.class));

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(EnableTrackUsage1x1WidgetProvider.class, R.layout.widget_track_usage_1x1);
		widgets.getViewFor(id).findViewById(R.id.widget_toggle).performClick();
		host.settle();
		assertFalse("widget: off", host.running(BgSrvc.class));
		widgets.getViewFor(id).findViewById(R.id.widget_toggle).performClick();
		host.settle();
		assertTrue("widget: on", host.running(BgSrvc.class));
	}

	/**
	 * J03: the usage events of two apps, read while tracking runs, become usage rows; a reboot
	 * starts tracking again. The app times usage on SystemClock, which runs on Robolectric's clock.
	 */
	@Test
	public void usageEventsBecomeUsageRowsAndBootRestartsTracking() {
		host.launchAndAccept();
		event("com.example.a", UsageEvents.Event.MOVE_TO_FOREGROUND);
		host.settle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		event("com.example.a", UsageEvents.Event.MOVE_TO_BACKGROUND);
		event("com.example.b", UsageEvents.Event.MOVE_TO_FOREGROUND);
		host.settle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		event("com.example.b", UsageEvents.Event.MOVE_TO_BACKGROUND);
		event("com.example.a", UsageEvents.Event.MOVE_TO_FOREGROUND);
		host.settle();

		long[] a = usageOf("com.example.a");
		long[] b = usageOf("com.example.b");
		assertTrue("a: " + a[0], a[0] >= 30000);
		assertEquals(1, a[1]);
		assertTrue("b: " + b[0], b[0] >= 20000);
		assertEquals(1, b[1]);

		host.stopServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
		assertTrue("tracking after the boot", host.running(BgSrvc.class));
	}

	/**
	 * J04: the screen turned off for 3 s, on (locked) and unlocked counts one phone check in the
	 * checky table; the app's own count of it stays 0 on this build, whose signature is not its
	 * maker's.
	 */
	@Test
	public void screenOffOnAndUnlockCountAPhoneCheck() throws InterruptedException {
		host.launchAndAccept();
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

		shadowOf(power).setIsInteractive(false);
		shadowOf(keyguard).setinRestrictedInputMode(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.settle();
		// Off for 3 s of the wall clock (the app's System.currentTimeMillis() runs in real time here).
		Thread.sleep(3000);
		shadowOf(power).setIsInteractive(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.settle();
		shadowOf(keyguard).setinRestrictedInputMode(false);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		host.settle();

		Cursor c = app.getContentResolver().query(CheckyContract.CONTENT_URI, CheckyContract.PROJECTION, null, null, null);
		int checks = 0;
		while (c.moveToNext()) {
			checks += c.getInt(2);
		}
		c.close();
		assertEquals(1, checks);
		assertEquals(0, UsageDao.getTodayAccessCount(app));
	}

	/** J05: a posted notification counts for its app; an app on the don't-track list is not counted. */
	@Test
	public void postedNotificationIsCountedUnlessItsAppIsNotTracked() {
		host.install(Host.packageInfo("com.example.a", "Alpha", "1.0"), false);
		host.install(Host.packageInfo("com.example.b", "Beta", "1.0"), false);
		host.launchAndAccept();
		// Counting notifications is on in the settings' notifications section.
		PrefWnd.openWndStep10(host.top());
		host.settle();
		CheckBoxPreference counting = (CheckBoxPreference) ((PrefWnd) host.top()).findPreference("noty_log");
		counting.setChecked(true);
		host.top().finish();
		host.settle();
		// Beta goes on the notifications' don't-track list.
		NotyDontTrackAppsWnd.launch(host.top());
		host.settle();
		FragmentActivity dontTrack = (FragmentActivity) host.top();
		assertTrue(host.describe(), dontTrack instanceof NotyDontTrackAppsWnd);
		AppSelectionFragment page = null;
		for (Fragment f : dontTrack.getSupportFragmentManager().getFragments()) {
			if (f instanceof AppSelectionFragment && !((AppSelectionFragment) f).liaoMode) {
				page = (AppSelectionFragment) f;
			}
		}
		assertNotNull(page);
		for (int i = 0; i < page.adapter.getCount(); i++) {
			if ("com.example.b".equals(page.adapter.getItem(i).packageName)) {
				page.onListItemClick(page.listView, null, i, i);
			}
		}
		dontTrack.finish();
		host.settle();

		// The system binds the listener once notification access is granted, then posts.
		NotyListenerSrvc listener = Robolectric.buildService(NotyListenerSrvc.class).create().get();
		listener.onListenerConnected();
		for (String pkg : new String[] {"com.example.a", "com.example.b"}) {
			Notification n = new Notification();
			n.icon = android.R.drawable.star_on;
			StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 7, null, Process.myUid(), 0, 0, n,
					UserHandle.getUserHandleForUid(Process.myUid()), System.currentTimeMillis());
			shadowOf(listener).addActiveNotification(sbn);
			listener.onNotificationPosted(sbn);
		}
		host.settle();

		assertEquals(1, usageOf("com.example.a")[2]);
		assertEquals(1, usageOf("com.example.b")[2]);
		// The notifications the app counts (its selection leaves the don't-track list out): Alpha's.
		Cursor c = app.getContentResolver().query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_SUM,
				UsageDao.buildExcludeSelection(app, 11), new String[] {"0", Long.toString(Long.MAX_VALUE)}, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(3));
		c.close();
	}

	/** J06: battery and power broadcasts are kept in the battery history. */
	@Test
	public void batteryAndPowerBroadcastsAreKeptInTheBatteryHistory() {
		host.launchAndAccept();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 50);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
		app.sendStickyBroadcast(battery);
		host.settle();
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
		app.sendStickyBroadcast(battery);
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		host.settle();

		Cursor c = app.getContentResolver().query(PowerHistory.historyUri, null, null, null, null);
		boolean onBattery = false, charging = false;
		while (c.moveToNext()) {
			onBattery |= c.getInt(2) == 50 && (c.getInt(1) & HistoryStore.FLAG_CHARGING) == 0;
			charging |= c.getInt(2) == 50 && (c.getInt(1) & HistoryStore.FLAG_CHARGING) != 0;
		}
		c.close();
		assertTrue("at 50% on battery", onBattery);
		assertTrue("at 50% charging", charging);
	}

	/**
	 * J07: an install, an update (removed, added and replaced, as Android sends it) and a removal
	 * are each logged once in the install table; an install or update is notified.
	 */
	@Test
	public void installUpdateAndRemovalAreLogged() {
		host.launchAndAccept();
		Uri data = Uri.parse("package:com.example.app");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		host.install(Host.packageInfo("com.example.app", "Example", "2.1"), false);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, data));
		host.settle();
		assertEquals(1, count(InstallTable.CONTENT_URI, InstallTable.PROJECTION, "p.pkg=? AND i.type=1 AND i.ver=?",
				"com.example.app", "2.1"));
		assertNotNull("install notified", shadowOf(notifications).getNotification("com.example.app", "com.example.app".hashCode()));

		host.install(Host.packageInfo("com.example.app", "Example", "2.2"), false);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, data).putExtra(Intent.EXTRA_REPLACING, true));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, data).putExtra(Intent.EXTRA_REPLACING, true));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, data).putExtra(Intent.EXTRA_REPLACING, true));
		host.settle();
		assertEquals(1, count(InstallTable.CONTENT_URI, InstallTable.PROJECTION, "p.pkg=? AND i.type=3 AND i.ver=?",
				"com.example.app", "2.2"));
		Notification updated = shadowOf(notifications).getNotification("com.example.app", "com.example.app".hashCode());
		assertTrue(updated.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("2.2"));

		shadowOf(app.getPackageManager()).deletePackage("com.example.app");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
		host.settle();
		assertEquals(1, count(InstallTable.CONTENT_URI, InstallTable.PROJECTION, "p.pkg=? AND i.type=2", "com.example.app"));
		assertEquals(3, count(InstallTable.CONTENT_URI, InstallTable.PROJECTION, "p.pkg=?", "com.example.app"));
	}

	/** J08: the first start builds the package table from the installed apps. */
	@Test
	public void firstStartBuildsThePackageTable() {
		host.install(Host.packageInfo("com.example.one", "One", "1.0"), false);
		host.install(Host.packageInfo("com.example.two", "Two", "1.0"), false);
		host.launchAndAccept();

		assertEquals(2, count(PackageContract.CONTENT_URI, PackageContract.DEFAULT_PROJECTION, "pkg=? OR pkg=?",
				"com.example.one", "com.example.two"));
	}
}
