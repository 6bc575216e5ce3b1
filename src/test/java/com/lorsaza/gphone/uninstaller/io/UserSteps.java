package com.lorsaza.gphone.uninstaller.io;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.lorsaza.gphone.uninstaller.Host;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.BackupAppDataWnd;
import com.lorsaza.gphone.uninstaller.wnd.MySelectDirWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;

/** What a user and the phone do around the export and backup windows. */
final class UserSteps {
	private UserSteps() {
	}

	/** A folder on the phone's shared storage. */
	static File sharedFolder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		assertTrue(folder.getPath(), folder.isDirectory() || folder.mkdirs());
		return folder;
	}

	/** The app started as a user does. */
	static Host started(Host host) {
		host.launchAndAccept();
		return host;
	}

	/** Opens the settings' export and backup screen from the side menu; returns its list. */
	static ListView backupSettings(Host host) {
		return settings(host, "section_8");
	}

	/** Opens a screen of the settings from the side menu; returns its list. */
	static ListView settings(Host host, String section) {
		host.sideMenu(R.id.nav_settings);
		PrefWnd settings = (PrefWnd) host.top();
		host.tapSetting(settings.getListView(), section);
		openSection = section;
		Dialog screen = ((PreferenceScreen) settings.findPreference(section)).getDialog();
		return screen.findViewById(android.R.id.list);
	}

	private static String openSection;

	/** Closes the settings' sub-screen and the settings. */
	static void leaveSettings(Host host) {
		((PreferenceScreen) ((PrefWnd) host.top()).findPreference(openSection)).getDialog().onBackPressed();
		host.top().onBackPressed();
		host.settle();
	}

	/**
	 * Chooses the folder of a folder setting (or of Back up now, which then backs up) in the folder
	 * picker: taps the folder, then OK. The picker opens only with storage access, which the app
	 * asks for first, and the user allows.
	 */
	static void chooseFolder(Host host, ListView settings, String key, File folder) {
		host.tapSetting(settings, key);
		MySelectDirWnd picker = (MySelectDirWnd) host.top();
		if (!folder.getParentFile().equals(picker.mCurrentDir)) {
			throw new AssertionError("picker opened at " + picker.mCurrentDir);
		}
		ListView dirs = picker.dirListView;
		for (int i = 0; i < dirs.getCount(); i++) {
			if (folder.getName().equals(dirs.getItemAtPosition(i))) {
				dirs.performItemClick(null, i, i);
			}
		}
		picker.findViewById(R.id.btnConfirm).performClick();
		host.settle();
		assertTrue(host.describe(), ("backup_now".equals(key) ? BackupAppDataWnd.class : PrefWnd.class).isInstance(host.top()));
	}

	/** The app in front, as the system's usage events tell it. */
	static void inFront(Host host, String pkg) {
		UsageStatsManager usage = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
				.setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
		host.settle();
	}

	/** The battery level, as the system broadcasts it. */
	static void battery(Host host, int level) {
		host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
		host.settle();
	}
}
