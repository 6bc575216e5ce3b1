package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.Usage.DontTrack.UsageDontTrackAppsWnd;
import com.lorsaza.gphone.uninstaller.cat.ui.ManageCategoryWnd;
import com.lorsaza.gphone.uninstaller.wnd.AppListWnd;
import com.lorsaza.gphone.uninstaller.wnd.NoteWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppListFragment5;
import unnamed.AppListStore;
import unnamed.AppSelectionHelper;
import unnamed.LicenseActivity;
import unnamed.PackageContract;
import unnamed.UsageDao;
import unnamed.UsageIgnoredApps;
import unnamed.UsageListFragment2;

/**
 * J18–J23: managing the installed apps, from the app's start.
 */
@RunWith(Host.FreshApp.class)
public final class AppsTest {

	private static Host started() {
		Host host = new Host();
		host.launchAndAccept();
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
		UsageDao.insertPkgRecord(host.app, pkg, label, "1.0", 1, 0, -1);
		// The process-wide list of apps reads the new package as a fresh start would.
		AppListStore.getInstance().load(host.app);
	}

	private static AppListWnd appList(Host host) {
		AppListWnd.start(host.top());
		host.settle();
		return (AppListWnd) host.top();
	}

	/** J18: the user page lists the installed apps by name, and the search narrows it. */
	@Test
	public void appListShowsTheInstalledAppsByNameAndSearches() {
		Host host = started();
		install(host, "com.example.zeta", "Zeta");
		install(host, "com.example.alpha", "Alpha");

		AppSelectionHelper page = appList(host).getCurrentPage();
		int alpha = -1, zeta = -1;
		for (int i = 0; i < page.adapter.getCount(); i++) {
			AppObj app = page.adapter.getItem(i);
			if ("Alpha".equals(app.label)) alpha = i;
			if ("Zeta".equals(app.label)) zeta = i;
		}
		assertTrue(host.describe(), alpha >= 0 && alpha < zeta);

		AppListFragment5.filterList(page, "zet");
		host.settle();
		assertEquals(1, page.adapter.getCount());
		assertEquals("Zeta", page.adapter.getItem(0).label);
	}

	/** J19: a row marked by swiping is handed to the system uninstaller, one app at a time. */
	@Test
	public void markedAppsGoToTheUninstaller() {
		Host host = started();
		install(host, "com.example.alpha", "Alpha");
		AppListWnd wnd = appList(host);
		AppSelectionHelper page = wnd.getCurrentPage();
		for (int i = 0; i < page.adapter.getCount(); i++) {
			if ("com.example.alpha".equals(page.adapter.getItem(i).packageName)) {
				AppListFragment5.toggleSelections(page, new int[] {i});
			}
		}

		AppListWnd.startUninstall(wnd);

		Intent uninstall = shadowOf(wnd).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.alpha", uninstall.getDataString());
	}

	/** J20: the app's sheet shares its store page. */
	@Test
	public void appSheetSharesTheStorePage() {
		Host host = started();
		install(host, "com.example.alpha", "Alpha");
		AppOpts2Wnd.start(host.top(), "com.example.alpha", "Alpha", null, false);
		host.settle();
		Activity sheet = host.top();
		assertTrue(host.describe(), sheet instanceof AppOpts2Wnd);

		sheet.findViewById(R.id.share).performClick();

		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.example.alpha"));
	}

	/** J21: a note written from the app's sheet is kept with the app. */
	@Test
	public void noteIsSavedWithTheApp() {
		Host host = started();
		install(host, "com.example.alpha", "Alpha");
		AppOpts2Wnd.start(host.top(), "com.example.alpha", "Alpha", null, false);
		host.settle();
		host.top().findViewById(R.id.take_note).performClick();
		host.settle();
		Activity note = host.top();
		assertTrue(host.describe(), note instanceof NoteWnd);

		((EditText) note.findViewById(R.id.note)).setText("keep it");
		note.finish();
		host.settle();

		Cursor c = host.app.getContentResolver().query(PackageContract.CONTENT_URI,
				PackageContract.NOTE_PROJECTION, "pkg=?", new String[] {"com.example.alpha"}, null);
		assertTrue(c.moveToFirst());
		assertEquals("keep it", c.getString(0));
		c.close();
	}

	/** J22: a new category is a PRO feature: the free version opens the licence screen. */
	@Test
	public void newCategoryAsksForTheLicence() {
		Host host = started();
		ManageCategoryWnd.launch(host.top());
		host.settle();
		assertTrue(host.describe(), host.top() instanceof ManageCategoryWnd);

		host.top().findViewById(R.id.add_category_btn).performClick();
		host.settle();

		assertTrue(host.describe(), host.top() instanceof LicenseActivity);
	}

	/** J23: an app checked in the usage don't-track list is no longer tracked. */
	@Test
	public void checkedAppIsNoLongerTracked() {
		Host host = started();
		install(host, "com.example.alpha", "Alpha");
		UsageDontTrackAppsWnd.launch(host.top());
		host.settle();
		FragmentActivity wnd = (FragmentActivity) host.top();
		UsageListFragment2 page = null;
		for (Fragment f : wnd.getSupportFragmentManager().getFragments()) {
			if (f instanceof UsageListFragment2 && !((UsageListFragment2) f).allMode) {
				page = (UsageListFragment2) f;
			}
		}
		assertNotNull(host.describe(), page);
		int position = -1;
		for (int i = 0; i < page.adapter.getCount(); i++) {
			if ("com.example.alpha".equals(page.adapter.getItem(i).packageName)) position = i;
		}
		assertTrue(position >= 0);

		page.adapter.toggleItem(position);
		wnd.finish();
		host.settle();

		assertTrue(UsageIgnoredApps.getInstance(host.app).isIgnored("com.example.alpha"));
	}
}
