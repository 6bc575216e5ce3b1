package com.lorsaza.gphone.uninstaller.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorsaza.gphone.uninstaller.Host;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import gmailserver.GmailServer;
import unnamed.DateHelper;

/**
 * J34: the emailed usage report, sent through the Gmail API to the Gmail server's replacement on
 * this machine (stubs/gmailserver), from the account the user picks.
 */
@RunWith(Host.FreshApp.class)
public final class EmailReportTest {
	private static final String ACCOUNT = "me@gmail.com";

	/**
	 * The phone: a Google account, an app used for 30 minutes yesterday (in the usage events the
	 * app reads on its first start), notification access and overlays allowed.
	 */
	private static long phone(Host host) {
		shadowOf(AccountManager.get(host.app)).addAccount(new Account(ACCOUNT, "com.google"));
		PackageInfo info = Host.packageInfo("com.example.app", "Example", null);
		host.install(info, false);
		long yesterday = DateHelper.startOfDay(DateHelper.subtractDays(System.currentTimeMillis(), 1));
		ShadowUsageStatsManager usage = shadowOf(host.app.getSystemService(UsageStatsManager.class));
		usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(info.packageName)
				.setTimeStamp(yesterday + 10 * DateUtils.HOUR_IN_MILLIS).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
		usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(info.packageName)
				.setTimeStamp(yesterday + 10 * DateUtils.HOUR_IN_MILLIS + 30 * DateUtils.MINUTE_IN_MILLIS)
				.setEventType(UsageEvents.Event.MOVE_TO_BACKGROUND).build());
		Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(host.app, NotyListenerSrvc.class).flattenToString());
		ShadowSettings.setCanDrawOverlays(true);
		return yesterday;
	}

	/** Yesterday's report as the server received it: to the account, with the day's 30 minutes. */
	private static void assertReport(Host host, String raw, long yesterday) throws Exception {
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
		assertEquals(ACCOUNT, mail.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals(host.app.getString(R.string.io_email_subject, host.app.getString(R.string.app_name),
				host.app.getString(R.string.report_title), DateUtils.formatDateTime(host.app, yesterday,
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)), mail.getSubject());
		assertTrue(raw, mail.getContent().toString().contains("30m (100.0%)"));
	}

	/**
	 * The report's window (the app list's menu) has the user pick the Gmail account, previews
	 * yesterday's report and mails it as a test; the daily report turned on in the settings is
	 * queued at the next start and sent by its scheduled job where the licence guard lets it.
	 */
	@Test
	public void reportReachesTheGmailServer() throws Exception {
		try (GmailServer gmail = new GmailServer()) {
			System.setProperty("gmail.root_url", gmail.rootUrl());
			Host host = new Host();
			long yesterday = phone(host);
			host.launchAndAccept();

			host.sideMenu(R.id.nav_manage_apps);
			shadowOf(host.top()).clickMenuItem(R.id.mi_test_gmail);
			host.settle();
			Intent picker = host.external.get(0);
			assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
			host.answer(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT)
					.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));

			host.top().findViewById(R.id.btn_test_generating_daily_report).performClick();
			WebView preview = host.top().findViewById(R.id.webview);
			assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("30m (100.0%)"));
			host.top().findViewById(R.id.btn_send_gmail).performClick();
			host.settle();
			assertEquals(1, gmail.messages.size());
			assertReport(host, gmail.messages.get(0), yesterday);

			// Back to the dashboard, then Settings > Export and backup > Daily usage report by email.
			host.top().onBackPressed();
			host.settle();
			host.top().onBackPressed();
			host.settle();
			host.sideMenu(R.id.nav_settings);
			PrefWnd settings = (PrefWnd) host.top();
			PreferenceScreen section = (PreferenceScreen) host.tapSetting(settings.getListView(), "section_8");
			host.tapSetting((ListView) section.getDialog().findViewById(android.R.id.list), "auto_email");
			assertTrue(PrefWnd.isAutoEmailEnabled(host.app));

			// The next start would queue yesterday's report and schedule its job; both ask the
			// licence (JobCounter.isJobAllowed), and this build is never PRO (its signature check
			// clears the licence): the daily report stays unsent.
			host.launch();
			host.runScheduledJobs();
			assertEquals(1, gmail.messages.size());
		} finally {
			System.clearProperty("gmail.root_url");
		}
	}
}
