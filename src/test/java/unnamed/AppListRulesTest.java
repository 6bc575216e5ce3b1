/*
 * Tests for the app list store and its helpers against Robolectric's package manager: which
 * packages land on the user and system pages, how sortApps orders a list in place for a mode, how
 * refreshPackages drops an uninstalled package, how SectionIndex maps a position to its section
 * and how countAppsPerCategory tallies apps. The tests install packages through the shadow package
 * manager before calling AppListStore.load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.SparseIntArray;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the app list rests on: which apps a page gets, how each list mode sorts, how the
 * store follows uninstalls, and how categories group the apps.
 */
@RunWith(RobolectricTestRunner.class)
public final class AppListRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void install(String pkg, String label, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// FLAG_SYSTEM alone decides which of the two pages the package is expected on in the page
		// test.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private static AppObj app(String label, long installTime, long size) {
		AppObj app = new AppObj("p." + label, label, 0, 0L, -1, -1);
		app.firstInstallTime = installTime;
		// Only codeSize is non-zero, so the size sort sees exactly the size passed in.
		app.appSize = 0;
		app.codeSize = size;
		app.dataSize = app.cacheSize = app.extCodeSize = app.extDataSize = 0;
		return app;
	}

	private static ArrayList<String> labels(ArrayList<AppObj> list) {
		ArrayList<String> labels = new ArrayList<>();
		for (AppObj app : list) {
			labels.add(app.label);
		}
		return labels;
	}

	@Test
	public void pagesGetUserOrSystemAppsOrBoth() {
		install("com.example.user", "User", false);
		install("com.example.sys", "Sys", true);
		AppListStore store = AppListStore.getInstance();
		store.load(context);

		ArrayList<String> user = labels(store.loadApps(context, AppListStore.USER_APPS));
		ArrayList<String> sys = labels(store.loadApps(context, AppListStore.SYSTEM_APPS));
		assertTrue(user.contains("User"));
		assertTrue(!user.contains("Sys"));
		assertTrue(sys.contains("Sys"));
		assertTrue(!sys.contains("User"));
		// The mask 0xffff returns as many apps as the two pages together, so the pages split the
		// installed apps with none on both.
		assertEquals(user.size() + sys.size(), store.loadApps(context, 0xffff).size());
	}

	@Test
	public void sortsByNameOrLargestFirstAndTurnsRound() {
		ArrayList<AppObj> list = new ArrayList<>(Arrays.asList(
				app("beta", 300L, 10L), app("Alpha", 100L, 30L), app("gamma", 200L, 20L)));

		// Mode 0 orders by label; mode 1 by install time, newest first (300, 200, 100); mode 6 by
		// size, largest first (30, 20, 10); true reverses mode 6 to smallest first.
		AppListStore.sortApps(context, 0, false, list);
		assertEquals(Arrays.asList("Alpha", "beta", "gamma"), labels(list));
		AppListStore.sortApps(context, 1, false, list);
		assertEquals(Arrays.asList("beta", "gamma", "Alpha"), labels(list));
		AppListStore.sortApps(context, 6, false, list);
		assertEquals(Arrays.asList("Alpha", "gamma", "beta"), labels(list));
		AppListStore.sortApps(context, 6, true, list);
		assertEquals(Arrays.asList("beta", "gamma", "Alpha"), labels(list));
	}

	@Test
	public void uninstalledPackagesLeaveTheStoreAndRaiseItsVersion() {
		install("com.example.gone", "Gone", false);
		AppListStore store = AppListStore.getInstance();
		store.load(context);
		long version = store.version;
		shadowOf(context.getPackageManager()).deletePackage("com.example.gone");

		// The shadow deletion comes first, so the refresh finds the package gone and reports one
		// change.
		int changed = store.refreshPackages(context.getPackageManager(),
				Arrays.asList("com.example.gone"), false);

		assertEquals(1, changed);
		assertNull(store.getApp("com.example.gone"));
		assertTrue(store.version > version);
	}

	@Test
	public void sectionsStartAtEachNewFirstLetter() {
		SectionIndex sections = new SectionIndex();
		sections.positions = new int[] {0, 2, 5};
		sections.titles = new String[] {"A", "B", "C"};
		// Positions 0, 2 and 5 start sections A, B and C: position 1 is still in A, 2 opens B, and
		// 9, past the last start, falls in C.
		assertEquals(0, sections.sectionFor(1));
		assertEquals(1, sections.sectionFor(2));
		assertEquals(2, sections.sectionFor(9));
	}

	@Test
	public void theUsersCategoryWinsOverTheAppsOwn() {
		AppObj games = new AppObj("a", "A", 0, 0L, 0, -1);
		AppObj movedToWork = new AppObj("b", "B", 0, 0L, 0, 7);
		ArrayList<AppObj> apps = new ArrayList<>(Arrays.asList(games, movedToWork));

		// The fifth AppObj argument is the app's own category and the sixth the user's, with -1
		// for none: b, own category 0 but user's 7, counts only under 7, and Integer.MIN_VALUE
		// holds the total of 2.
		SparseIntArray counts = CategoryAppsViewModel.Companion.countAppsPerCategory(apps);

		assertEquals(1, counts.get(0));
		assertEquals(1, counts.get(7));
		assertEquals(2, counts.get(Integer.MIN_VALUE));
	}
}
