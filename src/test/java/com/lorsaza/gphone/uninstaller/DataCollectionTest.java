package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.bg.BgSrvc;
import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.db.DataProvider;
import com.lorsaza.gphone.uninstaller.srvc.PkgInitSrvc;
import com.lorsaza.gphone.uninstaller.srvc.PkgUpdateSrvc;
import com.lorsaza.gphone.uninstaller.util.SimpleStatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.CheckyContract;
import unnamed.HistoryStore;
import unnamed.InstallTable;
import unnamed.PackageContract;
import unnamed.PowerHistory;
import unnamed.UsageColumns;

/**
 * J02 to J08: what the background recording writes to the data layer, started the way the app
 * and the system start it.
 */
@RunWith(Host.FreshApp.class)
public final class DataCollectionTest {
	/** The device: the app installed with its (host-given) certificate, Play services present. */
	private final Application app = new Host().app;
	private final ContentResolver cr = app.getContentResolver();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(DataProvider.class, "com.lorsaza.gphone.uninstaller.pro.data");
	}

	/** Runs the main thread while the app's worker threads finish, until cond holds (5 s at most). */
	private static void await(String what, BooleanSupplier cond) {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue(what, cond.getAsBoolean());
	}

	/** Usage time, launches and notifications recorded for a package (all days). */
	private long[] usageOf(String pkg) {
		Cursor c = cr.query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_SUM, "p.pkg=?", new String[] {pkg}, null);
		try {
			return c != null && c.moveToFirst() ? new long[] {c.getLong(1), c.getInt(2), c.getInt(3)} : new long[3];
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private int count(Uri uri, String[] projection, String selection, String... args) {
		Cursor c = cr.query(uri, projection, selection, args.length == 0 ? null : args, null);
		int n = c == null ? 0 : c.getCount();
		if (c != null) {
			c.close();
		}
		return n;
	}

	private void install(String pkg, String label, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** J02: turning tracking on starts the background service, turning it off stops it. */
	@Test
	public void trackingOnAndOffStartsAndStopsTheBackgroundService() {
		BgRecv.toggleBgSrvc(app, true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BgSrvc.class.getName(), started.getComponent().getClassName());

		BgRecv.toggleBgSrvc(app, false);
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(BgSrvc.class.getName(), stopped.getComponent().getClassName());
	}

	/** J03: when another app comes to the front, the time of the app it replaces is recorded. */
	@Test
	public void usageOfTheAppLeftIsRecorded() {
		BgSrvc.TopAppNotifier.notifyTopAppChanged("com.example.a", false);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		BgSrvc.TopAppNotifier.notifyTopAppChanged("com.example.b", false);

		await("usage of the app left", () -> usageOf("com.example.a")[0] == 30000);
		assertEquals(1, usageOf("com.example.a")[1]);
	}

	/** J04: the screen turned off records the screen time, turned on again a phone check. */
	@Test
	public void screenOffAndOnRecordAPhoneCheck() {
		app.getSharedPreferences("bg_srvc", Context.MODE_PRIVATE).edit()
				.putLong("scr_on", System.currentTimeMillis() - 60000).commit();
		BgSrvc.recordScreenOff(app);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		BgSrvc.recordScreenOn(app);

		await("phone check recorded", () -> {
			Cursor c = cr.query(CheckyContract.CONTENT_URI, CheckyContract.PROJECTION, null, null, null);
			boolean done = c.moveToFirst() && c.getInt(2) == 1 && c.getLong(3) == 60000;
			c.close();
			return done;
		});
	}

	/** J05: a notification posted by an app counts for that app. */
	@Test
	public void postedNotificationIsCounted() {
		NotyListenerSrvc srvc = Robolectric.buildService(NotyListenerSrvc.class).create().get();
		Notification n = new Notification();
		n.icon = android.R.drawable.star_on;
		StatusBarNotification sbn = new StatusBarNotification("com.example.a", "com.example.a", 7, null,
				Process.myUid(), 0, 0, n, UserHandle.getUserHandleForUid(Process.myUid()), System.currentTimeMillis());
		NotyListenerSrvc.syncNotifications(srvc, new SimpleStatusBarNotification[] {new SimpleStatusBarNotification(sbn)}, null);

		await("notification counted", () -> usageOf("com.example.a")[2] == 1);
	}

	/** J06: a battery event is kept with the battery level and read back through the provider. */
	@Test
	public void batteryEventIsKeptWithItsLevel() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 50);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
		app.sendStickyBroadcast(battery);

		final int before = HistoryStore.getInstance().getCount();
		PowerHistory.removeAt(16);

		final ArrayList<long[]> records = new ArrayList<>();
		int n = PowerHistory.readData(app, r -> records.add(new long[] {r.time, r.flag, r.level}));
		// the stored records, the new one last, then the live one
		assertEquals(before + 2, n);
		long[] event = records.get(n - 2);
		assertEquals(50, event[2]);
		assertEquals(16 | HistoryStore.FLAG_CHARGING, event[1] & (0xFF | HistoryStore.FLAG_CHARGING));
	}

	/** J07: an installed app is logged in the install table with its version. */
	@Test
	public void installedAppIsLogged() {
		install("com.example.app", "Example", "2.1");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		shadowOf(Looper.getMainLooper()).idle();

		Intent update = shadowOf(app).getNextStartedService();
		assertNotNull("install handed on", update);
		assertEquals(PkgUpdateSrvc.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(PkgUpdateSrvc.class, update).create().startCommand(0, 1);

		await("install logged", () -> count(InstallTable.CONTENT_URI, InstallTable.PROJECTION,
				"p.pkg=? AND i.type=1 AND i.ver=?", "com.example.app", "2.1") == 1);
	}

	/** J08: the first run builds the package table from the installed apps. */
	@Test
	public void firstRunBuildsThePackageTable() {
		install("com.example.one", "One", "1.0");
		install("com.example.two", "Two", "1.0");
		PkgInitSrvc.start(app, true);
		Intent init = shadowOf(app).getNextStartedService();
		assertNotNull("package table build started", init);
		Robolectric.buildService(PkgInitSrvc.class, init).create();

		await("package table built", () -> count(PackageContract.CONTENT_URI, PackageContract.DEFAULT_PROJECTION,
				"pkg=? OR pkg=?", "com.example.one", "com.example.two") == 2);
	}
}
