package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.lock.SetupPinWnd;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;
import com.lorsaza.gphone.uninstaller.wnd.AppLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RuntimePermissionsWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.LicenseActivity;
import unnamed.PinEntryFragment;
import unnamed.PinLock;
import unnamed.ProcessGuard;

/**
 * J35-J40, the app-level jobs, each from the app's start: settings, PIN lock, permissions, about,
 * the app log and the PRO licence.
 */
@RunWith(Host.FreshApp.class)
public final class AppLevelTest {

	/** Starts the app past the privacy policy, to the dashboard. */
	private static Host started() {
		Host host = new Host();
		host.launchAndAccept();
		return host;
	}

	private static void menu(Host host, int itemId) {
		shadowOf(host.top()).clickMenuItem(itemId);
		host.settle();
	}

	/** J35: the menu opens the settings; a choice made there is what the app then reads. */
	@Test
	public void settingsFromTheMenuSetTheWeekStart() {
		Host host = started();
		menu(host, R.id.action_setting);
		PrefWnd settings = (PrefWnd) host.top();

		ListPreference weekStart = (ListPreference) settings.findPreference("week_start");
		weekStart.setValue("2");

		assertEquals(2, PrefWnd.getWeekStart(host.app));
	}

	/** J36: turning the PIN lock on asks for a PIN twice; once set, it opens the lock. */
	@Test
	public void pinLockIsSetFromTheSettings() {
		Host host = started();
		menu(host, R.id.action_setting);
		PrefWnd settings = (PrefWnd) host.top();

		settings.onPreferenceChange(settings.findPreference("lock_with_pin"), Boolean.TRUE);
		host.settle();
		assertTrue(host.describe(), host.top() instanceof SetupPinWnd);
		PinEntryFragment pin = (PinEntryFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
				.findFragmentByTag(PinEntryFragment.TAG);
		pin.pinInput.setText("4821");
		pin.submitButton.performClick();
		pin.pinInput.setText("4821");
		pin.submitButton.performClick();
		host.settle();

		assertTrue(host.describe(), host.top() instanceof PrefWnd);
		assertTrue(PinLock.isPinEnabled(host.app));
		assertTrue(PinLock.checkPassword(host.app, "4821"));
		assertFalse(PinLock.checkPassword(host.app, "4822"));
	}

	/** J37: a missing runtime permission opens the permissions window; a granted one does not. */
	@Test
	public void missingPermissionOpensThePermissionsWindow() {
		Host host = started();
		Activity top = host.top();

		assertFalse(RuntimePermissionsWnd.requestStoragePermissions(top, 7));
		host.settle();
		assertTrue(host.describe(), host.top() instanceof RuntimePermissionsWnd);

		shadowOf(host.app).grantPermissions(RuntimePermissionsWnd.storagePermissions());
		assertTrue(RuntimePermissionsWnd.requestStoragePermissions(top, 7));
	}

	/** J38: the about item of the menu shows the app's description page. */
	@Test
	public void aboutFromTheMenuShowsTheDescription() {
		Host host = started();
		menu(host, R.id.action_about);

		AboutWnd about = (AboutWnd) host.top();
		WebView page = about.findViewById(R.id.ba_webview);
		assertEquals("file:///android_asset/en/desc.htm", shadowOf(page).getLastLoadedUrl());
	}

	/** J39: the diagnostic report carries the settings, the PIN lock among them. */
	@Test
	public void appLogReportsTheSettings() {
		Host host = started();
		AppLogWnd.start(host.top());
		host.settle();
		assertTrue(host.describe(), host.top() instanceof AppLogWnd);

		PinLock.setPin(host.app, "1357");
		StringBuilder report = new StringBuilder();
		AppLogWnd.writeLogFile(host.app, report, null);
		assertTrue(report.toString(), report.toString().contains("lock_with_pin:true"));
	}

	/** J40: with no store in reach the licence window offers no purchase and the app stays free. */
	@Test
	public void licenceWindowWithoutStoreStaysUnpaid() {
		Host host = started();
		LicenseActivity.launchLicense(host.top());
		host.settle();

		LicenseActivity licence = (LicenseActivity) host.top();
		assertFalse(licence.yearlyButton.isEnabled());
		assertFalse(licence.lifetimeButton.isEnabled());
		TextView message = licence.messageText;
		assertTrue(message.getText().toString(), message.getText().toString()
				.startsWith(licence.getString(R.string.frag_lb_not_supported)));
		assertFalse(ProcessGuard.getInstance().isReady);
	}
}
