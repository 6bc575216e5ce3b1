package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.mua.icon.PickMUAIconThemeWnd;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.widget41.EnableTrackUsage1x1WidgetProvider;
import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAConfWnd;
import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAProvider;
import com.lorsaza.gphone.uninstaller.widget41.usage.WidgetUsageConfWnd;
import com.lorsaza.gphone.uninstaller.widget41.usage.WidgetUsageProvider;
import com.lorsaza.gphone.uninstaller.wnd.AddShortcutWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.OpenShortcutWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalTime;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;

import unnamed.DateHelper;
import unnamed.IconStyleFragment;

/**
 * J28-J31, from the app's start: the ongoing notification and its icon theme, the daily digests,
 * the home-screen widgets and the launcher shortcuts.
 */
@RunWith(Host.FreshApp.class)
public final class NotificationsWidgetsTest {

	private static Host started() {
		Host host = new Host();
		host.launchAndAccept();
		return host;
	}

	/** The settings' notification bar section, as the start's prompt about it opens it. */
	private static PrefWnd notificationBarSettings(Host host) {
		PrefWnd.openWndStep5(host.top());
		host.settle();
		return (PrefWnd) host.top();
	}

	private static NotificationManager notifications(Host host) {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The day (as the app counts days) of a time; days back from today when back > 0. */
	private static long dayOf(long time, int back) {
		Calendar cal = DateHelper.getCalendar();
		cal.setTimeInMillis(time);
		cal.add(Calendar.DAY_OF_YEAR, -back);
		return DateHelper.toDayIndex(cal.getTimeInMillis());
	}

	/**
	 * J28: with an icon theme picked, the most-used apps turned on in the settings are posted by
	 * the running app as an ongoing notification; a tap on an app's icon opens it through the
	 * opener. No other app's use is recorded here, and on this build the usage ranking reads as
	 * none (the signature check), so the list holds the app itself.
	 */
	@Test
	public void mostUsedAppsNotificationOpensAnApp() {
		Host host = started();
		PrefWnd settings = notificationBarSettings(host);
		((CheckBoxPreference) settings.findPreference("mua_noty")).setChecked(true);
		host.settle();
		ListView section = settings.getListView();
		for (int i = 0; i < section.getCount(); i++) {
			if ("mua_noty_icon_theme".equals(((Preference) section.getItemAtPosition(i)).getKey())) {
				section.performItemClick(null, i, i);
			}
		}
		host.settle();
		IconStyleFragment themes = null;
		for (Fragment f : ((PickMUAIconThemeWnd) host.top()).getSupportFragmentManager().getFragments()) {
			themes = f instanceof IconStyleFragment ? (IconStyleFragment) f : themes;
		}
		assertNotNull(host.describe(), themes);
		// row 0 is the header with the app
		themes.listView.performItemClick(null, 1, 0);
		assertEquals("white", PrefWnd.getMuaNotyIconTheme(host.app));
		host.top().onBackPressed();
		host.settle();

		Notification bar = shadowOf(notifications(host)).getNotification(102);
		assertNotNull("most-used apps posted", bar);
		// posted again, with the white theme's icon
		assertEquals(R.drawable.ic_noty_style_white, bar.getSmallIcon().getResId());
		assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View shown = bar.contentView.apply(host.app, null);
		shown.findViewById(R.id.noty_mua_app_icon).performClick();
		host.settle();

		List<Intent> opened = host.opened;
		int opener = -1;
		for (int i = 0; i < opened.size(); i++) {
			opener = OpenAppWnd.class.getName().equals(opened.get(i).getComponent().getClassName()) ? i : opener;
		}
		assertTrue(opened.toString(), opener >= 0);
		assertEquals(host.app.getPackageName(), opened.get(opener).getStringExtra("pkg"));
		Intent app = opened.get(opener + 1);
		assertEquals(Intent.ACTION_MAIN, app.getAction());
		assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(host.app.getPackageName(), app.getComponent().getPackageName());
	}

	/** Taps a notification, as a user does, and follows it. */
	private static Activity tap(Host host, Notification n) throws Exception {
		n.contentIntent.send();
		host.settle();
		return host.top();
	}

	/**
	 * J29: the daily usage digest is posted when the alarm that the start set fires: it tells
	 * yesterday's use and phone checks (none: the signature check), and its tap opens the app at
	 * yesterday's dashboard. An app is installed (its notification opens the app's install log);
	 * the next day, the install digest, turned on in the settings, has its alarm set at once,
	 * counts the app, and its tap opens the install log. The phone's zone is set so that its
	 * midnight falls a minute and a half after the start.
	 */
	@Test
	public void dailyDigestsArePostedWhenTheirAlarmsFire() throws Exception {
		long midnight = System.currentTimeMillis() / 1000 * 1000 + 90000;
		int offset = Math.floorMod(43200 - (int) (midnight / 1000 % 86400), 86400) - 43200;
		Host host = new Host();
		host.setTimeZone(new SimpleTimeZone(offset * 1000, String.format("GMT%s%s", offset < 0 ? "-" : "+",
				LocalTime.ofSecondOfDay(Math.abs(offset)))));
		host.launchAndAccept();
		long fired = System.currentTimeMillis();
		host.fireAlarm(MainRecv.ACTION_DAILY_USAGE);
		Notification digest = shadowOf(notifications(host)).getNotification(203);
		assertNotNull("usage digest posted", digest);
		assertEquals("Used 0s, 0 phone checks", digest.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		host.install(Host.packageInfo("com.example.app", "Example", "2.1"), false);
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		host.settle();
		assertTrue("installed before midnight", System.currentTimeMillis() < midnight);
		Thread.sleep(midnight + 100 - System.currentTimeMillis());
		((CheckBoxPreference) notificationBarSettings(host).findPreference("noty_daily_install")).setChecked(true);
		host.fireAlarm(MainRecv.ACTION_DAILY_INSTALL);
		Notification installs = shadowOf(notifications(host)).getNotification(200);
		String title = installs.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		assertTrue(title, title.matches("Apps installed or updated on .+: 1"));

		assertTrue(host.describe(), tap(host, installs) instanceof InstallLogWnd);
		Activity log = tap(host, shadowOf(notifications(host)).getNotification("com.example.app", "com.example.app".hashCode()));
		assertTrue(host.describe(), log instanceof InstallLogOfAppWnd);
		assertEquals("com.example.app", log.getIntent().getStringExtra(InstallLogOfAppWnd.EXTRA_PACKAGE_NAME));
		Activity dashboard = tap(host, digest);
		assertTrue(host.describe(), dashboard instanceof DashboardWnd);
		assertEquals(dayOf(fired, 1), DateHelper.toDayIndex(((DashboardWnd) dashboard).timestamp));
	}

	/**
	 * J30: the three widgets, each added as a launcher adds it. The usage widget shows today's
	 * usage and phone checks (none: on this build the day totals read as none, as on the
	 * dashboard); the most-used-apps widget keeps what its settings window chose and
	 * lists the apps; the 1x1 widget switches tracking off and on again.
	 */
	@Test
	public void widgetsShowTodayAndSwitchTracking() {
		Host host = started();
		int usage = host.addWidget(WidgetUsageProvider.class);
		assertTrue(host.describe(), host.top() instanceof WidgetUsageConfWnd);
		host.top().onBackPressed();
		host.settle();
		assertEquals("0 second, #0", ((TextView) host.widget(usage).findViewById(R.id.usage)).getText().toString());

		int apps = host.addWidget(WidgetMUAProvider.class);
		Activity conf = host.top();
		assertTrue(host.describe(), conf instanceof WidgetMUAConfWnd);
		((CheckBox) conf.findViewById(R.id.show_more_check)).setChecked(false);
		conf.onBackPressed();
		host.settle();
		assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
		assertEquals(View.GONE, host.widget(apps).findViewById(R.id.more_bar).getVisibility());
		assertEquals(1, host.widgetRows(apps, R.id.widget_grid).size());

		int toggle = host.addWidget(EnableTrackUsage1x1WidgetProvider.class);
		host.widget(toggle).findViewById(R.id.widget_toggle).performClick();
		host.settle();
		assertFalse(PrefWnd.isTrackUsageEnabled(host.app));
		host.widget(toggle).findViewById(R.id.widget_toggle).performClick();
		host.settle();
		assertTrue(PrefWnd.isTrackUsageEnabled(host.app));
	}

	/**
	 * J31: the start gives the launcher its shortcuts, titled for their day, and yesterday's opens
	 * the dashboard at yesterday; a shortcut made in the add-shortcut window opens the dashboard at
	 * its day.
	 */
	@Test
	public void shortcutsOpenTheDashboardAtTheirDay() {
		Host host = started();
		ShortcutInfo yesterday = null;
		String titles = "";
		for (ShortcutInfo s : host.app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
			yesterday = "usage_yesterday".equals(s.getId()) ? s : yesterday;
			titles += s.getId() + ": " + s.getShortLabel() + "\n";
		}
		assertEquals("usage_today: Today's usage\nusage_yesterday: Yesterday's usage\n", titles);
		Activity dashboard = host.open(yesterday.getIntent());
		assertTrue(host.describe(), dashboard instanceof DashboardWnd);
		long now = System.currentTimeMillis();
		assertEquals(dayOf(now, 1), DateHelper.toDayIndex(((DashboardWnd) dashboard).timestamp));

		Activity add = host.open(new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(host.app.getPackageName()));
		assertTrue(host.describe(), add instanceof AddShortcutWnd);
		add.findViewById(R.id.waswc_shortcut_2).performClick();
		add.findViewById(R.id.bl_wnd_ok).performClick();
		host.settle();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Intent made = shadowOf(add).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(OpenShortcutWnd.class.getName(), made.getComponent().getClassName());
		dashboard = host.open(made);
		assertTrue(host.describe(), dashboard instanceof DashboardWnd);
		assertEquals(dayOf(now, 1), DateHelper.toDayIndex(((DashboardWnd) dashboard).timestamp));
	}
}
