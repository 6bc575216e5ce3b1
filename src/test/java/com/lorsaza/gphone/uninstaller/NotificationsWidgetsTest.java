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
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.mua.icon.PickMUAIconThemeWnd;
import com.lorsaza.gphone.uninstaller.pro.MainWnd;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAConfWnd;
import com.lorsaza.gphone.uninstaller.widget41.usage.WidgetUsageProvider;
import com.lorsaza.gphone.uninstaller.wnd.AddShortcutWnd;
import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.OpenShortcutWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import unnamed.IconStyleFragment;
import unnamed.StartupActivity;
import unnamed.WidgetSettings;

/**
 * J28-J31: the notification's icon theme and the app opener, the daily digest, the home-screen
 * widgets and the launcher shortcuts.
 */
@RunWith(Host.FreshApp.class)
public final class NotificationsWidgetsTest {
	/** The device: the app installed with its (host-given) certificate, Play services present. */
	private final Application app = new Host().app;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J28: picking a built-in icon theme stores it for the most-used-apps notification. */
	@Test
	public void pickingABuiltInIconThemeStoresIt() {
		PickMUAIconThemeWnd wnd = Robolectric.buildActivity(PickMUAIconThemeWnd.class).setup().get();
		idle();
		IconStyleFragment page = null;
		for (androidx.fragment.app.Fragment f : wnd.getSupportFragmentManager().getFragments()) {
			if (f instanceof IconStyleFragment) {
				page = (IconStyleFragment) f;
			}
		}
		assertNotNull("built-in themes page", page);

		// row 0 is the header with the app
		page.onListItemClick(page.listView, null, 1, 1);
		assertEquals("white", PrefWnd.getMuaNotyIconTheme(app));
	}

	/** J28/J30: the opener of an app without a limit opens it at once and goes away. */
	@Test
	public void openerOpensTheAppAndGoesAway() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.game";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		shadowOf(app.getPackageManager()).installPackage(pi);
		ComponentName main = new ComponentName(pi.packageName, pi.packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

		ActivityController<OpenAppWnd> opener = Robolectric.buildActivity(OpenAppWnd.class,
				OpenAppWnd.newLaunchIntent(app, pi.packageName)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		Intent started = shadowOf(opener.get()).getNextStartedActivity();
		assertNotNull("app opened", started);
		assertEquals(pi.packageName, started.getComponent().getPackageName());
		assertTrue(opener.get().isFinishing());
	}

	/** J29: the daily usage digest is a notification of its own that opens yesterday's dashboard. */
	@Test
	public void dailyUsageDigestIsPosted() {
		PrefWnd.putBool(app, "daily_usage_noty", true);
		app.sendBroadcast(new Intent(MainRecv.ACTION_DAILY_USAGE).setPackage(app.getPackageName()));
		idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification digest = shadowOf(nm).getNotification(203);
		assertNotNull("digest posted", digest);
		Intent opens = shadowOf(digest.contentIntent).getSavedIntent();
		assertEquals(8, opens.getIntExtra(StartupActivity.EXTRA_TYPE, 0));
		assertTrue(opens.hasExtra(DashboardWnd.TIME_EXTRA));
	}

	/** J30: the usage widget shows today's usage and phone checks. */
	@Test
	public void usageWidgetShowsTodaysUsage() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetUsageProvider.class, R.layout.widget_usage_normal);
		WidgetUsageProvider.updateWidgetViews(app, AppWidgetManager.getInstance(app), id);

		TextView usage = widgets.getViewFor(id).findViewById(R.id.usage);
		assertTrue(usage.getText().toString(), usage.getText().toString().contains("#"));
	}

	/** J30: the most-used-apps widget's settings are saved when their window closes. */
	@Test
	public void mostUsedAppsWidgetSettingsAreSavedOnClose() {
		Intent intent = new Intent(app, WidgetMUAConfWnd.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		ActivityController<WidgetMUAConfWnd> conf = Robolectric.buildActivity(WidgetMUAConfWnd.class, intent).setup();
		CheckBox more = conf.get().findViewById(R.id.show_more_check);
		assertTrue(more.isChecked());

		more.setChecked(false);
		conf.pause();

		assertFalse(WidgetSettings.load(app, 7).showMenuBar);
	}

	/** J31: a "yesterday" shortcut opens the dashboard at yesterday through the launcher window. */
	@Test
	public void yesterdayShortcutOpensTheDashboardAtYesterday() {
		ActivityController<AddShortcutWnd> add = Robolectric.buildActivity(AddShortcutWnd.class).setup();
		Activity wnd = add.get();
		wnd.findViewById(R.id.waswc_shortcut_2).performClick();
		wnd.findViewById(R.id.bl_wnd_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(wnd).getResultCode());
		Intent shortcut = shadowOf(wnd).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(OpenShortcutWnd.class.getName(), shortcut.getComponent().getClassName());

		Activity open = Robolectric.buildActivity(OpenShortcutWnd.class, shortcut).setup().get();
		Intent started = shadowOf(open).getNextStartedActivity();
		assertEquals(MainWnd.class.getName(), started.getComponent().getClassName());
		assertEquals(8, started.getIntExtra(StartupActivity.EXTRA_TYPE, 0));
		long time = started.getLongExtra(DashboardWnd.TIME_EXTRA, 0);
		assertTrue(time < System.currentTimeMillis() - 23 * 3600 * 1000L);
		assertTrue(open.isFinishing());
	}
}
