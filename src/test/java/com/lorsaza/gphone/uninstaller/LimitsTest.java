package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Process;
import android.os.SystemClock;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUAWnd;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUCWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForAppDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForCategoryDlgWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.DateHelper;
import unnamed.MenuDrawerActivity;
import unnamed.UsageColumns;
import unnamed.UsageDao;
import unnamed.UsageFragment;
import unnamed.UsageListFragment;

/**
 * J24-J27: daily limits for an app and a category, the total-usage and phone-check reminders and
 * the floating usage bubble, each from its screen to the reminder: the running background
 * service reads which app is in front from the usage events, the check alarm it sets is
 * delivered, and the reminder comes in the form the settings pick.
 */
@RunWith(Host.FreshApp.class)
public final class LimitsTest {
	private static final String GAME = "com.example.game";

	/**
	 * The device has a game (a launcher app of the games category) and has given the app usage
	 * access; the app is then started.
	 */
	private static Host started() throws Exception {
		Host host = new Host();
		PackageInfo info = new PackageInfo();
		info.packageName = GAME;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = GAME;
		info.applicationInfo.nonLocalizedLabel = "Game";
		info.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
		shadowOf(host.app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(GAME, GAME + ".Main");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		AppOpsManager ops = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.app.getPackageName(),
				AppOpsManager.MODE_ALLOWED);
		host.launchAndAccept();
		return host;
	}

	/** The game comes to the front: Android records the event, the background service reads it. */
	private static void gameInFront(Host host) {
		UsageStatsManager usage = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent(GAME, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		host.settle();
	}

	/** The alarm set for a check (its action's last word), or null. */
	private static ShadowAlarmManager.ScheduledAlarm checkAlarm(Host host, String check) {
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(".ActionCheck" + check)) {
				return alarm;
			}
		}
		return null;
	}

	/** Time passes until the check's alarm is due, and Android delivers it. */
	private static void checkIsDue(Host host, String check) {
		ShadowAlarmManager.ScheduledAlarm alarm = checkAlarm(host, check);
		assertNotNull("check alarm " + check, alarm);
		ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()));
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(alarm);
		host.settle();
	}

	/** The row of a list whose title reads so. */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.title);
			if (text != null && title.contentEquals(text.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static void tap(View root, int id, int times) {
		for (int i = 0; i < times; i++) {
			root.findViewById(id).performClick();
		}
	}

	/** Opens the settings from the side menu. */
	private static PrefWnd settings(Host host) {
		MenuDrawerActivity wnd = (MenuDrawerActivity) host.top();
		for (int i = 0; i < wnd.menuAdapter.getCount(); i++) {
			if (wnd.menuAdapter.getItem(i).getItemId() == R.id.nav_settings) {
				wnd.menuList.performItemClick(null, i + wnd.menuList.getHeaderViewsCount(), i);
			}
		}
		host.settle();
		assertTrue(host.describe(), host.top() instanceof PrefWnd);
		return (PrefWnd) host.top();
	}

	/** The page of a window's pager that is of the given type. */
	private static <T extends Fragment> T page(Host host, Class<T> type) {
		for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isResumed()) {
				return type.cast(f);
			}
		}
		throw new AssertionError(host.describe());
	}

	/** The views shown over other apps. */
	private static List<View> overlays(Host host) {
		ShadowWindowManagerImpl windows = Shadow.extract(host.app.getSystemService(Context.WINDOW_SERVICE));
		List<View> shown = new ArrayList<>();
		for (View view : windows.getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					&& view.getVisibility() == View.VISIBLE) {
				shown.add(view);
			}
		}
		return shown;
	}

	/**
	 * J24: a 30-minute limit set for the game on its sheet; after 30 minutes of the game in front,
	 * the check reminds with the prompt (the default form), whose "not again today" moves the
	 * next check to tomorrow.
	 */
	@Test
	public void appLimitRemindsWithThePromptAndNotAgainToday() throws Exception {
		Host host = started();
		AppOpts2Wnd.start(host.top(), GAME, "Game", null, false);
		host.settle();
		host.top().findViewById(R.id.ignore_struc).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof EditHUAWnd);
		View game = row(page(host, UsageListFragment.class).listView, "Game");
		game.findViewById(R.id.check_box).performClick();
		game.findViewById(R.id.action_btn).performClick();
		host.settle();
		View limit = host.dialog().getWindow().getDecorView();
		tap(limit, R.id.deleteButton, 3);
		tap(limit, R.id.digit3, 1);
		tap(limit, R.id.digit0, 1);
		tap(limit, R.id.ok_btn, 1);
		host.top().onBackPressed();
		host.settle();

		gameInFront(host);
		checkIsDue(host, "HighAppUsage");

		Activity prompt = host.top();
		assertTrue(host.describe(), prompt instanceof HUReminderForAppDlgWnd);
		assertEquals(GAME, ((HUReminderForAppDlgWnd) prompt).pkgName);
		assertTrue(host.describe(), host.describe().contains("You used Game for 30 minutes"));

		prompt.findViewById(R.id.lock_dont_remind_today).performClick();
		prompt.findViewById(R.id.btn_ok).performClick();
		host.settle();
		long tomorrow = DateHelper.startOfNextDay(System.currentTimeMillis());
		Cursor limitRow = UsageDao.queryHighUsage(host.app, GAME);
		assertEquals(1800000L, limitRow.getLong(1));
		assertEquals(tomorrow, limitRow.getLong(2));
		limitRow.close();
		ShadowAlarmManager.ScheduledAlarm next = checkAlarm(host, "HighAppUsage");
		assertTrue(host.describe(), next.getTriggerAtMs() - SystemClock.elapsedRealtime() >= tomorrow - System.currentTimeMillis());
	}

	/**
	 * J25: a 45-minute limit for the games category, set from the settings; with the reminders
	 * shown over the screen, the check's message comes over the game after 45 minutes, its edit
	 * button opens the category's prompt, and "remind me later" checks again in a minute.
	 */
	@Test
	public void categoryLimitRemindsOverTheScreenAndSnoozes() throws Exception {
		Host host = started();
		ShadowSettings.setCanDrawOverlays(true);
		PrefWnd settings = settings(host);
		((ListPreference) settings.findPreference("high_usage_noty_type")).setValue("2");
		settings.onPreferenceClick(settings.findPreference("edit_high_cat_usage"));
		host.settle();
		assertTrue(host.describe(), host.top() instanceof EditHUCWnd);
		View games = row(page(host, UsageFragment.class).listView, "Games");
		games.findViewById(R.id.check_box).performClick();
		games.findViewById(R.id.action_btn).performClick();
		host.settle();
		View limit = host.dialog().getWindow().getDecorView();
		tap(limit, R.id.deleteButton, 3);
		tap(limit, R.id.digit4, 1);
		tap(limit, R.id.digit5, 1);
		tap(limit, R.id.positive, 1);
		host.top().onBackPressed();
		host.settle();

		gameInFront(host);
		checkIsDue(host, "HighCategoryUsage");

		assertEquals(1, overlays(host).size());
		View message = overlays(host).get(0);
		assertTrue(((TextView) message.findViewById(R.id.title)).getText().toString(),
				((TextView) message.findViewById(R.id.title)).getText().toString().contains("Category Games for 45 minutes"));
		message.findViewById(R.id.toast_edit).performClick();
		host.settle();
		assertTrue(overlays(host).isEmpty());
		Activity prompt = host.top();
		assertTrue(host.describe(), prompt instanceof HUReminderForCategoryDlgWnd);
		assertEquals(ApplicationInfo.CATEGORY_GAME, ((HUReminderForCategoryDlgWnd) prompt).categoryId);

		prompt.findViewById(R.id.snooze_action).performClick();
		host.settle();
		assertTrue(prompt.isFinishing());
		Cursor limitRow = UsageDao.queryUsageRecords(host.app, ApplicationInfo.CATEGORY_GAME);
		assertEquals(2700000L, limitRow.getLong(1));
		assertEquals(System.currentTimeMillis() + 60000, limitRow.getLong(2), 1000);
		limitRow.close();
	}

	/**
	 * J26: the total-usage and phone-check reminders turned on in the settings arm their checks:
	 * the total's when an app comes to the front, the phone checks' when the screen comes on, and
	 * Android delivers them. Neither reminds on this build: the app's signature check hides the
	 * day's total usage and phone-check count from them (both read 0), though four hours of the
	 * game are recorded.
	 */
	@Test
	public void totalUsageAndPhoneCheckRemindersReadNothingOnThisBuild() throws Exception {
		Host host = started();
		PrefWnd settings = settings(host);
		((CheckBoxPreference) settings.findPreference("high_total_usage")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("high_phone_check")).setChecked(true);
		((ListPreference) settings.findPreference("high_usage_noty_type")).setValue("1");
		settings.onBackPressed();
		host.settle();

		gameInFront(host);
		ShadowSystemClock.advanceBy(Duration.ofHours(4));
		UsageStatsManager usage = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent("com.example.home", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		host.settle();
		Cursor game = host.app.getContentResolver().query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_SUM,
				"p.pkg=?", new String[] {GAME}, null);
		assertTrue(game.moveToFirst());
		assertEquals(Duration.ofHours(4).toMillis(), game.getLong(1), 2000);
		game.close();
		checkIsDue(host, "HighTotalUsage");
		assertEquals(0, UsageDao.getTodayUsageTime(host.app));

		// The screen goes off and on again.
		PowerManager power = (PowerManager) host.app.getSystemService(Context.POWER_SERVICE);
		shadowOf(power).setIsInteractive(false);
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.settle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		shadowOf(power).setIsInteractive(true);
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.settle();
		checkIsDue(host, "HighPhoneCheck");
		assertEquals(0, UsageDao.getTodayAccessCount(host.app));

		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull("total-usage reminder", shadowOf(notifications).getNotification(202));
		assertNull("phone-check reminder", shadowOf(notifications).getNotification(201));
		assertTrue(host.describe(), host.top() instanceof DashboardWnd);
	}
}
