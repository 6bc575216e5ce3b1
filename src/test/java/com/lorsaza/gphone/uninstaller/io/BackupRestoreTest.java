package com.lorsaza.gphone.uninstaller.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.uninstaller.Host;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.BackupAppDataWnd;
import com.lorsaza.gphone.uninstaller.wnd.ImportLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.ManageBackupFilesWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RestoreAppDataWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import unnamed.ImportLog;
import unnamed.UsageColumns;

/**
 * J33: backup to a zip by hand, the backups' list, and restore from one, from the app's start.
 */
@RunWith(Host.FreshApp.class)
public final class BackupRestoreTest {

	/** Usage recorded for a package, all days (ms). */
	private static long usageOf(Host host, String pkg) {
		try (Cursor c = host.app.getContentResolver().query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_SUM,
				"p.pkg=?", new String[] {pkg}, null)) {
			return c != null && c.moveToFirst() ? c.getLong(1) : 0;
		}
	}

	/** Taps a backup of the list and picks an item of the menu it opens. */
	private static void backupMenu(Host host, int row, String item) {
		ListView list = ((ManageBackupFilesWnd) host.top()).listView;
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.contentEquals(((MenuItem) items.getItem(i)).getTitle())) {
				shadowOf(menu).clickOnItem(i);
				host.settle();
				return;
			}
		}
		throw new AssertionError("no " + item + " in the backup's menu");
	}

	/** The zips in a folder. */
	private static List<String> zips(File folder) {
		return Arrays.asList(folder.list((dir, name) -> name.endsWith(".zip")));
	}

	/**
	 * Opens the import log from the restore window. The app writes the log from a worker that it
	 * starts 6 s (real time) after the first entry, so the user opens it once that is written.
	 */
	private static String importLog(Host host) throws InterruptedException {
		for (int i = 0; i < 100 && new ImportLog(host.app).readLog().isEmpty(); i++) {
			Thread.sleep(100);
		}
		shadowOf(host.top()).clickMenuItem(R.id.action_log);
		host.settle();
		assertTrue(host.describe(), host.top() instanceof ImportLogWnd);
		return host.describe();
	}

	private static void answer(Host host, int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		host.settle();
	}

	/**
	 * "Back up now" in the settings, with the folder chosen when it asks, writes a zip there and
	 * reads done with its name; the backups' window lists it, renames and shares it, restores it in
	 * place of the data recorded since (the backed-up rows are back, the later ones gone), shows the
	 * import log and deletes it.
	 */
	@Test
	public void backupByHandIsListedRenamedSharedRestoredAndDeleted() throws Exception {
		Host host = new Host();
		host.install(Host.packageInfo("com.example.notes", "Notes", "3.2"), false);
		host.install(Host.packageInfo("com.example.maps", "Maps", "1.0"), false);
		File folder = UserSteps.sharedFolder("Backups");
		UserSteps.started(host);
		UserSteps.inFront(host, "com.example.notes");
		UserSteps.inFront(host, host.app.getPackageName());
		long notes = usageOf(host, "com.example.notes");
		assertTrue(notes > 0);

		// No backup folder yet: Back up now asks for storage access, then for the folder.
		ListView settings = UserSteps.backupSettings(host);
		UserSteps.chooseFolder(host, settings, "backup_now", folder);
		assertEquals(1, zips(folder).size());
		assertTrue(zips(folder).get(0), zips(folder).get(0).startsWith("AUM_V4_"));
		assertEquals(host.app.getString(R.string.idBkAppEndInfo, zips(folder).get(0)),
				((TextView) host.top().findViewById(R.id.title)).getText().toString());
		host.top().onBackPressed();
		host.settle();
		UserSteps.inFront(host, "com.example.maps");
		UserSteps.inFront(host, host.app.getPackageName());
		assertTrue(usageOf(host, "com.example.maps") > 0);

		host.tapSetting(settings, "manage_backups");
		ManageBackupFilesWnd backups = (ManageBackupFilesWnd) host.top();
		assertEquals(1, backups.backupFiles.size());
		backupMenu(host, 0, "Rename");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("before maps");
		answer(host, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("before maps.zip"), zips(folder));
		File zip = new File(folder, "before maps.zip");

		backupMenu(host, 0, "Share");
		Intent share = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/zip", share.getType());
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(host.app.getPackageName() + ".fileprovider", shared.getAuthority());
		// Read as the receiving app reads it; left open, as closing a descriptor under Robolectric
		// needs java.io opened to it in the JVM's flags.
		InputStream in = host.app.getContentResolver().openInputStream(shared);
		assertTrue(Arrays.equals(Files.readAllBytes(zip.toPath()), in.readAllBytes()));

		backupMenu(host, 0, "Restore");
		answer(host, DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.describe(), host.top() instanceof RestoreAppDataWnd);
		assertEquals(host.app.getString(R.string.restore_done),
				((TextView) host.top().findViewById(R.id.title)).getText().toString());
		assertEquals(notes, usageOf(host, "com.example.notes"));
		assertEquals(0, usageOf(host, "com.example.maps"));

		String log = importLog(host);
		assertTrue(log, log.contains("restore pkgs.csv"));
		host.top().onBackPressed();
		host.settle();
		host.top().findViewById(R.id.done).performClick();
		host.settle();

		backupMenu(host, 0, "Delete");
		answer(host, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, zips(folder).size());
		assertEquals(0, ((ManageBackupFilesWnd) host.top()).backupFiles.size());
	}

	/** A damaged zip in the backup folder is listed; restoring it fails and the log says why. */
	@Test
	public void damagedZipIsRefused() throws Exception {
		Host host = new Host();
		File folder = UserSteps.sharedFolder("Backups");
		Files.write(new File(folder, "AUM_V4_2024-01-01_00-00-00.zip").toPath(),
				"not a zip".getBytes(StandardCharsets.UTF_8));
		UserSteps.started(host);
		ListView settings = UserSteps.backupSettings(host);
		host.tapSetting(settings, "backup_now");
		host.top().onBackPressed();
		host.settle();
		assertTrue("the picker cancelled runs no backup: " + host.describe(), host.top() instanceof PrefWnd);
		UserSteps.chooseFolder(host, settings, "backup_folder", folder);
		host.tapSetting(settings, "manage_backups");

		backupMenu(host, 0, "Restore");
		answer(host, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.describe(), host.top() instanceof RestoreAppDataWnd);
		assertEquals(host.app.getString(R.string.restore_failed),
				((TextView) host.top().findViewById(R.id.title)).getText().toString());
		String log = importLog(host);
		assertTrue(log, log.contains("restore fail"));
		assertFalse(log, log.contains("restore version.csv"));
	}
}
