package com.lorsaza.gphone.uninstaller.io;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lorsaza.gphone.uninstaller.Host;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.MySelectDirWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RuntimePermissionsWnd;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.util.Arrays;

/** What a user and the phone do around the export and backup windows. */
final class UserSteps {
	private UserSteps() {
	}

	/** An app installed on the phone. */
	static void installed(Host host, String pkg, String label, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	/** A folder on the phone's shared storage. */
	static File sharedFolder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		assertTrue(folder.getPath(), folder.isDirectory() || folder.mkdirs());
		return folder;
	}

	/**
	 * The app started as a user does, who has also allowed storage access: the folder picker
	 * (MySelectDirWnd) opens only with it. The manifest asks for it up to Android 9 only; on later
	 * versions the app would need a storage-access folder, which no code of the app asks for, so
	 * the device here answers as a phone whose user allowed it.
	 */
	static Host started(Host host) {
		host.launchAndAccept();
		shadowOf(host.app).grantPermissions(RuntimePermissionsWnd.storagePermissions());
		return host;
	}

	/** Opens the settings' export and backup screen from the side menu; returns its list. */
	static ListView backupSettings(Host host) {
		host.sideMenu(R.id.nav_settings);
		PrefWnd settings = (PrefWnd) host.top();
		tap(host, settings.getListView(), "section_8");
		Dialog screen = ((PreferenceScreen) settings.findPreference("section_8")).getDialog();
		return screen.findViewById(android.R.id.list);
	}

	/** Closes the settings' sub-screen and the settings. */
	static void leaveSettings(Host host) {
		((PreferenceScreen) ((PrefWnd) host.top()).findPreference("section_8")).getDialog().onBackPressed();
		host.top().onBackPressed();
		host.settle();
	}

	/** Taps the preference with the key in a settings list. */
	static void tap(Host host, ListView list, String key) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				host.settle();
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	/** Chooses the folder of a folder setting in the folder picker: taps the folder, then OK. */
	static void chooseFolder(Host host, ListView settings, String key, File folder) {
		tap(host, settings, key);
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
		assertTrue(host.describe(), host.top() instanceof PrefWnd);
	}

	/** Taps the button with the text in the dialog shown. */
	static void dialogButton(Host host, String text) {
		Button button = find(host.dialog().getWindow().getDecorView(), text);
		if (button == null) {
			throw new AssertionError("no " + text + "\n" + host.describe());
		}
		button.performClick();
		host.settle();
	}

	private static Button find(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The system's answer to the top window's last permission request: none granted. */
	static void permissionsDenied(Host host) {
		ShadowActivity.PermissionsRequest request = shadowOf(host.top()).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		host.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		host.settle();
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
