package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUAWnd;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUCWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForAppDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForCategoryDlgWnd;
import com.lorsaza.gphone.uninstaller.wnd.AppListWnd;
import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.ShowDlgProxyWnd;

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
import java.util.SimpleTimeZone;

import unnamed.DateHelper;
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
	private static final String HOME = "com.example.home";

	/**
	 * The device has a game (a launcher app of the games category), played so many minutes on
	 * each of the days before today (the system kept the events), and has given the app usage
	 * access; the app is then started. The phone's zone puts the start at noon: the hours the tests
	 * let pass move the app's SystemClock, not its wall clock (real time), and should not reach the
	 * midnight that the app times from the wall clock.
	 */
	private static Host started(int... minutesBefore) throws Exception {
		Host host = new Host();
		int toNoon = 43200 - (int) (System.currentTimeMillis() / 1000 % 86400);
		host.setTimeZone(new SimpleTimeZone(toNoon * 1000, "noon"));
		PackageInfo info = Host.packageInfo(GAME, "Game", "1.0");
		info.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
		host.install(info, true);
		UsageStatsManager usage = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		for (int i = 0; i < minutesBefore.length; i++) {
			long played = DateHelper.startOfDay(System.currentTimeMillis()) - (minutesBefore.length - i) * 86_400_000L + 43_200_000L;
			shadowOf(usage).addEvent(GAME, played, UsageEvents.Event.MOVE_TO_FOREGROUND);
			shadowOf(usage).addEvent(GAME, played + minutesBefore[i] * 60_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
		}
		AppOpsManager ops = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.app.getPackageName(),
				AppOpsManager.MODE_ALLOWED);
		host.launchAndAccept();
		return host;
	}

	/** An app comes to the front: Android records the event, the background service reads it. */
	private static void inFront(Host host, String pkg) {
		UsageStatsManager usage = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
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
		host.sideMenu(R.id.nav_settings);
		Activity settings = host.top();
		assertTrue(host.describe(), settings instanceof PrefWnd);
		return (PrefWnd) settings;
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
	 * J24: a 30-minute limit set for the game on its sheet (the side menu's app list, then the
	 * game), whose row reads the mean of the game's days (played 40 and 10 minutes) and then
	 * shows the limit; after 30 minutes of the game in front, the check reminds
	 * with a notification (the form picked in the settings) of the time used, whose tap opens the
	 * prompt; its "not again today" moves the next check to tomorrow. (On this build the check
	 * counts the running session only: the signature check hides the day's earlier use.)
	 */
	@Test
	public void appLimitRemindsWithThePromptAndNotAgainToday() throws Exception {
		Host host = started(40, 10);
		((ListPreference) settings(host).findPreference("high_usage_noty_type")).setValue("1");
		host.top().onBackPressed();
		host.settle();
		host.sideMenu(R.id.nav_manage_apps);
		assertTrue(host.describe(), host.top() instanceof AppListWnd);
		GridView apps = ((AppListWnd) host.top()).getCurrentPage().gridView;
		for (int i = 0; i < apps.getChildCount(); i++) {
			int position = apps.getPositionForView(apps.getChildAt(i));
			if ("Game".equals(((AppObj) apps.getItemAtPosition(position)).label)) {
				apps.performItemClick(apps.getChildAt(i), position, apps.getItemIdAtPosition(position));
			}
		}
		host.settle();
		assertTrue(host.describe(), host.top() instanceof AppOpts2Wnd);
		host.top().findViewById(R.id.ignore_struc).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof EditHUAWnd);
		View game = row(page(host, UsageListFragment.class).listView, "Game");
		assertEquals("Average 25m a day", ((TextView) game.findViewById(R.id.time_text)).getText().toString());
		game.findViewById(R.id.check_box).performClick();
		game.findViewById(R.id.action_btn).performClick();
		host.settle();
		View limit = host.dialog().getWindow().getDecorView();
		tap(limit, R.id.deleteButton, 3);
		tap(limit, R.id.digit3, 1);
		tap(limit, R.id.digit0, 1);
		tap(limit, R.id.ok_btn, 1);
		host.settle();
		assertEquals("Limit: 30m", ((TextView) row(page(host, UsageListFragment.class).listView, "Game")
				.findViewById(R.id.usage_text)).getText().toString());
		host.top().onBackPressed();
		host.settle();

		inFront(host, GAME);
		checkIsDue(host, "HighAppUsage");
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = shadowOf(notifications).getNotification(GAME.hashCode() ^ 0xf0f0f0f0);
		String text = reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.matches("Game: 30m( \\d+s)? used today"));
		reminder.contentIntent.send();
		host.settle();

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
	 * button opens the category's prompt, and "remind me later" checks again in a minute; with the
	 * categories' limit reminders then turned off in the settings, that check reminds no more.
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

		inFront(host, GAME);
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

		long snoozed = System.currentTimeMillis();
		prompt.findViewById(R.id.snooze_action).performClick();
		host.settle();
		assertTrue(prompt.isFinishing());
		Cursor limitRow = UsageDao.queryUsageRecords(host.app, ApplicationInfo.CATEGORY_GAME);
		assertEquals(2700000L, limitRow.getLong(1));
		// The next check is a minute after the tap (the host's settling takes over a second).
		long next = limitRow.getLong(2);
		assertTrue(next + " after " + snoozed, next >= snoozed + 60000 && next <= System.currentTimeMillis() + 60000);
		limitRow.close();

		((CheckBoxPreference) settings.findPreference("high_category_usage_enable")).setChecked(false);
		checkIsDue(host, "HighCategoryUsage");
		assertTrue(overlays(host).isEmpty());
		assertTrue(host.describe(), host.top() == settings);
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

		inFront(host, GAME);
		ShadowSystemClock.advanceBy(Duration.ofHours(4));
		inFront(host, HOME);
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

	/**
	 * J27: after ten minutes of the game, the usage bubble is turned on in the settings; it floats
	 * over the game when the game is in front again. A tap fans out the quick launcher with the
	 * most used apps, and a tap on one opens it; dragged onto the target at the bottom, the bubble
	 * goes away and the app explains how to turn it off. On this build the signature check hides
	 * the game's recorded use: the bubble shows none, and the launcher offers only the app itself.
	 */
	@Test
	public void bubbleLaunchesAppsAndGoesAwayOnTheTarget() throws Exception {
		Host host = started();
		ShadowSettings.setCanDrawOverlays(true);
		inFront(host, GAME);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		inFront(host, HOME);
		PrefWnd settings = settings(host);
		((CheckBoxPreference) settings.findPreference("bubble")).setChecked(true);
		settings.onBackPressed();
		host.settle();
		inFront(host, GAME);

		assertEquals(1, overlays(host).size());
		View bubble = overlays(host).get(0);
		assertEquals("0s", ((TextView) bubble.findViewById(R.id.bubble_time)).getText().toString());

		touch(bubble, MotionEvent.ACTION_DOWN, 10, 200);
		touch(bubble, MotionEvent.ACTION_UP, 10, 200);
		host.settle();
		assertEquals(2, overlays(host).size());
		View launcher = overlays(host).get(0);
		View app = launcher.findViewById(R.id.sat_icon0);
		assertEquals(View.VISIBLE, app.getVisibility());
		assertEquals(View.GONE, launcher.findViewById(R.id.sat_icon1).getVisibility());
		int[] at = new int[2];
		app.getLocationOnScreen(at);
		touch(launcher, MotionEvent.ACTION_DOWN, at[0] + app.getWidth() / 2f, at[1] + app.getHeight() / 2f);
		touch(launcher, MotionEvent.ACTION_UP, at[0] + app.getWidth() / 2f, at[1] + app.getHeight() / 2f);
		Intent opened = shadowOf(host.app).peekNextStartedActivity();
		assertEquals(OpenAppWnd.class.getName(), opened.getComponent().getClassName());
		assertEquals(host.app.getPackageName(), opened.getStringExtra("pkg"));
		host.settle();
		assertEquals(1, overlays(host).size());

		int bottom = host.app.getResources().getDisplayMetrics().heightPixels;
		touch(bubble, MotionEvent.ACTION_DOWN, 10, 200);
		touch(bubble, MotionEvent.ACTION_MOVE, 10, 300);
		touch(bubble, MotionEvent.ACTION_MOVE, 10, bottom - 10);
		touch(bubble, MotionEvent.ACTION_UP, 10, bottom - 10);
		host.settle();
		assertTrue(overlays(host).isEmpty());
		assertTrue(host.describe(), host.top() instanceof ShowDlgProxyWnd);
		assertTrue(host.describe(), host.describe().contains("The usage bubble is hidden until another app comes"));
	}

	/** A finger on a view shown over other apps, at a point of the screen. */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
