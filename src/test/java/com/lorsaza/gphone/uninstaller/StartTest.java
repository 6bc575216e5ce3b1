package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J01: the app's start, from the launcher to the start window.
 */
@RunWith(Host.FreshApp.class)
public final class StartTest {

	/** The first start asks for the privacy policy; once it is accepted the dashboard opens. */
	@Test
	public void firstStartAcceptsThePrivacyPolicyAndOpensTheDashboard() {
		Host host = new Host();
		host.launch();
		Dialog policy = host.dialog();
		assertNotNull("privacy policy shown", policy);

		policy.findViewById(R.id.agree).performClick();
		host.settle();
		answerAdsConsent(host);

		assertTrue(host.describe(), host.top() instanceof DashboardWnd);
	}

	/** A later start goes on to the start window with nothing to accept: the steps do not stop. */
	@Test
	public void secondStartSkipsThePrivacyPolicy() {
		Host host = new Host();
		host.launchAndAccept();

		host.launch();
		assertTrue(host.describe(), host.top() instanceof DashboardWnd);
	}

	/** The ads consent form follows (the request's location is unknown): personalised ads. */
	private static void answerAdsConsent(Host host) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.settle();
	}
}
