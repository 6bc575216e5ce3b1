package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.uninstaller.bg.HighUsageBubbleSrvc;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForAppDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForCategoryDlgWnd;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.ShowDlgProxyWnd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;

import unnamed.AppUsageTracker;
import unnamed.ByteRange;
import unnamed.CategoryAdapter;
import unnamed.DateHelper;
import unnamed.DownloadSlot;
import unnamed.LockPromptActivity;
import unnamed.UsageBubble;
import unnamed.UsageDao;
import unnamed.UsageMonitor;

/**
 * J24-J27: usage limits for apps and categories, the total-usage and phone-check reminders and the
 * floating usage bubble.
 */
@RunWith(Host.FreshApp.class)
public final class LimitsTest {
	private static final String GAME = "com.example.game";
	private static final String MAIL = "com.example.mail";

	/** The device: the app installed with its (host-given) certificate, Play services present. */
	private final Application app = new Host().app;

	@Before
	public void freshMonitor() {
		// The monitor is a process-wide singleton; each test starts from the database.
		UsageMonitor.instance = null;
	}

	private void setLimit(String pkg, long huTime, long lcTime) {
		ContentValues values = new ContentValues(2);
		values.put("hu_time", huTime);
		values.put("lc_time", lcTime);
		app.getContentResolver().insert(UsageDao.buildPkgUri(pkg), values);
	}

	private long nextCheckOf(String pkg) {
		Cursor c = UsageDao.queryHighUsage(app, pkg);
		assertNotNull("limit row of " + pkg, c);
		try {
			return c.getLong(2);
		} finally {
			c.close();
		}
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J24: the limit check's reminder for an app arrives as a notification that opens the prompt. */
	@Test
	public void appReminderIsANotificationThatOpensThePrompt() {
		PrefWnd.putChoice(app, "high_usage_noty_type", 1);
		MainRecv.sendHighUsageReminder(app, GAME, 3600000L, 3700000L);
		idle();

		Notification n = notification(GAME.hashCode() ^ 0xf0f0f0f0);
		assertNotNull("reminder posted", n);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HUReminderForAppDlgWnd.class.getName(), opens.getComponent().getClassName());
		assertEquals(GAME, opens.getStringExtra(HUReminderForAppDlgWnd.EXTRA_PKG_KEY));
	}

	/** An app is watched while its next check is set; a limit of -1 takes the one of the settings. */
	@Test
	public void appIsWatchedWhileItsRemindersAreOn() {
		setLimit(GAME, 3600000L, System.currentTimeMillis());
		setLimit(MAIL, -1L, System.currentTimeMillis());
		setLimit("com.example.news", 1800000L, -1L);

		UsageMonitor monitor = UsageMonitor.getInstance(app);
		assertTrue(monitor.isMonitored(GAME));
		assertFalse(monitor.isMonitored("com.example.news"));
		assertEquals(3600000L, monitor.getAppLimit(app, GAME));
		assertEquals(PrefWnd.getHighUsageTime(app), monitor.getAppLimit(app, MAIL));
		assertEquals(2, monitor.countActiveApps());
		assertEquals(Long.MAX_VALUE, monitor.getRemainingTime(app, "com.example.news"));
	}

	/** "Not again today" in the prompt moves the app's next check to the start of tomorrow. */
	@Test
	public void promptNotAgainTodayMovesTheNextCheckToTomorrow() {
		setLimit(GAME, 3600000L, System.currentTimeMillis());
		Intent intent = new Intent(app, HUReminderForAppDlgWnd.class)
				.putExtra(HUReminderForAppDlgWnd.EXTRA_PKG_KEY, GAME)
				.putExtra(LockPromptActivity.KEY_MESSAGE, "<b>Game</b>")
				.putExtra(LockPromptActivity.KEY_SILENT, true);
		ActivityController<HUReminderForAppDlgWnd> prompt = Robolectric.buildActivity(HUReminderForAppDlgWnd.class, intent).setup();
		Activity wnd = prompt.get();

		wnd.findViewById(R.id.lock_dont_remind_today).performClick();
		assertEquals(View.VISIBLE, wnd.findViewById(R.id.lock_help).getVisibility());
		wnd.findViewById(R.id.btn_ok).performClick();
		idle();

		assertTrue(wnd.isFinishing());
		assertEquals(DateHelper.startOfNextDay(System.currentTimeMillis()), nextCheckOf(GAME));
	}

	/** J25: a category's reminder with the dialog setting opens the category prompt. */
	@Test
	public void categoryReminderOpensTheCategoryPrompt() {
		PrefWnd.putChoice(app, "high_usage_noty_type", 0);
		MainRecv.sendHighUsageReminderForCategory(app, GAME, 0, 3600000L, 3700000L);
		idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("prompt started", started);
		assertEquals(HUReminderForCategoryDlgWnd.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra(HUReminderForCategoryDlgWnd.EXTRA_CAT_KEY, -1));
	}

	/**
	 * The category list checks the categories whose reminders are on; unchecking turns them off
	 * (no next check) and marks the row to be saved.
	 */
	@Test
	public void categoryListChecksCategoriesWithRemindersOn() {
		DownloadSlot on = new DownloadSlot(1, "Games");
		on.range.lcTime = System.currentTimeMillis();
		DownloadSlot off = new DownloadSlot(2, "News");
		ArrayList<DownloadSlot> slots = new ArrayList<>();
		slots.add(on);
		slots.add(off);
		final int[] reported = {-1};
		CategoryAdapter adapter = new CategoryAdapter(Robolectric.buildActivity(Activity.class).get(), new CategoryAdapter.Listener() {
			@Override
			public void onItemCheckChanged(int selCount, boolean checked) {
				reported[0] = selCount;
			}

			@Override
			public void openItem(int position, DownloadSlot slot) {
			}
		});
		adapter.setItems(slots);
		assertTrue(adapter.isSelected(0));
		assertFalse(adapter.isSelected(1));

		adapter.setChecked(0, false);
		ByteRange range = on.range;
		assertEquals(-1L, range.lcTime);
		assertTrue(on.finished);
		assertFalse(off.finished);
		assertEquals(0, reported[0]);
	}

	/** J26: the total-usage reminder and the phone-check reminder have notifications of their own. */
	@Test
	public void totalUsageAndPhoneCheckRemindersAreSeparateNotifications() {
		PrefWnd.putChoice(app, "high_usage_noty_type", 1);
		MainRecv.sendTotalUsageReminder(app, 7200000L, 7300000L);
		MainRecv.sendUsageCheckReminder(app, 50, 60);
		idle();

		assertNotNull("total usage", notification(202));
		assertNotNull("phone checks", notification(201));
	}

	/**
	 * J27: the bubble shows over other apps; dropped on the target at the bottom it goes away and
	 * the app explains how to turn it off.
	 */
	@Test
	public void bubbleDroppedOnTheTargetGoesAwayAndExplains() {
		PrefWnd.putBool(app, "bubble", true);
		ShadowSettings.setCanDrawOverlays(true);
		AppUsageTracker.getInstance().lastPackage = GAME;
		Intent start = new Intent(app, HighUsageBubbleSrvc.class).putExtra("cmd", 1);
		HighUsageBubbleSrvc srvc = Robolectric.buildService(HighUsageBubbleSrvc.class, start).create().startCommand(0, 1).get();
		UsageBubble bubble = null;
		for (Object m : srvc.modules) {
			if (m instanceof UsageBubble) {
				bubble = (UsageBubble) m;
			}
		}
		assertNotNull(bubble);
		assertTrue("shown over the app in front", bubble.isVisible());

		long t = SystemClock.uptimeMillis();
		float bottom = bubble.displayRect.bottom - 10;
		bubble.onTouch(bubble.container, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		bubble.onTouch(bubble.container, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, bottom, 0));
		bubble.onTouch(bubble.container, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, bottom, 0));
		idle();

		assertFalse(bubble.isVisible());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("explanation shown", started);
		assertEquals(new ComponentName(app, ShowDlgProxyWnd.class), started.getComponent());
	}
}
