package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.os.UserHandle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;


import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.pwr.BatteryUsageLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.CheckyLogOfDateWnd;
import com.lorsaza.gphone.uninstaller.wnd.CheckyLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogOfDayWnd;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import unnamed.AppListFragment;
import unnamed.ChartFillView;
import unnamed.ChartFragment;
import unnamed.ChartLineLayer;
import unnamed.CheckyLogFragment;

/**
 * J14 to J17: the phone-check, notification-count, install and battery logs, reached from the
 * app's start as a user reaches them, after the system's broadcasts and calls that the app records.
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

	private static void back(Host host) {
		host.top().onBackPressed();
		host.settle();
		host.dismissHint();
	}

	/** J14: the phone-check log after the screen was turned off and on twice, and its day's detail. */
	@Test
	public void phoneCheckLogShowsTheChecksAndOpensADay() throws InterruptedException {
		Host host = started();
		for (int i = 0; i < 2; i++) {
			screen(host, false);
			// Off for 3 s of the wall clock, which the app's System.currentTimeMillis() reads.
			Thread.sleep(3000);
			screen(host, true);
		}
		host.sideMenu("Phone checks");
		assertTrue(host.describe(), host.top() instanceof CheckyLogWnd);
		// The day's count is read through the signing-certificate check (no count on a build not
		// signed by its maker); the overview and the chart of the days show.
		assertTrue(host.describe(), host.describe().contains("phone checks today"));
		host.dropDown(host.app.getResources().getStringArray(R.array.checky_tab_titles)[1]);
		View log = host.fragment(CheckyLogFragment.class).getView();
		// The caption, the day's button and the day read the app's texts, no placeholder.
		assertTrue(Host.texts(log), Host.texts(log).matches("Average 2 times / day\nMore\nToday[^\n]*\n\\d+\n"));
		log.findViewById(R.id.summary_info).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof CheckyLogOfDateWnd);
		// The day's timeline holds the screen's events.
		assertTrue(host.describe(), host.describe().contains("Screen on, unlocked"));
	}

	/**
	 * J15: counting turned on in the settings; once notification access is on, the log tells that
	 * the listener is not connected until the system connects it. Then Alpha's notifications are
	 * counted: the day and the app open from the log.
	 */
	@Test
	public void notificationLogCountsAnAppsNotificationsByDayAndApp() {
		Host host = new Host();
		host.install(Host.packageInfo("com.example.alpha", "Alpha", "2.1"), true);
		host.launchAndAccept();
		host.dismissHint();
		host.sideMenu("Notifications");
		assertTrue(host.describe(), host.top() instanceof PrefWnd);
		CheckBoxPreference counting = (CheckBoxPreference) ((PrefWnd) host.top()).findPreference("noty_log");
		host.tapSetting(((PreferenceActivity) host.top()).getListView(), "noty_log");
		assertTrue(counting.isChecked());
		back(host);
		assertTrue(host.describe(), host.top() instanceof NotyCountLogWnd);

		assertEquals(View.GONE, host.top().findViewById(R.id.noty_count_msg_frg).getVisibility());

		// The user turns on notification access in the system's settings; the system has not
		// connected the app's listener yet when the log opens again.
		Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(host.app, NotyListenerSrvc.class).flattenToString());
		back(host);
		host.sideMenu("Notifications");
		View notice = host.top().findViewById(R.id.noty_count_msg_frg);
		assertEquals(host.describe(), View.VISIBLE, notice.getVisibility());
		notice.performClick();
		host.settle();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, host.external.get(host.external.size() - 1).getAction());
		NotyListenerSrvc listener = Robolectric.buildService(NotyListenerSrvc.class).create().get();
		listener.onListenerConnected();
		host.backFromExternal();
		assertEquals(View.GONE, host.top().findViewById(R.id.noty_count_msg_frg).getVisibility());

		for (int i = 0; i < 3; i++) {
			Notification n = new Notification();
			n.icon = android.R.drawable.star_on;
			StatusBarNotification sbn = new StatusBarNotification("com.example.alpha", "com.example.alpha", 7 + i, null,
					Process.myUid(), 0, 0, n, UserHandle.getUserHandleForUid(Process.myUid()), System.currentTimeMillis());
			shadowOf(listener).addActiveNotification(sbn);
			listener.onNotificationPosted(sbn);
		}
		host.settle();
		back(host);
		host.sideMenu("Notifications");
		assertTrue(host.describe(), host.top() instanceof NotyCountLogWnd);

		// The chart of the days counts Alpha's three and opens today, whose hours chart and apps
		// page count them too.
		host.dropDown(host.app.getResources().getStringArray(R.array.dlg_count_list)[1]);
		String chart = Host.texts(host.fragment(ChartFragment.class).getView());
		assertTrue(chart, chart.contains("Average 3 times / Day"));
		host.top().findViewById(R.id.open_log).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof NotyCountLogOfDayWnd);
		assertTrue(host.describe(), host.describe().contains("Day by hour: #3 / times"));
		host.dropDown(host.app.getResources().getStringArray(R.array.ncl_date_pg_desc)[1]);
		String day = Host.texts(host.fragment(AppListFragment.class).getView());
		assertTrue(day, day.contains("#3"));
		back(host);
		// The day opens again on the page it was left on; the reminder's quiet time stays 15 min.
		host.top().findViewById(R.id.open_log).performClick();
		host.settle();
		assertEquals(2, ((NotyCountLogOfDayWnd) host.top()).pager.getCurrentItem());
		assertEquals(15 * 60 * 1000L, PrefWnd.getHighUsageDontRemindTime(host.app));
		back(host);

		// The apps page, Alpha over its day: the day's row opens Alpha's sheet, whose
		// notifications item opens Alpha's log.
		host.dropDown("Apps");
		host.tapRow(host.fragment(AppListFragment.class).getView(), "Today");
		assertTrue(host.describe(), host.top() instanceof AppOpts2Wnd);
		host.top().findViewById(R.id.smsOpt).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof NotyCountLogOfAppWnd);
	}

	/** J16: the install log lists an app the system installed; its row opens the app's history. */
	@Test
	public void installLogListsTheInstalledAppAndOpensItsHistory() {
		Host host = started();
		host.install(Host.packageInfo("com.example.delta", "Delta", "2.1"), true);
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
		host.settle();
		host.sideMenu("Install log");
		assertTrue(host.describe(), host.top() instanceof InstallLogWnd);
		assertTrue(host.describe(), host.describe().contains("Delta"));
		host.tapRow(host.top().getWindow().getDecorView(), "v2.1");
		assertTrue(host.describe(), host.top() instanceof AppOpts2Wnd);
		host.top().findViewById(R.id.action_log).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof InstallLogOfAppWnd);
		assertTrue(host.describe(), host.describe().contains("v2.1"));
	}

	/**
	 * J17: the battery log charts the battery history with the screen and charger tracks, its label
	 * tells the level and state at the cursor; chosen as the start window in the settings, it is
	 * what the next start opens.
	 */
	@Test
	public void batteryLogChartsTheHistoryAndOpensAsTheStartWindow() {
		Host host = started();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 58);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		screen(host, false);
		host.app.sendStickyBroadcast(battery);
		host.settle();
		// Then on USB with the screen on: the chart's cursor starts on this newest record.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 64);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
		screen(host, true);
		host.app.sendStickyBroadcast(battery);
		host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		host.settle();
		host.sideMenu("Battery usage");
		assertTrue(host.describe(), host.top() instanceof BatteryUsageLogWnd);
		BatteryUsageLogWnd log = (BatteryUsageLogWnd) host.top();
		assertEquals(2, log.chartView.layers.size());
		assertTrue(log.chartView.layers.get(0) instanceof ChartFillView);
		assertTrue(log.chartView.layers.get(1) instanceof ChartLineLayer);
		assertTrue(host.describe(), host.describe().contains("64%") && host.describe().contains("\nScreen on, charging"));
		back(host);

		shadowOf(host.top()).clickMenuItem(R.id.action_setting);
		host.settle();
		host.tapSetting(((PreferenceActivity) host.top()).getListView(), "default_wnd");
		host.tapRow(host.dialog().getWindow().getDecorView(), "Battery usage");
		back(host);
		host.launch();
		assertTrue(host.describe(), host.top() instanceof BatteryUsageLogWnd);
	}
}
