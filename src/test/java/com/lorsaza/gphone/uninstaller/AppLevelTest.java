package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;
import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUAWnd;
import com.lorsaza.gphone.uninstaller.lock.SetupPinWnd;
import com.lorsaza.gphone.uninstaller.lock.UnlockPinWnd;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;
import com.lorsaza.gphone.uninstaller.wnd.AdFreeRewardedVideoWnd;
import com.lorsaza.gphone.uninstaller.wnd.AppListWnd;
import com.lorsaza.gphone.uninstaller.wnd.AppLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RuntimePermissionsWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityLauncher;
import unnamed.AppThemeUtils;
import unnamed.DateHelper;
import unnamed.LicenseActivity;
import unnamed.NativeAdPager;
import unnamed.PinLock;
import unnamed.ProcessGuard;

/**
 * J35-J40, the app-level jobs, each from the app's start: settings, PIN lock, permissions, about,
 * the app log and the PRO licence with the free app's ads.
 */
@RunWith(Host.FreshApp.class)
public final class AppLevelTest {

	/** Starts the app past the privacy policy, to the dashboard. */
	private static Host started() {
		Host host = new Host();
		host.launchAndAccept();
		return host;
	}

	/** A phone where the app was used before: its settings file holds what that use left. */
	private static Host usedBefore(int starts, int lastVersionCode) {
		Host host = new Host();
		host.app.getSharedPreferences(host.app.getPackageName() + "_preferences", 0).edit()
				.putInt("app_use_count", starts).putInt("last_version_code", lastVersionCode).commit();
		return host;
	}

	private static void menu(Host host, int itemId) {
		shadowOf(host.top()).clickMenuItem(itemId);
		host.settle();
	}

	/** Taps a row of the settings window. */
	private static void tap(Host host, String key) {
		ListView list = ((PreferenceActivity) host.top()).getListView();
		tapRow(host, list, key);
	}

	/** Taps the entry of the list dialog shown (a settings choice). */
	private static void choose(Host host, String label) {
		tapRow(host, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), label);
	}

	private static void tapRow(Host host, ListView list, String what) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (what.equals(row instanceof Preference ? ((Preference) row).getKey() : String.valueOf(row))) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				host.settle();
				return;
			}
		}
		throw new AssertionError("no such row: " + what);
	}

	/** Presses the button of the dialog shown. */
	private static void press(Host host, String text) {
		Dialog dialog = host.dialog();
		Button button = dialog == null ? null : button(dialog.getWindow().getDecorView(), text);
		assertNotNull(host.describe(), button);
		button.performClick();
		host.settle();
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view showing a text (a tab's title). */
	private static void tapText(Host host, View view, String text) {
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
			view.performClick();
			host.settle();
			return;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			tapText(host, ((ViewGroup) view).getChildAt(i), text);
		}
	}

	/** Types digits into the PIN window and submits them. */
	private static void enterPin(Host host, String digits) {
		Activity wnd = host.top();
		((EditText) wnd.findViewById(R.id.pin_input)).setText(digits);
		wnd.findViewById(R.id.pin_submit).performClick();
		host.settle();
	}

	/** Opens the app's own sheet from the app list and taps its daily-limit button. */
	private static void tapOwnLimit(Host host) {
		GridView apps = ((AppListWnd) host.top()).getCurrentPage().gridView;
		for (int i = 0; i < apps.getCount(); i++) {
			if (host.app.getPackageName().equals(((AppObj) apps.getItemAtPosition(i)).packageName)) {
				apps.performItemClick(apps.getChildAt(i - apps.getFirstVisiblePosition()), i, apps.getItemIdAtPosition(i));
				break;
			}
		}
		host.settle();
		host.top().findViewById(R.id.ignore_struc).performClick();
		host.settle();
	}

	/** Android's backup manager runs the app's backup agent: the data it backs up. */
	private static List<BackupDataEntity> backUp(Host host) throws Exception {
		MyBackupAgent agent = BackupAgentController.of(new MyBackupAgent()).create().get();
		BackupDataOutput data = BackupDataOutputFactory.newInstance();
		try (FileOutputStream state = new FileOutputStream(new File(host.app.getCacheDir(), "backup_state"))) {
			agent.onBackup(null, data, stateFile(state));
		}
		return ((ShadowBackupDataOutput) Shadow.extract(data)).getEntities();
	}

	/** Android's backup manager restores a backup through the agent, then reloads the settings. */
	private static void restore(Host host, List<BackupDataEntity> backup) throws Exception {
		MyBackupAgent agent = BackupAgentController.of(new MyBackupAgent()).create().get();
		BackupDataInputBuilder data = BackupDataInputBuilder.newBuilder();
		for (BackupDataEntity entity : backup) {
			data.addEntity(entity);
		}
		try (FileOutputStream state = new FileOutputStream(new File(host.app.getCacheDir(), "restore_state"))) {
			agent.onRestore(data.build(), 1, stateFile(state));
		}
		ReflectionHelpers.callInstanceMethod(agent, "reloadSharedPreferences");
		host.settle();
	}

	/** The state file that the backup manager hands the agent (ParcelFileDescriptor.open needs java.io opened). */
	private static ParcelFileDescriptor stateFile(FileOutputStream file) throws Exception {
		return ReflectionHelpers.callConstructor(ParcelFileDescriptor.class,
				ReflectionHelpers.ClassParameter.from(FileDescriptor.class, file.getFD()));
	}

	/** The ads consent form of a start (its location unknown): personalised ads. */
	private static void answerConsent(Host host) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.settle();
	}

	/**
	 * J35: the menu opens the settings; the start window, the week start, the theme and the
	 * language chosen there (About's pages too) are what the app then uses, and the settings backup
	 * keeps them.
	 */
	@Test
	public void settingsChosenInTheSettingsWindowAreWhatTheAppUses() throws Exception {
		Host host = started();
		menu(host, R.id.action_setting);
		assertTrue(host.describe(), host.top() instanceof PrefWnd);

		tap(host, "week_start");
		choose(host, "Monday");
		assertEquals(Calendar.MONDAY, DateHelper.createCalendar().getFirstDayOfWeek());
		tap(host, "app_theme");
		choose(host, "Dark");
		assertTrue(AppThemeUtils.isDarkTheme(host.top()));
		tap(host, "default_wnd");
		choose(host, "Apps");

		assertTrue(shadowOf(new BackupManager(host.app)).isDataChanged());
		List<BackupDataEntity> backup = backUp(host);
		tap(host, "default_wnd");
		choose(host, "Dashboard");
		restore(host, backup);
		assertEquals(6, PrefWnd.getDefaultWndIndex(host.app));

		// A new language restarts the app at its start window.
		tap(host, "app_lang");
		choose(host, "Deutsch");
		assertTrue(host.describe(), host.top() instanceof AppListWnd);
		assertEquals("de", Locale.getDefault().getLanguage());
		menu(host, R.id.action_about);
		WebView page = host.top().findViewById(R.id.ba_webview);
		assertEquals("file:///android_asset/de/desc.htm", shadowOf(page).getLastLoadedUrl());
		assertTrue(host.page(page), host.page(page).contains("Usage history The app records how long"));
	}

	/**
	 * J36: turning the PIN lock on asks for a PIN twice; turning it off asks for it in the lock's
	 * window, which refuses a wrong PIN and lets the right one through. With the lock on, the
	 * settings open after the PIN only (a wrong one keeps them shut), and the limit options too
	 * once they are put behind it. With the settings left open, turning the lock off still asks
	 * for the PIN, and so does an app sheet's limit button (a wrong PIN keeps the limits shut).
	 */
	@Test
	public void pinLockIsSetAndRemovedWithThePin() {
		Host host = started();
		menu(host, R.id.action_setting);
		tap(host, "lock_with_pin");
		assertTrue(host.describe(), host.top() instanceof SetupPinWnd);
		enterPin(host, "4821");
		enterPin(host, "4821");
		assertTrue(host.describe(), host.top() instanceof PrefWnd);
		assertTrue(((CheckBoxPreference) ((PrefWnd) host.top()).findPreference("lock_with_pin")).isChecked());
		assertTrue(PinLock.isLocked(host.app));

		tap(host, "lock_with_pin");
		assertTrue(host.describe(), host.stack.get(host.stack.size() - 2).get() instanceof UnlockPinWnd);
		enterPin(host, "1111");
		assertTrue(host.describe(), host.describe().contains(host.app.getString(R.string.pin_wrong)));
		assertTrue(PinLock.isPinEnabled(host.app));
		enterPin(host, "4821");
		assertTrue(host.describe(), host.top() instanceof PrefWnd);
		assertFalse(((CheckBoxPreference) ((PrefWnd) host.top()).findPreference("lock_with_pin")).isChecked());
		assertFalse(PinLock.isPinEnabled(host.app));

		// Set again, with another PIN.
		tap(host, "lock_with_pin");
		enterPin(host, "1357");
		enterPin(host, "1357");
		assertTrue(PinLock.checkPassword(host.app, "1357"));
		assertFalse(PinLock.checkPassword(host.app, "4821"));

		tap(host, "lock_high_usage_opts");
		host.top().onBackPressed();
		host.settle();
		host.sideMenu("Settings");
		enterPin(host, "1111");
		host.top().onBackPressed();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof DashboardWnd);
		host.sideMenu("Settings");
		enterPin(host, "1357");
		host.tapSetting(((PrefWnd) host.top()).getListView(), "section_7");
		host.tapSetting((ListView) host.dialog().findViewById(android.R.id.list), "edit_high_app_usage");
		assertTrue(host.describe(), host.top() instanceof SetupPinWnd);
		enterPin(host, "1357");
		assertTrue(host.describe(), host.top() instanceof EditHUAWnd);

		host.top().onBackPressed();
		host.settle();
		host.dialog().onBackPressed();
		host.tapSetting(((PrefWnd) host.top()).getListView(), "section_1");
		ListView general = (ListView) host.dialog().findViewById(android.R.id.list);
		host.tapSetting(general, "lock_app_settings");
		host.tapSetting(general, "lock_with_pin");
		assertTrue(host.describe(), host.top() instanceof SetupPinWnd);
		host.top().onBackPressed();
		host.settle();
		assertTrue(PinLock.isPinEnabled(host.app));
		host.dialog().onBackPressed();
		host.top().onBackPressed();
		host.settle();
		shadowOf((AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		host.sideMenu(R.id.nav_manage_apps);
		tapOwnLimit(host);
		enterPin(host, "1111");
		host.top().onBackPressed();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof AppListWnd);
		tapOwnLimit(host);
		enterPin(host, "1357");
		assertTrue(host.describe(), host.top() instanceof EditHUAWnd);
	}

	/**
	 * J37: counting notifications is turned on from the notifications log; the next start asks for
	 * notification access in the permissions window, which the user grants in the system's
	 * settings, and the start goes on.
	 */
	@Test
	public void notificationAccessIsAskedForAtTheNextStart() {
		Host host = started();
		host.sideMenu(R.id.nav_noty_count_log);
		assertTrue(host.describe(), host.top() instanceof NotyCountLogWnd);
		press(host, "OK");
		tap(host, "noty_log");
		assertTrue(PrefWnd.isNotyLogEnabled(host.app));
		host.top().onBackPressed();
		host.settle();

		host.launch();
		Activity permissions = host.top();
		assertTrue(host.describe(), permissions instanceof RuntimePermissionsWnd);
		press(host, "OK");
		Intent settings = host.external.get(host.external.size() - 1);
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());

		Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(host.app, NotyListenerSrvc.class).flattenToString());
		host.backFromExternal();
		assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
		assertTrue(host.describe(), host.top() instanceof DashboardWnd);
	}

	/**
	 * J38: after an update the start shows what's new, with the rating offer for a user of many
	 * starts, which opens the store page; the side menu's help opens About's help page, its more
	 * apps the store, its invitation the invite and its notification settings their section; the
	 * menu's About shows the app's description, the side menu's About the page about the app, and a
	 * log's About the part of the description on it.
	 */
	@Test
	public void whatsNewOffersTheRatingAndAboutShowsTheDescription() {
		Host host = usedBefore(30, 0);
		host.launch();
		AboutWnd whatsNew = (AboutWnd) host.top();
		assertEquals("file:///android_asset/whats_new.htm", shadowOf(whatsNew.webView).getLastLoadedUrl());
		assertTrue(host.page(whatsNew.webView), host.page(whatsNew.webView).startsWith("What's new in Phone Usage"));
		whatsNew.findViewById(R.id.bab_rate_yes).performClick();
		host.settle();
		Intent store = host.external.get(host.external.size() - 1);
		assertTrue(store.toString(), String.valueOf(store.getData()).contains(host.app.getPackageName()));
		answerConsent(host);
		assertTrue(host.describe(), host.top() instanceof DashboardWnd);

		host.sideMenu("Help");
		assertEquals("file:///android_asset/faq.htm", shadowOf(((AboutWnd) host.top()).webView).getLastLoadedUrl());
		host.top().onBackPressed();
		host.settle();
		int asked = host.external.size();
		host.sideMenu("More apps");
		assertEquals(store.getData(), host.external.get(asked).getData());
		host.sideMenu("Invite friends");
		assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", host.external.get(host.external.size() - 1).getAction());
		host.sideMenu("Notification settings");
		assertEquals("section_5", ((PrefWnd) host.top()).getPreferenceScreen().getKey());
		host.top().onBackPressed();
		host.settle();

		menu(host, R.id.action_about);
		AboutWnd about = (AboutWnd) host.top();
		WebView page = about.findViewById(R.id.ba_webview);
		assertEquals("file:///android_asset/en/desc.htm", shadowOf(page).getLastLoadedUrl());
		assertTrue(host.page(page), host.page(page).contains("Usage history The app records how long"));
		about.onBackPressed();
		host.settle();
		host.sideMenu(R.id.nav_about);
		assertTrue(host.page(((AboutWnd) host.top()).webView).startsWith("Phone Usage Phone Usage shows how you use"));
		host.top().onBackPressed();
		host.settle();
		host.sideMenu(R.id.nav_checky_log);
		menu(host, R.id.about);
		assertTrue(host.page(((AboutWnd) host.top()).webView).startsWith("Phone checks Each time you unlock"));
	}

	/** J39: the settings open the app log; its send action mails the diagnostic report. */
	@Test
	public void appLogSendsTheDiagnosticReport() {
		Host host = started();
		menu(host, R.id.action_setting);
		tap(host, "week_start");
		choose(host, "Monday");
		tap(host, "app_log");
		assertTrue(host.describe(), host.top() instanceof AppLogWnd);

		menu(host, R.id.action_send);
		Intent chooser = host.external.get(host.external.size() - 1);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("[settings]$"));
		assertTrue(report, report.contains("week_starts:" + DateHelper.getWeekdayName(Calendar.MONDAY)));
	}

	/**
	 * J40: the free app's ad places ask the ads stand-in, which fills nothing: the apps window's
	 * native ad page shows its placeholder, and back from a window goes on past an interstitial
	 * that is not loaded; the start offers no ad-free period for a rewarded video (see README).
	 * With no store in reach the PRO window offers no purchase and the app stays free.
	 */
	@Test
	public void proWindowWithoutStoreStaysUnpaidAndAdsFillNothing() {
		Host host = usedBefore(11, 1);
		host.launch();
		answerConsent(host);
		DashboardWnd dashboard = (DashboardWnd) host.top();
		for (ActivityController<? extends Activity> wnd : host.stack) {
			assertFalse(wnd.get() instanceof AdFreeRewardedVideoWnd);
		}

		// The apps window's ad page: no native ad comes, the page shows its placeholder.
		host.sideMenu(R.id.nav_manage_apps);
		AppListWnd apps = (AppListWnd) host.top();
		tapText(host, apps.getWindow().getDecorView(), host.app.getString(R.string.ad));
		NativeAdPager adPage = null;
		for (Fragment page : apps.getSupportFragmentManager().getFragments()) {
			adPage = page instanceof AppListWnd.AdFragment ? (NativeAdPager) page : adPage;
		}
		assertNotNull(adPage.placeholderAd);
		apps.onBackPressed();
		host.settle();

		// The settings' consent form: going ad-free leads to the PRO window, as the start's does.
		menu(host, R.id.action_setting);
		tap(host, "ads_consent");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		host.settle();
		assertTrue(host.describe(), host.top() instanceof LicenseActivity);
		host.top().onBackPressed();
		host.settle();
		host.top().onBackPressed();
		host.settle();

		menu(host, R.id.action_go_premium);
		LicenseActivity licence = (LicenseActivity) host.top();
		assertFalse(licence.yearlyButton.isEnabled());
		assertFalse(licence.lifetimeButton.isEnabled());
		assertTrue(host.describe(), licence.messageText.getText().toString()
				.startsWith(licence.getString(R.string.frag_lb_not_supported)));

		licence.onBackPressed();
		host.settle();
		assertTrue(host.describe(), host.top() == dashboard);
		assertNull(ActivityLauncher.getInstance().interstitialAd);
		assertFalse(ActivityLauncher.getInstance().loading);
		assertFalse(ProcessGuard.getInstance().isReady);
	}
}
