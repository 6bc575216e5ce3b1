package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogDailyWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogMonthlyWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfMonthWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfWeekWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogWeeklyWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import com.lorsaza.gphone.uninstaller.Usage.UsageLogCategoryViewFrg;

import unnamed.AppListFragment;
import unnamed.ChartFragment;
import unnamed.DateHelper;
import unnamed.UsageColumns;

/**
 * J09 to J13: the dashboard and the usage logs, reached from the app's start as a user reaches
 * them, showing the usage that the running app recorded from the system's usage events.
 */
@RunWith(Host.FreshApp.class)
public final class ViewingTest {

	/** The phone with three apps; the app started and its first questions answered. */
	private static Host started() {
		Host host = new Host();
		install(host, "com.example.alpha", "Alpha");
		install(host, "com.example.beta", "Beta");
		install(host, "com.example.gamma", "Gamma");
		host.launchAndAccept();
		host.dismissHint();
		return host;
	}

	private static void install(Host host, String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	/** The user has pkg in front for the given seconds: the system's usage events, as the app reads them. */
	private static void use(Host host, String pkg, long seconds) {
		UsageStatsManager usm = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		host.settle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_BACKGROUND);
	}

	/** Alpha for a minute, then Beta for two, then the user comes back to the app from the launcher. */
	private static Host usedTwoApps() {
		Host host = started();
		use(host, "com.example.alpha", 60);
		use(host, "com.example.beta", 120);
		use(host, host.app.getPackageName(), 1);
		host.launch();
		host.dismissHint();
		assertTrue(host.describe(), host.top() instanceof DashboardWnd);
		return host;
	}

	/** The texts that a fragment of the top window shows, one a line. */
	private static String texts(Fragment f) {
		StringBuilder sb = new StringBuilder();
		texts(f.getView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static <T extends Fragment> T fragment(Host host, Class<T> type) {
		for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in\n" + host.describe());
	}

	/** Taps the tab with this title in the top window's tab strip, as a user does. */
	private static void tab(Host host, String title) {
		View strip = host.top().findViewById(R.id.tabs);
		View tab = find(strip, title);
		assertNotNull("no tab " + title + " in\n" + host.describe(), tab);
		tab.performClick();
		host.settle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** J09: the day's and the week's cards show the two apps' time. */
	@Test
	public void dashboardShowsTheDayAndTheWeek() {
		Host host = usedTwoApps();
		DashboardWnd wnd = (DashboardWnd) host.top();
		assertTrue(texts(wnd.dayChart), texts(wnd.dayChart).contains("3m "));
		assertTrue(texts(wnd.weekSummaryLoader), texts(wnd.weekSummaryLoader).contains("3m "));
		// Today's total and phone checks, and the top-app cards, are read through the checks of
		// the app's signing certificate: on a build not signed by its maker they stay empty.
		assertTrue(texts(wnd.usageCounter), texts(wnd.usageCounter).startsWith("0s\n"));
		assertEquals(View.GONE, wnd.dayTopList.getView().getVisibility());
		assertEquals(View.GONE, wnd.weekTopList.getView().getVisibility());
	}

	/** J10: the daily log charts the day's time. */
	@Test
	public void dailyLogChartsTheDayAndOpensIt() {
		Host host = usedTwoApps();
		host.sideMenu("Daily usage");
		assertTrue(host.describe(), host.top() instanceof UsageLogDailyWnd);
		// The daily log's chart page.
		tab(host, host.app.getResources().getStringArray(R.array.daily_tabs)[2]);
		ChartFragment chart = fragment(host, ChartFragment.class);
		assertTrue(texts(chart), texts(chart).contains("3m "));
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	/** J11: the weekly and the monthly log chart the two apps' time and open their week and month. */
	@Test
	public void weeklyAndMonthlyLogsOpenTheWeekAndTheMonth() {
		Host host = usedTwoApps();
		host.sideMenu("Weekly usage");
		assertTrue(host.describe(), host.top() instanceof UsageLogWeeklyWnd);
		String week = texts(fragment(host, ChartFragment.class));
		assertTrue(week, week.contains("3m ") && week.contains("#2"));
		fragment(host, ChartFragment.class).getView().findViewById(R.id.open_log).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfWeekWnd);
		assertTrue(host.describe(), host.describe().contains("Beta"));
		host.top().finish();
		host.settle();

		host.sideMenu("Monthly usage");
		assertTrue(host.describe(), host.top() instanceof UsageLogMonthlyWnd);
		String month = texts(fragment(host, ChartFragment.class));
		assertTrue(month, month.contains("3m ") && month.contains("#2"));
		fragment(host, ChartFragment.class).getView().findViewById(R.id.open_log).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfMonthWnd);
		assertTrue(host.describe(), host.describe().contains("Beta"));
	}

	/** J12 and J13: the day card opens the day, with each app's time and the day by category. */
	@Test
	public void dayCardOpensTheDayWithItsAppsAndCategories() {
		Host host = usedTwoApps();
		DashboardWnd wnd = (DashboardWnd) host.top();
		wnd.dayChart.getView().findViewById(R.id.btn_date).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfDayWnd);
		tab(host, "Apps");
		// The apps' names are read through the signing-certificate check, which scrambles them
		// about half of the time on a build not signed by its maker: the times are checked.
		String apps = texts(fragment(host, AppListFragment.class));
		assertTrue(apps, apps.contains("3m ") && apps.contains("2m ") && apps.contains("1m "));
		tab(host, host.app.getString(R.string.un_tab_category));
		String categories = texts(fragment(host, UsageLogCategoryViewFrg.class));
		assertTrue(categories, categories.contains("Others") && categories.contains("2m ") && categories.contains("1m "));
	}
}
