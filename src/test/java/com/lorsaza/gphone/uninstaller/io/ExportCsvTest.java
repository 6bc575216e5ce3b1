package com.lorsaza.gphone.uninstaller.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.Spinner;

import com.evernote.android.job.JobManager;
import com.lorsaza.gphone.uninstaller.Host;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.wnd.ExportToCsvWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;


/**
 * J32: export to CSV, by hand from a log window and daily, from the app's start.
 */
@RunWith(Host.FreshApp.class)
public final class ExportCsvTest {
	/**
	 * The export window's kinds in the order of its drop-down: the file's tag and a part of the
	 * file. A build not signed by the app's maker reads no per-app ranking and no phone checks
	 * (the app's signature checks), so those parts stay empty.
	 */
	private static final String[][] KINDS = {
			{"Usage_", "\"Date\",\"Usage time\"\\R\"[^\"]+\",\"\\d+:\\d\\d:\\d\\d\""},
			{"Activity_", "\"Notes\",\"[^\"]+\",\"[^\"]+\",\"\\d+:\\d\\d:\\d\\d\""},
			{"DailyUsage_", "\"Summary\",\"Usage time\",\"\",\"Checked phone\",\"\""},
			{"CheckDevice_", "\"Date\",\"Check phone count\",\"Screen on time\"\\R\"\"\\R"},
			{"Notification_", "\"Date\",\"Count\"\\R\"[^\"]+\",\"1\""},
			{"Install_", "\"Notes\",\"3.2\",\"newly installed\""},
			{"Battery_", ",\"57\","},
	};

	/** A notification posted on the phone, as the system hands it to the app's notification listener. */
	private static void notificationPosted(Host host, String pkg) {
		NotyListenerSrvc listener = Robolectric.buildService(NotyListenerSrvc.class).create().get();
		listener.onListenerConnected();
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_notify_chat;
		StatusBarNotification posted = new StatusBarNotification(pkg, pkg, 7, null, Process.myUid(), 0, 0,
				notification, UserHandle.getUserHandleForUid(Process.myUid()), System.currentTimeMillis());
		shadowOf(listener).addActiveNotification(posted);
		listener.onNotificationPosted(posted);
		host.settle();
	}

	/**
	 * The CSV window, reached from the phone-check log's menu, exports each kind it offers into
	 * the folder chosen in the settings; the last file is shared through the app's file provider.
	 */
	@Test
	public void exportEachKindByHandAndShareIt() throws Exception {
		Host host = new Host();
		host.install(Host.packageInfo("com.example.notes", "Notes", "3.2"), false);
		File folder = UserSteps.sharedFolder("Documents");
		UserSteps.started(host);
		ListView settings = UserSteps.backupSettings(host);
		UserSteps.chooseFolder(host, settings, "export_folder", folder);
		UserSteps.leaveSettings(host);
		host.tapSetting(UserSteps.settings(host, "section_10"), "noty_log");
		UserSteps.leaveSettings(host);

		UserSteps.inFront(host, "com.example.notes");
		UserSteps.inFront(host, host.app.getPackageName());
		UserSteps.battery(host, 57);
		notificationPosted(host, "com.example.notes");
		// An update of the app, as the system broadcasts it.
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		host.settle();
		host.sideMenu(R.id.nav_checky_log);
		Set<String> written = new HashSet<>();
		File last = null;
		for (int kind = 0; kind < KINDS.length; kind++) {
			shadowOf(host.top()).clickMenuItem(R.id.as_csv);
			host.settle();
			ExportToCsvWnd wnd = (ExportToCsvWnd) host.top();
			((Spinner) wnd.findViewById(R.id.export_mode)).setSelection(kind);
			host.settle();
			wnd.findViewById(R.id.start).performClick();
			host.settle();

			File[] files = folder.listFiles((dir, name) -> !written.contains(name));
			assertEquals(host.describe(), 1, files.length);
			last = files[0];
			written.add(last.getName());
			assertTrue(last.getName(), last.getName().startsWith("AUM_V4_" + KINDS[kind][0]) && last.getName().endsWith(".csv"));
			String csv = new String(Files.readAllBytes(last.toPath()), StandardCharsets.UTF_8);
			assertTrue(csv, Pattern.compile(KINDS[kind][1]).matcher(csv).find());
			if (kind < KINDS.length - 1) {
				wnd.findViewById(R.id.close).performClick();
				host.settle();
			}
		}

		host.top().findViewById(R.id.share).performClick();
		host.settle();
		Intent share = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/csv", share.getType());
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", shared.getScheme());
		assertEquals(host.app.getPackageName() + ".fileprovider", shared.getAuthority());
		// Read as the receiving app reads it; left open, as closing a descriptor under Robolectric
		// needs java.io opened to it in the JVM's flags.
		InputStream in = host.app.getContentResolver().openInputStream(shared);
		assertTrue(Arrays.equals(Files.readAllBytes(last.toPath()), in.readAllBytes()));
	}

	/**
	 * The daily export turned on in the settings: on this unpaid build, not signed by the app's
	 * maker, no file is written and no job is left.
	 */
	@Test
	public void dailyExportIsCancelledOnABuildNotSignedByItsMaker() {
		Host host = new Host();
		File folder = UserSteps.sharedFolder("Documents");
		UserSteps.started(host);
		ListView settings = UserSteps.backupSettings(host);
		UserSteps.chooseFolder(host, settings, "export_folder", folder);
		host.tapSetting(settings, "auto_export");
		UserSteps.leaveSettings(host);

		// The app's next start sets up its daily jobs; the system runs them when their time comes.
		host.launch();
		host.runScheduledJobs();

		assertEquals(0, folder.list().length);
		assertTrue(JobManager.create(host.app).getAllJobRequestsForTag("AutoExportDailyJob").isEmpty());
		assertTrue(JobManager.create(host.app).getAllJobRequestsForTag("AutoExportOneTimeJob").isEmpty());
	}
}
