package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.Usage.UsageLogCategoryViewFrg;
import com.lorsaza.gphone.uninstaller.cat.ui.EditAppCategory2Wnd;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogDailyWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogMonthlyWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfMonthWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfTimeRangeWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfWeekWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogWeeklyWnd;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AppListFragment;
import unnamed.AppUsageFragment;
import unnamed.ChartFragment;
import unnamed.PackageCalendarFragment;
import unnamed.UsageChartFragment2;

/**
 * J09 to J13: the dashboard and the usage logs, reached from the app's start as a user reaches
 * them, showing the usage that the running app recorded from the system's usage events. Usage of
 * earlier days is what the system kept from before the app's first start, which reads it.
 */
@RunWith(Host.FreshApp.class)
public final class ViewingTest {
	private static final String ALPHA = "com.example.alpha";
	private static final String BETA = "com.example.beta";
	private static final String GAMMA = "com.example.gamma";

	/** The phone with three apps, each with a launcher entry. */
	private static Host phone() {
		Host host = new Host();
		host.install(Host.packageInfo(ALPHA, "Alpha", "1.0"), true);
		host.install(Host.packageInfo(BETA, "Beta", "1.0"), true);
		host.install(Host.packageInfo(GAMMA, "Gamma", "1.0"), true);
		return host;
	}

	/** Noon, so many days ago (the phone's time zone). */
	private static long noon(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -daysAgo);
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/**
	 * Before the app came, Beta was used two days ago from noon for 40 minutes, Alpha yesterday
	 * from 12:10 for 20 minutes and Gamma yesterday from 18:00 for 10: the system kept the events.
	 */
	private static void usedBefore(Host host) {
		UsageStatsManager usm = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addEvent(BETA, noon(2), UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usm).addEvent(BETA, noon(2) + 40 * 60_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
		long from = noon(1) + 10 * 60_000L;
		shadowOf(usm).addEvent(ALPHA, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usm).addEvent(ALPHA, from + 20 * 60_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
		shadowOf(usm).addEvent(GAMMA, noon(1) + 6 * 3_600_000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usm).addEvent(GAMMA, noon(1) + 6 * 3_600_000L + 10 * 60_000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
	}

	/** The user has pkg in front for the given seconds: the system's usage events, as the app reads them. */
	private static void use(Host host, String pkg, long seconds) {
		UsageStatsManager usm = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		host.settle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_BACKGROUND);
	}

	/**
	 * The app started and its first questions answered; then Beta used for two minutes and Alpha
	 * for five, and the user comes back to the app from the launcher.
	 */
	private static Host usedTwoApps(Host host) {
		host.launchAndAccept();
		host.dismissHint();
		use(host, BETA, 120);
		use(host, ALPHA, 300);
		use(host, host.app.getPackageName(), 1);
		host.launch();
		host.dismissHint();
		assertTrue(host.describe(), host.top() instanceof DashboardWnd);
		return host;
	}

	private static String title(Host host) {
		return String.valueOf(((AppCompatActivity) host.top()).getSupportActionBar().getTitle());
	}

	/** The day as the windows title it (the phone's medium date format). */
	private static String date(Host host, long time) {
		return android.text.format.DateFormat.getMediumDateFormat(host.app).format(new Date(time));
	}

	/** Taps the day of this time in the calendar page of the top window. */
	private static void pickDay(Host host, long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		String dayOfMonth = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
		View cell = cell(host.fragment(PackageCalendarFragment.class).getView(), dayOfMonth);
		assertTrue("no day " + dayOfMonth + " to pick in\n" + host.describe(), cell != null);
		cell.performClick();
		host.settle();
	}

	private static View cell(View v, String dayOfMonth) {
		if (v instanceof CalendarCellView) {
			CalendarCellView cell = (CalendarCellView) v;
			return cell.isCurrentMonth() && cell.isSelectable() && dayOfMonth.contentEquals(cell.getText()) ? cell : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = cell(((ViewGroup) v).getChildAt(i), dayOfMonth);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void back(Host host) {
		host.top().onBackPressed();
		host.settle();
	}

	/** J09: the day's and the week's cards show the two apps' time. */
	@Test
	public void dashboardShowsTheDayAndTheWeek() {
		Host host = usedTwoApps(phone());
		DashboardWnd wnd = (DashboardWnd) host.top();
		String day = Host.texts(wnd.dayChart.getView());
		assertTrue(day, day.contains("7m "));
		String week = Host.texts(wnd.weekSummaryLoader.getView());
		assertTrue(week, week.contains("7m "));
		// Today's total and phone checks, and the top-app cards (and with them the full top-apps
		// list, TopAppsListWnd, that they open), are read through the checks of the app's signing
		// certificate: on a build not signed by its maker they stay empty.
		String counter = Host.texts(wnd.usageCounter.getView());
		assertTrue(counter, counter.startsWith("0s\n"));
		assertEquals(View.GONE, wnd.dayTopList.getView().getVisibility());
		assertEquals(View.GONE, wnd.weekTopList.getView().getVisibility());
	}

	/**
	 * J10: the daily log lists its apps, each over the days it was used; it charts the days, and
	 * its chart opens today; its calendar shows the days with usage, and the day picked there
	 * opens with its apps.
	 */
	@Test
	public void dailyLogChartsTheDaysAndOpensADayPickedInItsCalendar() {
		Host host = phone();
		usedBefore(host);
		usedTwoApps(host);
		host.sideMenu("Daily usage");
		assertTrue(host.describe(), host.top() instanceof UsageLogDailyWnd);
		host.dropDown("Apps");
		assertTrue(host.fragment(AppListFragment.class).getUserVisibleHint());
		String days = Host.texts(host.fragment(AppListFragment.class).getView());
		assertTrue(days, days.contains(date(host, noon(1))));
		host.dropDown("Chart");
		ChartFragment chart = host.fragment(ChartFragment.class);
		chart.getView().findViewById(R.id.open_log).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfDayWnd);
		assertEquals(date(host, System.currentTimeMillis()), title(host));
		// The window names no parent, so its Up arrow leaves it as Back does.
		shadowOf(host.top()).clickMenuItem(android.R.id.home);
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogDailyWnd);

		host.dropDown(host.app.getResources().getStringArray(R.array.daily_tabs)[0]);
		pickDay(host, noon(1));
		assertTrue(host.describe(), host.top() instanceof UsageLogOfDayWnd);
		assertEquals(date(host, noon(1)), title(host));
		host.dropDown("Apps");
		String apps = Host.texts(host.fragment(AppListFragment.class).getView());
		assertTrue(apps, apps.contains("20m"));
	}

	/** J11: the weekly and the monthly log chart the two apps' time and open their week and month. */
	@Test
	public void weeklyAndMonthlyLogsOpenTheWeekAndTheMonth() {
		Host host = usedTwoApps(phone());
		host.sideMenu("Weekly usage");
		assertTrue(host.describe(), host.top() instanceof UsageLogWeeklyWnd);
		String week = Host.texts(host.fragment(ChartFragment.class).getView());
		assertTrue(week, week.contains("7m ") && week.contains("#2"));
		host.fragment(ChartFragment.class).getView().findViewById(R.id.open_log).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfWeekWnd);
		// The week's and the month's apps (Alpha, Beta and this app), timed from the timeline
		// that the usage events give; a row is counted by its share line (a scrambled name may end in %).
		host.dropDown("Apps");
		String apps = Host.texts(host.fragment(AppListFragment.class).getView());
		assertEquals(apps, 3, apps.split("(?m)^[\\d.]+%$", -1).length - 1);
		back(host);

		host.sideMenu("Monthly usage");
		assertTrue(host.describe(), host.top() instanceof UsageLogMonthlyWnd);
		String month = Host.texts(host.fragment(ChartFragment.class).getView());
		assertTrue(month, month.contains("7m ") && month.contains("#2"));
		host.fragment(ChartFragment.class).getView().findViewById(R.id.open_log).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfMonthWnd);
		host.dropDown("Apps");
		apps = Host.texts(host.fragment(AppListFragment.class).getView());
		assertEquals(apps, 3, apps.split("(?m)^[\\d.]+%$", -1).length - 1);
	}

	/**
	 * J12: the day card opens today with each app's time; an app's row opens its sheet, whose
	 * usage opens the app's log; its calendar opens the app's day, whose chart opens the hour.
	 */
	@Test
	public void dayOpensAnAppsLogItsDayAndAnHour() {
		Host host = phone();
		usedBefore(host);
		usedTwoApps(host);
		((DashboardWnd) host.top()).dayChart.getView().findViewById(R.id.btn_date).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfDayWnd);
		host.dropDown("Apps");
		// The apps' names are read through the signing-certificate check, which scrambles them
		// about half of the time on a build not signed by its maker: rows are told by their times.
		View apps = host.fragment(AppListFragment.class).getView();
		assertTrue(Host.texts(apps), Host.texts(apps).contains("7m ") && Host.texts(apps).contains("2m "));
		TextView time = (TextView) Host.textView(apps, "5m");
		assertTrue(time.getWidth() + " px", time.getWidth() >= time.getPaint().measureText(time.getText().toString()));
		host.tapRow(apps, "5m");
		assertTrue(host.describe(), host.top() instanceof AppOpts2Wnd);
		host.fragment(AppUsageFragment.class).getView().findViewById(R.id.all_usage).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfAppWnd);

		pickDay(host, noon(1));
		assertTrue(host.describe(), host.top() instanceof UsageLogOfDayOfAppWnd);
		assertEquals(date(host, noon(1)), title(host));
		back(host);
		back(host);

		// The day window's date menu moves it to yesterday; the hours chart opens the hour at its
		// cursor (noon, as it starts).
		assertTrue(host.describe(), host.top() instanceof UsageLogOfDayWnd);
		pickDate(host, noon(1));
		host.dropDown("Chart");
		host.fragment(UsageChartFragment2.class).getView().findViewById(R.id.next_btn).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfTimeRangeWnd);
		assertTrue(host.describe(), title(host).startsWith("12"));
		host.dropDown("Apps");
		String hour = Host.texts(host.fragment(AppListFragment.class).getView());
		assertTrue(hour, hour.contains("20m"));
	}

	/** Moves the day window to this day with its date menu, as a user picks a date. */
	private static void pickDate(Host host, long time) {
		shadowOf(host.top()).clickMenuItem(R.id.UN_MI_DETAILS);
		host.settle();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		DatePickerDialog picker = (DatePickerDialog) host.dialog();
		picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(date(host, time), title(host));
	}

	/**
	 * J13: Alpha put in the Games category from its sheet; the day's usage by category then shows
	 * Alpha's time under Games and Beta's under Others.
	 */
	@Test
	public void dayByCategoryAfterAnAppIsPutInAnotherCategory() {
		Host host = phone();
		usedBefore(host);
		usedTwoApps(host);
		((DashboardWnd) host.top()).dayChart.getView().findViewById(R.id.btn_date).performClick();
		host.settle();
		host.dropDown("Apps");
		host.tapRow(host.fragment(AppListFragment.class).getView(), "5m");
		host.top().findViewById(R.id.btnCat).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof EditAppCategory2Wnd);
		host.tapRow(host.top().getWindow().getDecorView(), "Alpha");
		host.tapRow(host.dialog().getWindow().getDecorView(), "Games");
		back(host);
		assertTrue(host.describe(), host.top() instanceof UsageLogOfDayWnd);
		host.dropDown(host.app.getString(R.string.un_tab_category));
		String categories = Host.texts(host.fragment(UsageLogCategoryViewFrg.class).getView());
		assertTrue(categories, categories.contains("Games") && categories.contains("Others")
				&& categories.contains("5m") && categories.contains("2m"));
		// Yesterday's Games lists Alpha with that day's time alone.
		pickDate(host, noon(1));
		categories = Host.texts(host.fragment(UsageLogCategoryViewFrg.class).getView());
		assertTrue(categories, categories.contains("Alpha  20m"));
	}

	/**
	 * Rules the logs rest on: the week a weekly log opens starts on the day set in the settings
	 * (Sunday as the phone's language has it, then Monday); a day without usage shows none.
	 */
	@Test
	public void weekStartsOnTheSetDayAndAnEmptyDayShowsNoUsage() {
		Host host = usedTwoApps(phone());
		String week = weekOpened(host);
		assertTrue(week, week.startsWith(lastDay(Calendar.SUNDAY)));
		shadowOf(host.top()).clickMenuItem(R.id.action_setting);
		host.settle();
		ListView settings = ((PreferenceActivity) host.top()).getListView();
		for (int i = 0; i < settings.getCount(); i++) {
			Object row = settings.getItemAtPosition(i);
			if (row instanceof android.preference.Preference && "week_start".equals(((android.preference.Preference) row).getKey())) {
				settings.performItemClick(settings.getAdapter().getView(i, null, settings), i, settings.getItemIdAtPosition(i));
			}
		}
		host.settle();
		host.tapRow(host.dialog().getWindow().getDecorView(), "Monday");
		back(host);
		week = weekOpened(host);
		assertTrue(week, week.startsWith(lastDay(Calendar.MONDAY)));

		((DashboardWnd) host.top()).dayChart.getView().findViewById(R.id.btn_date).performClick();
		host.settle();
		pickDate(host, noon(3));
		host.dropDown("Chart");
		String hours = Host.texts(host.fragment(UsageChartFragment2.class).getView());
		assertTrue(hours, hours.contains("No usage recorded for this day"));
		host.dropDown("Apps");
		String apps = Host.texts(host.fragment(AppListFragment.class).getView());
		assertEquals("", apps);
	}

	/** The title of the week that the weekly log's chart opens. */
	private static String weekOpened(Host host) {
		host.sideMenu("Weekly usage");
		host.fragment(ChartFragment.class).getView().findViewById(R.id.open_log).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogOfWeekWnd);
		String title = title(host);
		back(host);
		back(host);
		return title;
	}

	/** The last such weekday up to today, as the week's title begins with it ("Dec 13"). */
	private static String lastDay(int weekday) {
		Calendar day = Calendar.getInstance();
		while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
			day.add(Calendar.DAY_OF_YEAR, -1);
		}
		return new SimpleDateFormat("MMM d", Locale.getDefault()).format(day.getTime());
	}
}
