/*
 * Unit checks for the app-level rules, each test on a fresh app: PIN storage and the two lock
 * switches, the PIN setup and unlock windows driven through their fragments' fields, purchase
 * filtering by signature, known product and order id, licence expiry, the licence cache tied to a
 * device id, and the about page's HTML-to-text step. The purchase tests share the signed helper,
 * which builds store JSON and signs it with a freshly generated RSA key pair, so no fixed store
 * key is needed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;

import com.lorsaza.gphone.base.wnd.blAboutWndHelper;
import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.uninstaller.Host;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.lock.SetupPinWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the app-level jobs rest on: the PIN lock's settings and screens, which purchases the
 * app accepts and how long a licence lasts, the licence cache, and the about page's text.
 */
@RunWith(Host.FreshApp.class)
public final class AppLevelRulesTest {
	/** The device: the app installed with its (host-given) certificate, Play services present. */
	private final Context app = new Host().app;

	@Test
	public void pinLockSettingsDecideWhatIsLocked() {
		assertFalse(PinLock.isLocked(app));
		// With no PIN stored nothing is locked; once a PIN is set, the default settings make
		// isLocked true but isLockEnabled false.
		PinLock.setPin(app, "2468");
		assertTrue(PinLock.isLocked(app));
		assertFalse(PinLock.isLockEnabled(app));

		// Turning lock_app_settings off and lock_high_usage_opts on swaps the two answers, so
		// isLocked follows the first switch and isLockEnabled the second.
		PrefWnd.putBool(app, "lock_app_settings", false);
		PrefWnd.putBool(app, "lock_high_usage_opts", true);
		assertFalse(PinLock.isLocked(app));
		assertTrue(PinLock.isLockEnabled(app));

		// Clearing the PIN with null turns the lock off even with lock_high_usage_opts still on,
		// and the old PIN no longer checks.
		PinLock.setPin(app, null);
		assertFalse(PinLock.isLockEnabled(app));
		assertFalse(PinLock.checkPassword(app, "2468"));
	}

	private ActivityController<SetupPinWnd> pinWindow(int mode) {
		// SetupPinWnd's intent factory takes a running activity, so a plain one is built and set
		// up first; setup() then carries the PIN window through create, start and resume so its
		// fragment is in place.
		ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
		Intent intent = SetupPinWnd.IntentFactory.createIntent(caller.get(), mode);
		return Robolectric.buildActivity(SetupPinWnd.class, intent).setup();
	}

	@Test
	public void pinSetupNeedsTheSamePinTwice() {
		ActivityController<SetupPinWnd> wnd = pinWindow(SetupPinWnd.MODE_SETUP_PASS);
		PinEntryFragment pin = (PinEntryFragment) wnd.get().getSupportFragmentManager()
				.findFragmentByTag(PinEntryFragment.TAG);

		// Three digits keep submit disabled; after 1234 is submitted, a different second entry,
		// 4321, leaves the window open and sets the title to the mismatch text.
		pin.pinInput.setText("123");
		assertFalse("fewer than four digits", pin.submitButton.isEnabled());
		pin.pinInput.setText("1234");
		pin.submitButton.performClick();
		pin.pinInput.setText("4321");
		pin.submitButton.performClick();

		assertFalse(wnd.get().isFinishing());
		assertEquals(wnd.get().getString(R.string.bl_pin_set_mismatch), pin.titleView.getText().toString());
	}

	@Test
	public void unlockAcceptsOnlyTheSetPin() {
		PinLock.setPin(app, "9090");
		ActivityController<SetupPinWnd> wnd = pinWindow(SetupPinWnd.MODE_UNLOCK_PASS);
		// In unlock mode the fragment is found under NameEditorFragment's tag, not
		// PinEntryFragment's.
		NameEditorFragment unlock = (NameEditorFragment) wnd.get().getSupportFragmentManager()
				.findFragmentByTag(NameEditorFragment.TAG);

		// A PIN one digit off shows the wrong-PIN hint and keeps the window open; the stored 9090
		// then finishes it with RESULT_OK for the caller.
		unlock.pinInput.setText("9091");
		unlock.submitButton.performClick();
		assertFalse(wnd.get().isFinishing());
		assertEquals(wnd.get().getString(R.string.pin_wrong), unlock.hintView.getText().toString());

		unlock.pinInput.setText("9090");
		unlock.submitButton.performClick();
		assertTrue(wnd.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wnd.get()).getResultCode());
	}

	/** A purchase as the store sends it: JSON signed with the key's private half. */
	private static Purchase signed(KeyPair keys, String sku, long time, boolean goodSignature) throws Exception {
		String json = "{\"orderId\":\"GPA.0000\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + time
				+ ",\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\",\"acknowledged\":true}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		// With goodSignature false the signature covers the JSON plus a trailing space, so it is a
		// well-formed RSA signature that does not match the JSON actually delivered.
		signer.update((goodSignature ? json : json + " ").getBytes());
		return new Purchase(json, ByteDecoder.encode(signer.sign()));
	}

	@Test
	public void onlyPurchasesSignedWithTheAppKeyOfKnownProductsAreKept() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The manager checks signatures against the public half, passed through
		// ByteDecoder.encode; skuTypes lists the products it knows and supplies each kept entry's
		// type.
		BillingManager manager = new BillingManager(app, ByteDecoder.encode(keys.getPublic().getEncoded()),
				new PurchaseUpdateListener(new BillingHelper(app), null));
		manager.skuTypes.put("level1_2016", "inapp");
		manager.skuTypes.put("y1_2020_100_subs", "subs");
		// before 2013, so the order id's form is not checked
		long time = 1300000000000L;

		List<Purchase> store = new ArrayList<>();
		store.add(signed(keys, "level1_2016", time, true));
		store.add(signed(keys, "y1_2020_100_subs", time, false));
		store.add(signed(keys, "unknown_sku", time, true));
		// Of the three, only the first survives: the second fails its signature check and the
		// third is missing from skuTypes.
		List<LicenseEntry> kept = manager.convertPurchases(store);

		assertEquals(1, kept.size());
		assertEquals("level1_2016", kept.get(0).getSku());
		assertEquals("inapp", kept.get(0).type);
	}

	@Test
	public void orderIdsOfTheWrongFormIsNotAValidPurchase() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The same GPA.0000 order id is rejected at the recent purchase time and accepted at the
		// older one, so the form check depends on when the purchase was made.
		LicenseEntry recent = new LicenseEntry("subs", signed(keys, "y1_2020_100_subs", 1600000000000L, true));
		assertFalse(BillingManager.isValidPurchase(recent));
		LicenseEntry old = new LicenseEntry("subs", signed(keys, "y1_2020_100_subs", 1300000000000L, true));
		assertTrue(BillingManager.isValidPurchase(old));
	}

	@Test
	public void aPromoLastsAYearAndOtherProductsADay() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		long time = 1600000000000L;
		LicenseEntry promo = new LicenseEntry("inapp", signed(keys, "promo_2019", time, true));
		LicenseEntry other = new LicenseEntry("inapp", signed(keys, "level1_2016", time, true));

		// promo_2019 expires 366 days after purchase and level1_2016 one day after; both purchase
		// times plus these spans lie before the current clock, so both count as expired and the
		// result depends on wall-clock time.
		assertEquals(time + 366 * DateUtils.DAY_IN_MILLIS, LicenseActivity.getExpiryTime(promo));
		assertEquals(time + DateUtils.DAY_IN_MILLIS, LicenseActivity.getExpiryTime(other));
		assertTrue("a promo of 2020 has run out", LicenseActivity.isExpired(promo));
		assertTrue("only promos can be live", LicenseActivity.isExpired(other));
	}

	@Test
	public void aPurchaseGivesNoProToABuildNotSignedByItsMaker() throws Exception {
		new Host();
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		LicenseEntry lifetime = new LicenseEntry("inapp", signed(keys, "level1_2016", 1300000000000L, true));

		// A lifetime purchase with an old time, which isValidPurchase accepts in the test above,
		// still leaves ProcessGuard not ready after the licence refresh on this build.
		LicenseActivity.refreshLicenseState(app, Collections.singletonList(lifetime));

		assertFalse(ProcessGuard.getInstance().isReady);
	}

	@Test
	public void licenceCacheReadsBackOnlyOnTheDeviceThatWroteIt() {
		byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
		// Writer and readers share the salt and package; only the device id differs between the
		// one that writes and the one that reads.
		LicenseState state = new LicenseState(app, new AesObfuscator(salt, "pkg", "device-a"));
		ParsedResponse licensed = new ParsedResponse();
		// VT becomes validityTimestamp and GR becomes maxRetries when read back through a new
		// LicenseState with the same device id.
		licensed.extra = "VT=4102444800000&GT=4102444900000&GR=5";
		state.handleResponse(6771.1533F, licensed);

		assertEquals(4102444800000L, new LicenseState(app, new AesObfuscator(salt, "pkg", "device-a")).validityTimestamp);
		assertEquals(5L, new LicenseState(app, new AesObfuscator(salt, "pkg", "device-a")).maxRetries);
		// Under device-b the cache gives back none of the stored values and validityTimestamp
		// stays 0.
		assertEquals(0L, new LicenseState(app, new AesObfuscator(salt, "pkg", "device-b")).validityTimestamp);
	}

	@Test
	public void aboutPageTextLeavesTheMarkupOut() {
		// Tags are dropped and the bold tag's text joins its neighbours, so the paragraph comes
		// out as Counts apps. in one piece.
		String text = blAboutWndHelper.htmlToText("<html><body><h1>Usage</h1><p>Counts <b>apps</b>.</p></body></html>");
		assertTrue(text, text.contains("Usage"));
		assertTrue(text, text.contains("Counts apps."));
		assertFalse(text, text.contains("<"));
	}
}
