package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.Usage.DontTrack.UsageDontTrackAppsWnd;
import com.lorsaza.gphone.uninstaller.cat.ui.EditAppCategory2Wnd;
import com.lorsaza.gphone.uninstaller.cat.ui.ManageCategoryWnd;
import com.lorsaza.gphone.uninstaller.lock.SetupPinWnd;
import com.lorsaza.gphone.uninstaller.mua.ui.EditMUAIgnoreWnd;
import com.lorsaza.gphone.uninstaller.noty.DontTrack.NotyDontTrackAppsWnd;
import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAConfWnd;
import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAProvider;
import com.lorsaza.gphone.uninstaller.wnd.AppListWnd;
import com.lorsaza.gphone.uninstaller.wnd.NoteWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfAppWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppInstallInfoFragment;
import unnamed.LicenseActivity;
import unnamed.MenuDrawerActivity;

/**
 * J18–J23: managing the installed apps, from the app's start, through the side menu and the
 * windows' own menus and taps.
 */
@RunWith(Host.FreshApp.class)
public final class AppsTest {
	private static final String ALPHA = "com.example.alpha", ZETA = "com.example.zeta";
	private static final long DAY = 86400000L;

	/**
	 * A phone with two apps of the user's, then the app's first start: Alpha is the older
	 * install, updated last and larger; Zeta the newer install.
	 */
	private static Host started() {
		Host host = new Host();
		long now = System.currentTimeMillis();
		install(host, ALPHA, "Alpha", now - 30 * DAY, now - DAY, 9000000);
		install(host, ZETA, "Zeta", now - 10 * DAY, now - 5 * DAY, 2000000);
		host.launchAndAccept();
		return host;
	}

	private static void install(Host host, String pkg, String label, long installed, long updated, long size) {
		PackageInfo info = Host.packageInfo(pkg, label, "1.0");
		info.firstInstallTime = installed;
		info.lastUpdateTime = updated;
		host.install(info, true);
		StorageStats stats = new StorageStats();
		stats.codeBytes = size;
		shadowOf(host.app.getSystemService(StorageStatsManager.class))
				.addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
	}

	/** The user uses the apps one after another, as the system's usage events tell. */
	private static void use(Host host, String pkg, int seconds) {
		ShadowUsageStatsManager events = shadowOf(host.app.getSystemService(UsageStatsManager.class));
		events.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
				.setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
		host.settle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
	}

	/** Opens the side menu and taps its item with that title. */
	private static Activity sideMenu(Host host, String title) {
		MenuDrawerActivity wnd = (MenuDrawerActivity) host.top();
		wnd.drawerLayout.openDrawer(wnd.leftDrawer, false);
		ListView rows = wnd.menuList;
		for (int i = 0; i < rows.getCount(); i++) {
			Object item = rows.getItemAtPosition(i);
			if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) {
				rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
				host.settle();
				declineBatteryPrompt(host);
				return host.top();
			}
		}
		throw new AssertionError("no side menu item " + title + "\n" + host.describe());
	}

	/** Opens the app list from the side menu. */
	private static AppListWnd appList(Host host) {
		Activity list = sideMenu(host, "Manage apps");
		assertTrue(host.describe(), list instanceof AppListWnd);
		return (AppListWnd) list;
	}

	/**
	 * The app's windows ask to be kept out of the battery optimization: the user closes the
	 * prompt, from its second showing on with "don't ask again".
	 */
	private static void declineBatteryPrompt(Host host) {
		Dialog dialog = host.dialog();
		if (dialog != null && shows(dialog.getWindow().getDecorView(), "Settings")
				&& shows(dialog.getWindow().getDecorView(), "Close")) {
			if (shows(dialog.getWindow().getDecorView(), "Don't show again")) {
				button(host, "Don't show again");
			}
			button(host, "Close");
		}
	}

	/** Taps the item of the window's action bar or action mode, its overflow included. */
	private static MenuItem menu(Host host, int id) {
		for (ActionMenuView bar : views(host.top().getWindow().getDecorView(), ActionMenuView.class)) {
			MenuItem item = bar.getMenu().findItem(id);
			if (item != null && item.isVisible() && item.isEnabled()) {
				bar.getMenu().performIdentifierAction(id, 0);
				host.settle();
				return item;
			}
		}
		throw new AssertionError("no menu item " + host.app.getResources().getResourceEntryName(id) + "\n" + host.describe());
	}

	/** Taps the view with that id in the dialog shown, or else in the window. */
	private static void tap(Host host, int id) {
		View view = null;
		Dialog dialog = host.dialog();
		if (dialog != null) {
			view = dialog.findViewById(id);
		}
		if (view == null) {
			view = host.top().findViewById(id);
		}
		assertTrue(host.app.getResources().getResourceEntryName(id) + "\n" + host.describe(), view != null && view.isShown());
		view.performClick();
		host.settle();
	}

	/**
	 * Taps the row of a list that shows that text, in the dialog shown, or else in the window;
	 * the list is scrolled to it first when it is further down.
	 */
	private static void tapRow(Host host, String text) {
		Dialog dialog = host.dialog();
		View root = dialog != null ? dialog.getWindow().getDecorView() : host.top().getWindow().getDecorView();
		for (AbsListView list : views(root, AbsListView.class)) {
			for (int scrolled = 0; scrolled < 2; scrolled++) {
				for (int i = 0; i < list.getChildCount(); i++) {
					View row = list.getChildAt(i);
					if (row.isShown() && shows(row, text)) {
						int position = list.getPositionForView(row);
						list.performItemClick(row, position, list.getItemIdAtPosition(position));
						host.settle();
						return;
					}
				}
				for (int position = 0; position < list.getCount() && scrolled == 0; position++) {
					if (holds(list.getAdapter().getView(position, null, list), text, false)) {
						list.setSelection(position);
						host.settle();
						break;
					}
				}
			}
		}
		for (RecyclerView list : views(root, RecyclerView.class)) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (row.isShown() && shows(row, text)) {
					row.performClick();
					host.settle();
					return;
				}
			}
		}
		throw new AssertionError("no row " + text + "\n" + host.describe());
	}

	/** Taps the button of the dialog shown that reads that text. */
	private static void button(Host host, String text) {
		Dialog dialog = host.dialog();
		assertTrue("no dialog for " + text + "\n" + host.describe(), dialog != null);
		for (Button button : views(dialog.getWindow().getDecorView(), Button.class)) {
			if (button.isShown() && text.contentEquals(button.getText())) {
				button.performClick();
				host.settle();
				return;
			}
		}
		throw new AssertionError("no button " + text + "\n" + host.describe());
	}

	/** Whether the list row that shows that text has its box ticked. */
	private static boolean ticked(Host host, String text) {
		for (AbsListView list : views(host.top().getWindow().getDecorView(), AbsListView.class)) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i).isShown() && shows(list.getChildAt(i), text)) {
					return views(list.getChildAt(i), CheckBox.class).get(0).isChecked();
				}
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(View root, String text) {
		return holds(root, text, true);
	}

	/** Whether a view of root (on the screen, if asked) reads the text. */
	private static boolean holds(View root, String text, boolean onScreen) {
		for (TextView view : views(root, TextView.class)) {
			if ((onScreen ? view.isShown() : view.getVisibility() == View.VISIBLE) && text.contentEquals(view.getText())) {
				return true;
			}
		}
		return false;
	}

	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Goes back: closes the dialog shown, or else the window. */
	private static void back(Host host) {
		Dialog dialog = host.dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			host.top().onBackPressed();
		}
		host.settle();
		declineBatteryPrompt(host);
	}

	/** Types the PIN in the PIN window and goes on. */
	private static void enterPin(Host host, String pin) {
		((EditText) host.top().findViewById(R.id.pin_input)).setText(pin);
		tap(host, R.id.pin_submit);
	}

	/** The system uninstaller's request for the package, the last one the app made. */
	private static void assertUninstallerAskedFor(Host host, String pkg) {
		assertFalse(host.describe(), host.external.isEmpty());
		Intent uninstall = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + pkg, uninstall.getDataString());
	}

	/** The texts of the rows of the list shown, one a line, in the order that scrolling it shows. */
	private static String listed(Host host) {
		StringBuilder rows = new StringBuilder("\n");
		for (AbsListView list : views(host.top().getWindow().getDecorView(), AbsListView.class)) {
			for (int p = 0; list.isShown() && p < list.getCount(); p++) {
				rows.append(Host.texts(list.getAdapter().getView(p, null, list)));
			}
			if (rows.length() > 1) {
				return rows.toString();
			}
		}
		return rows.toString();
	}

	/** Whether the list shown lists the text a before the text b. */
	private static boolean listedBefore(Host host, String a, String b) {
		String rows = listed(host);
		int i = rows.indexOf("\n" + a + "\n"), j = rows.indexOf("\n" + b + "\n");
		assertTrue(rows, i >= 0 && j >= 0);
		return i < j;
	}

	/** Sorts the app list by the entry of its sort menu. */
	private static void sortBy(Host host, String entry) {
		assertEquals("Sort", String.valueOf(menu(host, R.id.mi_list_mode).getTitle()));
		tapRow(host, entry);
	}

	/**
	 * J18: the installed apps by name, sorted by install and update date, usage and size from the
	 * sort menu, and searched (a match, then nothing). Zeta was used for a minute; the usage
	 * ranking stays behind the app's signature check, so on this build the usage sort finds none.
	 */
	@Test
	public void appListSortsAndSearches() {
		Host host = started();
		use(host, ZETA, 60);
		use(host, host.app.getPackageName(), 1);
		appList(host);

		assertTrue(listedBefore(host, "Alpha", "Zeta"));
		sortBy(host, "Install date");
		assertTrue(listedBefore(host, "Zeta", "Alpha"));
		sortBy(host, "Update date");
		assertTrue(listedBefore(host, "Alpha", "Zeta"));
		sortBy(host, "Usage time");
		assertTrue(listed(host), listed(host).contains("\nZeta\n00:00\n"));
		assertTrue(listedBefore(host, "Alpha", "Zeta"));
		sortBy(host, "Total size");
		assertTrue(listedBefore(host, "Alpha", "Zeta"));

		MenuItem search = null;
		for (ActionMenuView bar : views(host.top().getWindow().getDecorView(), ActionMenuView.class)) {
			if (bar.getMenu().findItem(R.id.mi_search) != null) {
				search = bar.getMenu().findItem(R.id.mi_search);
			}
		}
		search.expandActionView();
		SearchView query = (SearchView) search.getActionView();
		query.setQuery("zet", false);
		host.settle();
		assertTrue(host.describe(), shows(host.top().getWindow().getDecorView(), "Zeta"));
		assertFalse(host.describe(), shows(host.top().getWindow().getDecorView(), "Alpha"));
		query.setQuery("nothing like it", false);
		host.settle();
		assertFalse(host.describe(), shows(host.top().getWindow().getDecorView(), "Zeta"));
	}

	/**
	 * J19: root uninstall; one app's uninstall from its sheet asks for the confirmation, then
	 * with a PIN set in the settings the uninstall of two marked apps asks for the PIN, then for
	 * the confirmation; the root window finds no su on the phone and hands each app to the system
	 * uninstaller.
	 */
	@Test
	public void uninstallGoesToTheSystemUninstaller() {
		Host host = started();
		assertTrue(sideMenu(host, "Settings") instanceof PrefWnd);
		tapRow(host, "General");
		tapRow(host, "Uninstall with root");
		back(host);
		back(host);

		appList(host);
		tapRow(host, "Zeta");
		assertTrue(host.describe(), host.top() instanceof AppOpts2Wnd);
		tap(host, R.id.action_uninstall);
		button(host, "Yes");
		assertEquals(host.describe(), 1, host.external.size());
		assertUninstallerAskedFor(host, ZETA);
		host.backFromExternal();
		assertTrue(host.describe(), host.top() instanceof AppListWnd);
		back(host);

		sideMenu(host, "Settings");
		tapRow(host, "General");
		tapRow(host, "Lock with a PIN");
		enterPin(host, "2468");
		enterPin(host, "2468");
		back(host);
		back(host);
		appList(host);
		menu(host, R.id.mi_select);
		tapRow(host, "Alpha");
		tapRow(host, "Zeta");
		menu(host, R.id.mi_uninstall);
		assertTrue(host.describe(), host.top() instanceof SetupPinWnd && host.external.size() == 1);
		enterPin(host, "2468");
		button(host, "Yes");
		// The root window waits for the system uninstaller's answer before the next app's.
		assertEquals(host.describe(), 2, host.external.size());
		host.backFromExternal();
		assertEquals(host.describe(), 3, host.external.size());
		Set<String> asked = new HashSet<>();
		for (Intent uninstall : host.external.subList(1, 3)) {
			assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
			asked.add(uninstall.getDataString());
		}
		assertEquals(new HashSet<>(Arrays.asList("package:" + ALPHA, "package:" + ZETA)), asked);
	}

	/**
	 * J20: an app's sheet, from its row in the list: its first install and last update, its
	 * version; its store page and sharing it; its usage, which opens the app's usage log.
	 */
	@Test
	public void appSheetShowsTheAppAndSharesIt() {
		Host host = started();
		appList(host);
		tapRow(host, "Zeta");
		assertTrue(host.describe(), host.top() instanceof AppOpts2Wnd);
		assertTrue(host.describe(), host.describe().contains("text: Installed, version 1.0"));
		int date = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL;
		PackageInfo zeta = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(ZETA);
		// The install rows hold their values, no placeholder: first install, last update, then the buttons.
		String[] info = Host.texts(host.fragment(AppInstallInfoFragment.class).getView()).split("\n");
		assertEquals(Arrays.asList("First installed", DateUtils.formatDateTime(host.app, zeta.firstInstallTime, date),
				DateUtils.formatDateTime(host.app, zeta.lastUpdateTime, date), "Install log"),
				Arrays.asList(info[0], info[1], info[2], info[4]));

		tap(host, R.id.details);
		assertEquals("market://details?id=" + ZETA, host.external.get(host.external.size() - 1).getDataString());
		tap(host, R.id.share);
		Intent send = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=" + ZETA));

		tap(host, R.id.all_usage);
		assertTrue(host.describe(), host.top() instanceof UsageLogOfAppWnd);
		assertTrue(host.describe(), host.describe().contains("text: Zeta\n"));
	}

	/**
	 * J20: the sheet of an app the user removed, from its row in the list, tells when it was
	 * removed, and drops the app's records from the list when asked.
	 */
	@Test
	public void removedAppsSheetDropsItsRecords() {
		Host host = started();
		shadowOf(host.app.getPackageManager()).removePackage(ZETA);
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + ZETA)));
		host.settle();
		appList(host);
		tapRow(host, "Zeta");
		String year = DateUtils.formatDateTime(host.app, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_YEAR);
		assertTrue(host.describe(), host.describe().contains("text: Not installed"));
		assertTrue(host.describe(), host.describe().contains(year.substring(year.length() - 4) + ", "));
		tap(host, R.id.action_install);
		button(host, "OK");
		assertTrue(host.describe(), host.top() instanceof AppListWnd);
		assertFalse(host.describe(), host.describe().contains("Zeta"));
	}

	/** J21: a note written for an app from its sheet is there when the note is opened again. */
	@Test
	public void noteIsKeptWithTheApp() {
		Host host = started();
		appList(host);
		tapRow(host, "Zeta");
		tap(host, R.id.take_note);
		assertTrue(host.describe(), host.top() instanceof NoteWnd);
		((EditText) host.top().findViewById(R.id.note)).setText("Pay back in May");
		back(host);
		tapRow(host, "Zeta");
		tap(host, R.id.take_note);
		assertEquals("Pay back in May", ((EditText) host.top().findViewById(R.id.note)).getText().toString());
	}

	/**
	 * J22: from an app's sheet, its category is changed in the window of the apps' categories,
	 * whose menu opens the categories window; there a category is renamed. A new category is for
	 * the PRO version: the free one opens the licence window. The app offers no deletion.
	 */
	@Test
	public void categoriesAssignAndRename() {
		Host host = started();
		appList(host);
		tapRow(host, "Zeta");
		tap(host, R.id.btnCat);
		assertTrue(host.describe(), host.top() instanceof EditAppCategory2Wnd);
		tapRow(host, "Zeta");
		tapRow(host, "Games");
		assertTrue(host.describe(), host.describe().contains("text: Games\n  text: Zeta\n"));

		menu(host, R.id.mn_category_ignore);
		assertTrue(host.describe(), host.top() instanceof ManageCategoryWnd);
		tap(host, R.id.add_category_btn);
		assertTrue(host.describe(), host.top() instanceof LicenseActivity);
		back(host);
		tapRow(host, "(Games)");
		views(host.dialog().getWindow().getDecorView(), EditText.class).get(0).setText("Play");
		button(host, "OK");
		assertTrue(host.describe(), shows(host.top().getWindow().getDecorView(), "(Play)"));
		assertFalse(host.describe(), shows(host.top().getWindow().getDecorView(), "(Games)"));
	}

	/**
	 * J23: Zeta put on the don't-track list of usage (from the daily usage log's menu), Alpha on
	 * the one of notifications (from the notifications log's menu, once counting them is on) and
	 * Zeta on the list of the most-used-apps bar (from the bar widget's settings, which the
	 * launcher opens as the widget is added). The lists are kept; Zeta's sheet leaves its usage
	 * out and offers to track it again, Alpha's keeps it and offers to count its notifications
	 * again.
	 */
	@Test
	public void dontTrackListsLeaveTheAppOut() {
		Host host = started();
		sideMenu(host, "Daily usage");
		assertEquals("Don't track apps", String.valueOf(menu(host, R.id.menu_dont_track_usage).getTitle()));
		assertTrue(host.describe(), host.top() instanceof UsageDontTrackAppsWnd);
		tapRow(host, "Zeta");
		assertTrue(host.describe(), ticked(host, "Zeta"));
		back(host);
		back(host);
		sideMenu(host, "Notifications");
		// Counting notifications is off: the log offers the setting that turns it on.
		button(host, "OK");
		tapRow(host, "Count notifications");
		back(host);
		back(host);
		sideMenu(host, "Notifications");
		menu(host, R.id.menu_dont_track_apps);
		assertTrue(host.describe(), host.top() instanceof NotyDontTrackAppsWnd);
		tapRow(host, "Alpha");
		back(host);
		back(host);

		AppWidgetManager widgets = AppWidgetManager.getInstance(host.app);
		int bar = shadowOf(widgets).createWidget(WidgetMUAProvider.class, R.layout.widget_mua);
		host.app.startActivity(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(host.app, WidgetMUAConfWnd.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, bar)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.settle();
		menu(host, R.id.mi_ignored_apps);
		assertTrue(host.describe(), host.top() instanceof EditMUAIgnoreWnd);
		tapRow(host, "Zeta");
		back(host);
		menu(host, R.id.mi_ignored_apps);
		String kept = host.describe();
		assertEquals(kept, 2, kept.split("text: Zeta\n", -1).length - 1);
		assertEquals(kept, 1, kept.split("text: Alpha\n", -1).length - 1);
		back(host);
		back(host);

		appList(host);
		tapRow(host, "Zeta");
		assertFalse(host.describe(), shows(host.top().getWindow().getDecorView(), "Usage is kept for 90 days"));
		assertTrue(host.describe(), host.top().findViewById(R.id.ignore_usage).isShown());
		back(host);
		tapRow(host, "Alpha");
		assertTrue(host.describe(), shows(host.top().getWindow().getDecorView(), "Usage is kept for 90 days"));
		assertTrue(host.describe(), host.top().findViewById(R.id.rm_ignore).isShown());
	}
}
