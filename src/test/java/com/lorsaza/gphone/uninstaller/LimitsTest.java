package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUAWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForAppDlgWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import unnamed.DateHelper;
import unnamed.UsageDao;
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
		UsageListFragment page = null;
		for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
			if (f instanceof UsageListFragment && !((UsageListFragment) f).recentMode) {
				page = (UsageListFragment) f;
			}
		}
		View game = row(page.listView, "Game");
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
}
