/*
 * Shows the pro-license screen: it lists subscription and lifetime plans with store prices, starts
 * purchases, restores and consumes them, and turns the purchase list into a pro flag. Static
 * helpers sort SKUs into lifetime, yearly, quarterly, monthly and promo tiers, compute promo
 * expiry and pick the single best valid purchase. refreshLicenseState writes that result into the
 * shared ProcessGuard flags under the ProcessGuard class lock, and asks a content provider to
 * update when the flags change. A retained BillingFragment makes all billing calls; each of its
 * callbacks looks up the activity again, recomputes the flags and redraws through refreshUi. The
 * purchasePending flag survives recreation through the saved-state bundle. It decides whether an
 * empty purchase query shows a toast and whether leaving the screen posts a notification.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.base.util.blBaseAnalytics;
import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.uninstaller.bg.ipc.MyBpIpcProvider;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the ad callback so that dismissing an ad shown on back-press finishes the task.
 * Implements the confirm listener so that the cancel-order dialog can consume the active purchase.
 */
@SuppressLint("Registered")
public final class LicenseActivity extends BaseAdActivity implements InterstitialAdManager.AdCallback, ConfirmDialogFragment2.ConfirmListener {
    /**
     * Bundle key under which onSaveInstanceState stores purchasePending and onCreate reads it
     * back.
     */
    public static final String KEY_PURCHASE_STARTED = StringUtils2.buildKey(LicenseActivity.class, new StringBuilder(), ".np");

    /**
     * Older yearly SKUs, still recognized so that existing purchases keep counting. isYearlySku
     * also accepts one hard-coded SKU outside this array; that SKU is the one the yearly buy
     * button sells and queryProducts lists first.
     */
    public static final String[] YEARLY_SKUS = new String[]{ "y1_2019_100_subs", "y1_2018_100_subs", "y1_2017_100_subs", "y1_2016_subs" };
    /**
     * Older quarterly SKUs; the SKU sold by the quarterly button is matched separately in
     * isQuarterlySku.
     */
    public static final String[] QUARTERLY_SKUS = new String[]{ "q1_2019_100_subs", "q1_2018_100_subs", "q1_2017_100_subs" };
    /**
     * Older monthly SKUs; the SKU sold by the monthly button is matched separately in
     * isMonthlySku.
     */
    public static final String[] MONTHLY_SKUS = new String[]{ "m1_2019_100_subs", "m1_2018_100_subs" };
    /**
     * Empty, so isLifetimeSku matches only its one hard-coded SKU.
     */
    public static final String[] LIFETIME_SKUS = new String[] { };

    /**
     * Every entry splits on the underscore into exactly two parts, a word and a number.
     * getExpiryTime treats that shape as a yearly promo lasting 366 days.
     */
    public static final String[] PROMO_SKUS = new String[] {"promo_2020", "promo_2019", "promo_2018", "promo_2017"};

    public static final String CLASS_NAME = LicenseActivity.class.getName();
    /**
     * Intent extra that carries the ComponentName of the activity that opened this screen;
     * launchLicense sets it and onBackPressed reads it through callerComponent.
     */
    public static final String EXTRA_COMPONENT = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".cr");

    /**
     * Set when a buy tap or a restore is accepted, and reset only at the start of onCreate. It
     * survives recreation through the saved-state bundle, makes an empty purchase query show a
     * toast, and makes a real exit post a notification.
     */
    public boolean purchasePending;

    /**
     * Read-only dialog that lists every cached purchase, not only the active one, with its tier
     * title, its purchase time and, for promos, its end time.
     */
    public static final class ExpiredLicensesDialog extends AlertDialogFragment {
        public static final String TAG = ExpiredLicensesDialog.class.getName();

        /**
         * Returns true without adding a second copy when a fragment with this tag is already
         * attached; otherwise returns true only if AlertDialogFragment.show returned a fragment.
         */
        public static boolean showIn(FragmentActivity act) {
            FragmentManager mgr = act.getSupportFragmentManager();
            Fragment dlg = mgr.findFragmentByTag(TAG);
            if (dlg != null) {
                return true;
            }
            return AlertDialogFragment.show(act, new ExpiredLicensesDialog(), mgr, TAG) != null;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            StringBuilder sb = new StringBuilder();
            Context ctx = getContext();
            // The list may be null; pc then stays 0 and the no-purchase message is shown instead.
            List<LicenseEntry> parr = BillingHelper.instance.getSortedPurchases();
            int pc = 0;
            if (parr != null) {
                for (LicenseEntry p : parr) {
                    String sku = p.getSku();
                    // Puts a blank line between entries, skipped before the first one.
                    if (pc != 0) {
                        sb.append("\n\n");
                    }
                    ++pc;
                    // A promo whose window has passed shows EXPIRED where the store title would
                    // go, giving a line such as "2. EXPIRED Promo PRO license, <purchase time>".
                    sb.append(pc)
                            .append(". ")
                            .append(isPromoSku(p.getSku()) && isExpired(p) ? "EXPIRED" : p.getTitle())
                            .append(" ").append(getSkuTitle(sku))
                            .append(", ").append(DateHelper.formatDateAndTime(ctx, p.getPurchaseTime()));
                    if (isPromoSku(sku)) {
                        long t = getExpiryTime(p);
                        // Long.MAX_VALUE marks a promo with no end, so no end time is printed for
                        // it.
                        if (t != Long.MAX_VALUE) {
                            sb.append(" - ").append(DateHelper.formatDateAndTime(ctx, t));
                        }
                    }
                }
            }
            if (pc == 0) {
                sb.append(getString(R.string.msg_no_purchase));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                    .setTitle(R.string.title_purchase_history)
                    .setMessage(sb.toString())
                    .setPositiveButton(R.string.text_ok, null);
            return builder.create();
        }
    }

    /**
     * Recomputes the pro flag from the purchases and stores it in both ProcessGuard.isReady and
     * isEnabled; when parr is null it falls back to getActivePurchase, which reads the billing
     * cache. It is called from onCreate, onDestroy, refreshUi and the billing callbacks. Repeated
     * calls with the same purchases leave the flags as they are and make no provider call.
     */
    public static void refreshLicenseState(Context ctx, List<LicenseEntry> parr) {
        boolean changed = false;
        // Before any purchase is examined, a hash of the app's signing signature is compared with
        // a fixed value. On a mismatch both flags are forced false and the method returns without
        // calling the provider.
        if (DumpWriter.usesModernSignature()) {
            if (DumpWriter.getSignature(ctx).hashCode() != -1105923880) {
                synchronized (ProcessGuard.class) {
                    ProcessGuard guard = ProcessGuard.getInstance();
                    guard.isReady = false;
                    guard.isEnabled = false;
                    return;
                }
            }
        } else {
            // The legacy path can yield null, which is handled the same way as a mismatch.
            Signature signature = DumpWriter.getLegacySignature(ctx);
            if (signature == null || signature.hashCode() != -1105923880) {
                synchronized (ProcessGuard.class) {
                    ProcessGuard guard = ProcessGuard.getInstance();
                    guard.isReady = false;
                    guard.isEnabled = false;
                    return;
                }
            }
        }
        // Comparing and writing the flags inside one block on the ProcessGuard class lock makes
        // the change check and the update a single step for every caller that locks the same
        // class.
        synchronized (ProcessGuard.class) {
            final ProcessGuard guard = ProcessGuard.getInstance();
            if (guard.isSecondaryProcess(ctx)) {
                // not change in sub process
                return;
            }
            LicenseEntry p = parr == null ? getActivePurchase() : pickBestPurchase(parr);
            // Only an entry whose isSubscription() is true and whose purchase time is positive
            // counts; any other entry leaves the user non-pro.
            if (p != null && (!p.isSubscription() || p.getPurchaseTime() <= 0)) {
                p = null;
            }
            final boolean isPro = p != null;
            // A change is flagged if either flag differs from the new value. For example, isReady
            // true and isEnabled false with isPro true still counts as a change.
            if ((isPro != guard.isReady) || (isPro != guard.isEnabled)) {
                changed = true;
            }
            guard.isReady = isPro;
            guard.isEnabled = isPro;
        }
        // The provider is called only after the lock is released, and only when a flag actually
        // changed and IPC is both enabled and ready.
        if (changed && AppContext2.getInstance().ipcEnabled && MyBpIpcProvider.isIpcReady()) {
            ProviderCaller.callProvider(ctx, UserIdentity.getProviderUri(ctx),
                    "RequestToUpdatePurchasedProLicenseFlag", null, null);
        }
    }

    /**
     * Exact, case-sensitive match against one hard-coded SKU and LIFETIME_SKUS. Like the other
     * tier checks, it calls equals on sku, so a null sku throws.
     */
    public static boolean isLifetimeSku(String sku) {
        if (sku.equals("level1_2016")) {
            return true;
        } else {
            for (String t : LIFETIME_SKUS) {
                if (sku.equals(t)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches the SKU the yearly button sells, or any entry in YEARLY_SKUS.
     */
    public static boolean isYearlySku(String sku) {
        if (sku.equals("y1_2020_100_subs")) {
            return true;
        } else {
            for (String t : YEARLY_SKUS) {
                if (sku.equals(t)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches the SKU the quarterly button sells, or any entry in QUARTERLY_SKUS.
     */
    public static boolean isQuarterlySku(String sku) {
        if (sku.equals("q1_2020_100_subs")) {
            return true;
        } else {
            for (String t : QUARTERLY_SKUS) {
                if (sku.equals(t)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches the SKU the monthly button sells, or any entry in MONTHLY_SKUS.
     */
    public static boolean isMonthlySku(String sku) {
        if (sku.equals("m1_2020_100_subs")) {
            return true;
        } else {
            for (String t : MONTHLY_SKUS) {
                if (sku.equals(t)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Unlike the tier checks there is no extra hard-coded SKU here: only entries of PROMO_SKUS
     * match.
     */
    public static boolean isPromoSku(String sku) {
        for (String t : PROMO_SKUS) {
            if (sku.equals(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the end of a license in epoch milliseconds. A non-promo SKU, or a promo whose shape
     * is not recognized, gets a one-day window after the purchase time, that is 86,400,000 ms.
     */
    public static long getExpiryTime(LicenseEntry p) {
        String sku = p.getSku();
        long purchaseTime = p.getPurchaseTime();
        if (!isPromoSku(sku)) {
            return purchaseTime + 1 * DateUtils.DAY_IN_MILLIS;
        }

        // promo sku parts: promo_<year> or promo_<kind>_<year>
        String[] seq = TextUtils.split(sku, "_");
        // TextUtils.split on "_" yields two parts for a word followed by a number and three parts
        // when a kind sits in the middle; more than three parts or fewer than two fall back to one
        // day.
        if (seq.length > 3 || seq.length < 2) {
            return purchaseTime + 1 * DateUtils.DAY_IN_MILLIS;
        }

        // isPromoSku has already passed, so the three-part cases are reached only for a SKU added
        // to PROMO_SKUS in that shape.
        if (seq.length == 3 && seq[1].equals("level1")) {
            return Long.MAX_VALUE; // lifetime license
        }

        // A three-part yearly promo lasts 366 days: purchase time plus 366 × 86,400,000 =
        // 31,622,400,000 ms.
        if (seq.length == 3 && seq[1].equals("y1")) {
            // yearly promo
            return purchaseTime + DateUtils.DAY_IN_MILLIS * 366;
        }

        boolean isYearSeq = false;
        // A two-part SKU counts as yearly only if its second part parses as an integer inside the
        // accepted range. parseInt throws on non-numeric text, and the catch turns that into
        // false.
        if (seq.length == 2) {
            try {
                int year = Integer.parseInt(seq[1]);
                isYearSeq = (year >= 2014) && (year <= 2100);
            } catch (Throwable ignore) {
            }
        }
        if (isYearSeq) {
            // yearly promo
            return purchaseTime + DateUtils.DAY_IN_MILLIS * 366;
        }

        // A quarterly promo lasts 92 days, or 7,948,800,000 ms. A three-part SKU with any other
        // middle part falls through to one day.
        if (seq.length == 3 && seq[1].equals("q1")) {
            // quarterly promo
            return purchaseTime + DateUtils.DAY_IN_MILLIS * 92;
        }

        return purchaseTime + 1 * DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Normalizes the billing cache so that callers see either a non-empty list or null, never an
     * empty list.
     */
    public static List<LicenseEntry> getPurchases() {
        List<LicenseEntry> list = BillingHelper.instance.getSortedPurchases();
        if (list != null) {
            if (list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    public static LicenseEntry getActivePurchase() {
        List<LicenseEntry> list = getPurchases();
        return pickBestPurchase(list);
    }

    /**
     * Picks one purchase by tier priority: lifetime, then yearly, quarterly and monthly, then the
     * first promo that has not expired. Within a tier the earliest entry in the given order wins;
     * for example, [monthly, yearly] returns the yearly entry. Returns null in a secondary
     * process, for a null or empty list, or when no valid entry matches a tier.
     */
    public static LicenseEntry pickBestPurchase(List<LicenseEntry> list) {
        if (ProcessGuard.getInstance().isSecondaryProcess(AppContext2.getInstance())) {
            return null;
        }
        if (list != null && list.size() > 0) {
            // Only entries that BillingManager.isValidPurchase accepts take part; the caller's
            // list itself is not modified.
            List<LicenseEntry> verified = new ArrayList<>();
            for (LicenseEntry p : list) {
                if (BillingManager.isValidPurchase(p)) {
                    verified.add(p);
                }
            }
            list = verified;
            // lifetime
            for (LicenseEntry p : list) {
                String sku = p.getSku();
                if (isLifetimeSku(sku)) {
                    return p;
                }
            }
            // yearly
            for (LicenseEntry p : list) {
                String sku = p.getSku();
                if (isYearlySku(sku)) {
                    return p;
                }
            }
            // quarterly
            for (LicenseEntry p : list) {
                String sku = p.getSku();
                if (isQuarterlySku(sku)) {
                    return p;
                }
            }
            // monthly
            for (LicenseEntry p : list) {
                String sku = p.getSku();
                if (isMonthlySku(sku)) {
                    return p;
                }
            }
            // promo
            for (LicenseEntry p : list) {
                String sku = p.getSku();
                // Only promos need the expiry check; the paid tiers above are returned without
                // one.
                if (isPromoSku(sku) && !isExpired(p)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Passes each entry to processPurchase with validated 1, the query path, so subscriptions
     * return early there and log no purchase events. A null list does nothing.
     */
    public static void processPurchases(Context ctx, List<LicenseEntry> parr) {
        if (parr == null) {
            return;
        }

        for (LicenseEntry p : parr) {
            processPurchase(ctx, p, 1);
        }
    }

    /**
     * validated selects the log tag and whether a subscription goes on to log events. 0 and 2 are
     * handled as a fresh purchase or a consume; processPurchases passes 1 and the consume callback
     * passes 2.
     */
    public static void processPurchase(Context ctx, LicenseEntry p,
                                                  final int validated) {
        if (p == null) {
            return;
        }

        // Builds a one-line record such as "q #<order id>(<sku>): <title>", starting with p, q, c
        // or ? for validated 0, 1, 2 or any other value.
        String logstr = String.format("%s #%s(%s): %s",
                validated == 0 ? "p" : validated == 1 ? "q" : validated == 2 ? "c" : "?",
                p.getOrderId(), p.getSku(), p.getTitle());
        UsageDao.isAppBlocked(ctx, logstr, p.getPurchaseTime());

        // A purchase that fails validation is still processed, but first posts a notification that
        // carries its raw data after a "? " prefix.
        if (!BillingManager.isValidPurchase(p)) {
            CommonUtils.postNotification(ctx, StringUtils2.startBuilder("? ").append(p.getRawData()).toString());
        }

        if (validated == 0 || validated == 2) {
            // fresh purchase or consume
        } else {
            // With validated 1, a subscription stops here, so reading owned subscriptions again on
            // each query does not log the purchase event again; other purchases continue.
            if (p.isSubscription()) {
                // don't repeat the purchase event
                return;
            }
        }

        HashMap<String, String> params = PermissionUtils.parseReferrerParams(ctx);
        if (params != null) {
            TextUtils.isEmpty(params.get("utm_source"));
        }

        final boolean isSubscription = p.isSubscription();
        final String sku = p.getSku();
        final boolean isLifetime = isLifetimeSku(sku);
        final boolean isYearly = isYearlySku(sku);
        final boolean isQuarterly = isQuarterlySku(sku);
        final boolean isMonthly = isMonthlySku(sku);
        isPromoSku(sku);
        if (isSubscription) {
            if (BillingManager.isValidPurchase(p)) {
                blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                p.getOrderId();
                getSkuTitle(sku);
                analytics.isReady();
            }
        }
        // At most one tier event is logged, with lifetime checked first; a SKU that matches no
        // tier, and any non-subscription, logs nothing here.
        if (isSubscription) {
            if (isLifetime) {
                blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                analytics.isReady();
                AnalyticsEvents.logEvent(ctx, "lic", "buy_life", "next_life", 1L);
            } else if (isYearly) {
                blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                analytics.isReady();
                AnalyticsEvents.logEvent(ctx, "lic", "buy_1y", "next_1y", 1L);
            } else if (isQuarterly) {
                blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                analytics.isReady();
                AnalyticsEvents.logEvent(ctx, "lic", "buy_1q", "next_1q", 1L);
            } else if (isMonthly) {
                blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                analytics.isReady();
                AnalyticsEvents.logEvent(ctx, "lic", "buy_1m", "next_1m", 1L);
            }
        }
    }

    /**
     * Every non-promo SKU is reported as expired, so callers must check isPromoSku first, as
     * pickBestPurchase, the history dialog and the consume loop do. A promo stays live while the
     * current time is at or before its expiry. For example, a yearly promo bought at t is live
     * until t + 31,622,400,000 ms, and one whose expiry is Long.MAX_VALUE never expires.
     */
    public static boolean isExpired(LicenseEntry p) {
        if (isPromoSku(p.getSku())) {
            long expires = getExpiryTime(p);
            if (expires > 0 && System.currentTimeMillis() <= expires) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a tier label, checked in the same order as pickBestPurchase; an unknown SKU is
     * returned unchanged, so the history shows the raw SKU.
     */
    public static String getSkuTitle(String sku) {
        if (isLifetimeSku(sku)) {
            return "Lifetime PRO license";
        }
        if (isYearlySku(sku)) {
            return "Yearly subscription";
        }
        if (isQuarterlySku(sku)) {
            return "Quarterly subscription";
        }
        if (isMonthlySku(sku)) {
            return "Monthly subscription";
        }
        if (isPromoSku(sku)) {
            return "Promo PRO license";
        }
        return sku;
    }

    /**
     * Price and old-price views, bound in onCreate and later written only by refreshUi and
     * showDiscount; the old-price views stay hidden unless a discount qualifies.
     */
    public TextView yearlyPriceText;
    public TextView yearlyOldPriceText;
    public TextView quarterlyPriceText;
    public TextView quarterlyOldPriceText;
    public TextView monthlyPriceText;
    public TextView monthlyOldPriceText;
    public TextView lifetimePriceText;
    public TextView lifetimeOldPriceText;
    public Button contactButton;
    public Button supportButton;
    public Button manageButton;
    public TextView statusText;
    public TextView messageText;

    /**
     * Holds the four plan blocks and is hidden as a whole while the user is pro.
     */
    public View plansLayout;
    public View yearlyBlock;
    public View quarterlyBlock;
    public View monthlyBlock;
    public View lifetimeBlock;

    public Button yearlyButton;
    public Button quarterlyButton;
    public Button monthlyButton;
    public Button lifetimeButton;

    /**
     * Retained billing fragment, found or added by BillingFragment.attachTo in onCreate; every
     * buy, consume and restore action goes through it.
     */
    public BillingFragment billingFragment;
    /**
     * Caller read from EXTRA_COMPONENT; null when the intent did not carry it.
     */
    public ComponentName callerComponent;

    /**
     * Builds the SKU lists the store is asked about. For each subscription tier they hold the
     * current SKU, the older SKUs from its array, and an "original" SKU whose price refreshUi
     * shows crossed out. The in-app list gets the lifetime SKU, its "original" counterpart and
     * every promo. With restore false, purchases and SKU details are loaded; with restore true,
     * the purchase history is walked instead.
     */
    public static void queryProducts(final BillingFragment frag, boolean restore) {
        List<String> skusSubs = new ArrayList<>();
        List<String> skusInApp = new ArrayList<>();

        skusSubs.add("y1_2020_100_subs");
        Collections.addAll(skusSubs, YEARLY_SKUS);
        skusSubs.add("y1_2016_original_subs");
        skusSubs.add("q1_2020_100_subs");
        Collections.addAll(skusSubs, QUARTERLY_SKUS);
        skusSubs.add("q1_2017_original_subs");
        skusSubs.add("m1_2020_100_subs");
        Collections.addAll(skusSubs, MONTHLY_SKUS);
        skusSubs.add("m1_2018_original_subs");

        skusInApp.add("level1_2016");
        Collections.addAll(skusInApp, LIFETIME_SKUS);
        skusInApp.add("level1_2016_original");

        Collections.addAll(skusInApp, PROMO_SKUS);

        if (restore) {
            // A restore goes ahead only with a LicenseActivity host, a session that canPurchase
            // accepts and an existing manager; otherwise it silently does nothing.
            if (frag.getLicenseActivity() != null) {
                if (frag.canPurchase()) {
                    BillingHelper session = frag.billingSession;
                    PurchaseHistoryListener listener = new PurchaseHistoryListener(frag, skusInApp, skusSubs);
                    BillingManager manager = session.manager;
                    if (manager != null) {
                        // query the purchase history for each sku type in turn
                        LinkedList<String> skuTypes = new LinkedList<>();
                        skuTypes.add("inapp");
                        skuTypes.add("subs");
                        ArrayList<LicenseEntry> history = new ArrayList<>();
                        // The first type, "inapp", is taken off the queue and queried now.
                        // SkuChainListener gets the rest of the queue and the shared history list
                        // to continue with, and ends at PurchaseHistoryListener.
                        String skuType = skuTypes.remove(0);
                        SkuChainListener chain = new SkuChainListener(manager, history, skuTypes, listener);
                        manager.runWhenReady(new PurchaseHistoryQuery(manager, skuType, chain));
                    }
                }
            }
        } else {
            frag.loadSkuDetails(skusInApp, skusSubs);
        }
    }

    /**
     * Replaces every %lang% and %region% with the lowercased language and country of the app
     * locale; for example, a German-in-Austria locale turns them into "de" and "at". A URL without
     * either placeholder is returned as it is.
     */
    public static String localizeUrl(LicenseActivity act, String url) {
        if (url.contains("%lang%") || url.contains("%region%")) {
            final Locale loc = LocaleManager.getAppLocale();
            url = url.replace("%lang%", loc.getLanguage().toLowerCase()).
                    replace("%region%", loc.getCountry().toLowerCase());
        }
        return url;
    }

    /**
     * Binds the four plan blocks, wires the buttons, computes the license state and restores
     * purchasePending. The billing fragment is attached before the views are found. Its redraws go
     * through refreshLicenseUi, which swallows any Throwable, so a redraw that runs before these
     * fields are set does not crash the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.license_act);
        SetSupportActionBar(R.id.toolbar);

        final Intent intent = getIntent();
        // Null when the screen was not started through launchLicense.
        callerComponent = intent.getParcelableExtra(EXTRA_COMPONENT);

        billingFragment = BillingFragment.attachTo(this);

        plansLayout = requireView(R.id.plans_layout);

        // Each block uses the same set of child ids, so its children must be looked up inside the
        // block and not through the activity.
        yearlyBlock = requireView(R.id.yearly_block);
        TextView titleText = (TextView) CommonUtils.findRequiredView(yearlyBlock, R.id.title);
        TextView unitText = (TextView) CommonUtils.findRequiredView(yearlyBlock, R.id.unit);
        yearlyPriceText = (TextView) CommonUtils.findRequiredView(yearlyBlock, R.id.price);
        TextView periodText = (TextView) CommonUtils.findRequiredView(yearlyBlock, R.id.period);
        yearlyOldPriceText = (TextView) CommonUtils.findRequiredView(yearlyBlock, R.id.old_price);
        yearlyButton = (Button) CommonUtils.findRequiredView(yearlyBlock, R.id.buy);
        titleText.setText(R.string.title_yearly_sub);
        unitText.setText(R.string.text_year_unit);
        periodText.setText(R.string.text_cancel_any_time);

        quarterlyBlock = requireView(R.id.quarterly_block);
        titleText = (TextView) CommonUtils.findRequiredView(quarterlyBlock, R.id.title);
        unitText = (TextView) CommonUtils.findRequiredView(quarterlyBlock, R.id.unit);
        quarterlyPriceText = (TextView) CommonUtils.findRequiredView(quarterlyBlock, R.id.price);
        periodText = (TextView) CommonUtils.findRequiredView(quarterlyBlock, R.id.period);
        quarterlyOldPriceText = (TextView) CommonUtils.findRequiredView(quarterlyBlock, R.id.old_price);
        quarterlyButton = (Button) CommonUtils.findRequiredView(quarterlyBlock, R.id.buy);
        titleText.setText(R.string.title_quarterly_sub);
        unitText.setText(R.string.text_year_unit);
        periodText.setText(R.string.text_cancel_quarterly);

        monthlyBlock = requireView(R.id.monthly_block);
        titleText = (TextView) CommonUtils.findRequiredView(monthlyBlock, R.id.title);
        unitText = (TextView) CommonUtils.findRequiredView(monthlyBlock, R.id.unit);
        monthlyPriceText = (TextView) CommonUtils.findRequiredView(monthlyBlock, R.id.price);
        periodText = (TextView) CommonUtils.findRequiredView(monthlyBlock, R.id.period);
        monthlyOldPriceText = (TextView) CommonUtils.findRequiredView(monthlyBlock, R.id.old_price);
        monthlyButton = (Button) CommonUtils.findRequiredView(monthlyBlock, R.id.buy);
        titleText.setText(R.string.title_monthly_sub);
        unitText.setText(R.string.text_year_unit);
        periodText.setText(R.string.text_cancel_monthly);

        lifetimeBlock = requireView(R.id.lifetime_block);
        titleText = (TextView) CommonUtils.findRequiredView(lifetimeBlock, R.id.title);
        unitText = (TextView) CommonUtils.findRequiredView(lifetimeBlock, R.id.unit);
        lifetimePriceText = (TextView) CommonUtils.findRequiredView(lifetimeBlock, R.id.price);
        periodText = (TextView) CommonUtils.findRequiredView(lifetimeBlock, R.id.period);
        lifetimeOldPriceText = (TextView) CommonUtils.findRequiredView(lifetimeBlock, R.id.old_price);
        lifetimeButton = (Button) CommonUtils.findRequiredView(lifetimeBlock, R.id.buy);
        titleText.setText(R.string.title_lifetime_upgrade);
        unitText.setText(R.string.text_life_unit);
        periodText.setText(R.string.text_no_recurring_fee);

        contactButton = (Button) requireView(R.id.contact);
        manageButton = (Button) requireView(R.id.manage);
        supportButton = (Button) requireView(R.id.support);

        // Each buy button sells one fixed SKU. purchasePending and the tap event are set only when
        // purchaseSku accepts the request, that is, when the fragment has a host and canPurchase
        // is true.
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingFragment.purchaseSku("y1_2020_100_subs", "subs")) {
                    purchasePending = true;
                    blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    analytics.isReady();
                    AnalyticsEvents.logEvent(LicenseActivity.this, "lic", "tap_1y", "next_1y", 1L);
                }
            }
        });
        quarterlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingFragment.purchaseSku("q1_2020_100_subs", "subs")) {
                    purchasePending = true;
                    blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    analytics.isReady();
                    AnalyticsEvents.logEvent(LicenseActivity.this, "lic", "tap_1q", "next_1q", 1L);
                }
            }
        });
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingFragment.purchaseSku("m1_2020_100_subs", "subs")) {
                    purchasePending = true;
                    blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    analytics.isReady();
                    AnalyticsEvents.logEvent(LicenseActivity.this, "lic", "tap_1m", "next_1m", 1L);
                }
            }
        });
        lifetimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lifetime plan is bought as an in-app product; the other three plans are
                // bought as subscriptions.
                if (billingFragment.purchaseSku("level1_2016", "inapp")) {
                    purchasePending = true;
                    blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    analytics.isReady();
                    AnalyticsEvents.logEvent(LicenseActivity.this, "lic", "tap_life", "next_life", 1L);
                }
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutWnd.startForResult(LicenseActivity.this, 3, -1);
            }
        });

        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to start the view intent, for example when no app handles the URL,
                // shows a banner instead of crashing.
                try {
                    final String url = localizeUrl(LicenseActivity.this,
                            getString(R.string.project_purchase_sub_url));
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(it);
                } catch (Exception e) {
                    ColoredBanner.show(1, LicenseActivity.this,
                            R.string.msg_start_activity_failed);
                }
            }
        });

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutWnd.startForResult(LicenseActivity.this, 5, -1);
            }
        });

        messageText = (TextView) requireView(R.id.message);
        statusText = (TextView) requireView(R.id.status);
        // Computed here so that the flags reflect the cached purchases as soon as the screen
        // exists.
        refreshLicenseState(this, null);

        purchasePending = false;
        // A fresh start begins with no pending purchase; after recreation the saved value is used.
        if (savedInstanceState != null) {
            purchasePending = savedInstanceState.getBoolean(KEY_PURCHASE_STARTED, false);
        }

        // The open event is logged only on a fresh start, not after rotation or a restore from
        // saved state.
        if (savedInstanceState == null) {
            blBaseAnalytics analytics = ScreenAnalytics.getInstance();
            analytics.isReady();
            AnalyticsEvents.logEvent(this, "lic", "wnd", "open", 1L);
        }
    }

    /**
     * No banner manager is supplied for this screen.
     */
    @Override
    public AdBannerManager CreateAdManager() {
        return null;
    }

    /**
     * When the screen was opened from ActivityHolder and the back stack is empty, an interstitial
     * is tried first. If one is shown, the back press is consumed and onAdDismissed later finishes
     * the whole task. In every other case the normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (ActivityLauncher.matchesComponentClass(callerComponent, ActivityHolder.class)) {
            ActivityLauncher model = ActivityLauncher.getInstance();
            if (model.hasEmptyBackStack(this)) {
                if (model.tryShowAd(this, true, true)) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * finishAffinity closes this activity and the ones below it in the same task, so dismissing
     * the exit ad leaves the app.
     */
    @Override
    public void onAdDismissed() {
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void setPendingAd(boolean loaded) {
    }

    @Override
    public String getScreenName() {
        return "/Lic";
    }

    /**
     * Recomputes the flags one last time and unregisters from ActivityLauncher. The
     * pending-purchase notification is skipped on a configuration change, because the recreated
     * activity restores purchasePending and carries on.
     */
    @Override
    public void onDestroy() {
        refreshLicenseState(this, null);
        ActivityLauncher.getInstance().removeCallback(this);

        if (!IsChangingConfigurations()) {
            if (purchasePending) {
                CommonUtils.postNotification(this, "purchase pending on exit");
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        InflateMenu(R.menu.license, menu);
        return true;
    }

    /**
     * The restore item is enabled only while canPurchase holds. The cancel-order item is shown
     * only when a system settings integer equals 1 and the active purchase is a subscription. A
     * missing or unreadable setting counts as 0 and leaves that item untouched.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (IsOnCreateOptionsMenuCalled()) {
            if (menu.size() > 0) {
                MenuItem item = menu.findItem(R.id.action_uninstall);
                if (item != null) {
                    item.setEnabled(billingFragment.canPurchase());
                }

                boolean isCancellable = false;
                try {
                    isCancellable = Settings.System.getInt(getContentResolver(),
                        "azsoft_enable_cancel_order", 0) == 1;
                } catch (Exception e) {
                }
                if (isCancellable) {
                    item = menu.findItem(R.id.action_cancel_order);
                    if (item != null) {
                        LicenseEntry p = LicenseActivity.getActivePurchase();
                        boolean vis = (p != null && p.isSubscription());
                        item.setVisible(vis);
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only on the first fragment resume, schedules ActivityLauncher.restartActivityDelayed for
     * this activity; later resumes add nothing.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (GetResumeFragmentsCalledCount() == 1) {
            ActivityLauncher.restartActivityDelayed(this);
        }
    }

    /**
     * Fragment without a view that is retained across configuration changes, so the billing
     * session and the listeners already handed to it outlive a rotation. Each callback looks up
     * the host again through getLicenseActivity and returns early when it is gone, which drops
     * late results instead of touching a destroyed activity.
     */
    public static final class BillingFragment extends BaseFragment {
        public static final String FRAGMENT_TAG = BillingFragment.class.getName();

        public static LicenseActivity licenseActivityOf(BillingFragment f) {
            return f.getLicenseActivity();
        }

        /**
         * Points at the process-wide BillingHelper.instance and is set only in onCreate when a
         * LicenseActivity hosts the fragment; while it is null, canPurchase reports false.
         */
        public BillingHelper billingSession;

        /**
         * Set once onDestroy has run.
         */
        public boolean resourcesReleased;

        public BillingFragment() {
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            resourcesReleased = true;
        }

        /**
         * setRetainInstance is called before anything else, so the framework keeps this instance
         * across recreation. When a LicenseActivity hosts the fragment, it binds the shared
         * BillingHelper and, if billing is already ready, loads purchases and SKU details at once.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setRetainInstance(true);
            super.onCreate(savedInstanceState);

            LicenseActivity a = getLicenseActivity();
            if (a == null) {
                return;
            }

            billingSession = BillingHelper.instance;
            if (billingSession.isBillingReady()) {
                queryProducts(this, false);
            }

            refreshLicenseUi();
        }

        /**
         * Swallows every Throwable, so a redraw with views not yet bound or a failing billing
         * lookup never propagates. Without a LicenseActivity host it does nothing.
         */
        public final void refreshLicenseUi() {
            try {
                LicenseActivity a = getLicenseActivity();
                if (a == null) {
                    return;
                }
                refreshUi(a);
            } catch (Throwable e) {
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            refreshLicenseUi();
        }

        /**
         * Null when the fragment is detached or hosted by another activity type; callers treat
         * null as a reason to drop the request.
         */
        public final LicenseActivity getLicenseActivity() {
            Activity a = getActivity();
            if (a instanceof LicenseActivity) {
                return (LicenseActivity) a;
            }
            return null;
        }

        /**
         * Reuses an existing fragment with this tag, so recreation and repeated calls never add a
         * second copy; a new fragment is added without a view through commitTransactionSafely.
         */
        public static BillingFragment attachTo(FragmentActivity f) {
            FragmentManager fm = f.getSupportFragmentManager();
            Fragment frag = fm.findFragmentByTag(FRAGMENT_TAG);
            if (frag == null) {
                frag = new BillingFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(frag, FRAGMENT_TAG);
                PermissionUtils.commitTransactionSafely(f, ft);
            }
            return (BillingFragment) frag;
        }

        /**
         * Buying is allowed only when a session exists, billing reports ready, and the manager, if
         * present, is not busy; a null manager does not by itself block the purchase.
         */
        public boolean canPurchase() {
            if (billingSession == null || !(billingSession.isBillingReady())
                    || (billingSession.manager != null && billingSession.manager.busy)) {
                return false;
            }
            return true;
        }

        /**
         * Returns false only when there is no host or canPurchase fails; after those checks it
         * returns true even when the session has no manager. If a purchase listener is already
         * registered, the new listener is handed to a PendingPurchaseTask on the default pool.
         * Otherwise the listener is registered and the purchase starts at once with cached SKU
         * details, or after a details query for this one SKU.
         */
        public boolean purchaseSku(final String sku, final String skuType) {
            final LicenseActivity a = getLicenseActivity();
            if (a == null) {
                return false;
            }
            if (!canPurchase()) {
                return false;
            }
            final BillingHelper session = billingSession;
            BillingManager.BasePurchaseListener listener = new BillingManager.BasePurchaseListener() {
                @Override
                public void onResult(FilterSpec res, List<LicenseEntry> purchases) {
                    LicenseActivity a = BillingFragment.licenseActivityOf(BillingFragment.this);
                    if (a == null) {
                        return;
                    }
                    if (res.responseCode == 0) {
                        refreshLicenseState(a, null);
                    } else if (res.responseCode == 7) {
                        // item already owned
                        restoreTransactionsFor(a);
                    }
                    refreshLicenseUi();
                }
            };
            BillingManager manager = session.manager;
            if (manager != null) {
                if (session.purchaseListener != null) {
                    TaskExecutor.executeOn(new PendingPurchaseTask(session, listener), ThreadPool.DEFAULT);
                } else {
                    session.purchaseListener = listener;
                    SkuInfo details = manager.skuDetails.get(sku);
                    if (details == null) {
                        List<String> skus = new ArrayList<>();
                        skus.add(sku);
                        PurchaseFlowListener launcher = new PurchaseFlowListener(manager, sku, a, null, null);
                        manager.runWhenReady(new SkuDetailsQuery(manager, skus, skuType, launcher));
                    } else {
                        manager.launchPurchase(a, sku, details, null, null);
                    }
                }
            }
            refreshLicenseUi();
            return true;
        }

        /**
         * Consumes the given purchase; this is used to cancel the active order after the confirm
         * dialog and to drop expired promos. Each purchase token is recorded in consumingTokens,
         * and once a token is in the set a further request for it is ignored, though the method
         * still returns true.
         */
        public boolean purchaseProduct(LicenseEntry purchase) {
            if (getLicenseActivity() == null) {
                return false;
            }
            if (!canPurchase()) {
                return false;
            }
            final BillingHelper session = billingSession;
            BillingManager.ConsumeCallback callback = new BillingManager.ConsumeCallback() {
                @Override
                public void onConsumed(FilterSpec res, LicenseEntry purchase) {
                    LicenseActivity a = BillingFragment.licenseActivityOf(BillingFragment.this);
                    if (a == null) {
                        return;
                    }
                    if (res.responseCode == 0) {
                        refreshLicenseState(a, null);
                        // validated 2 marks the consume path, so processPurchase goes on to log
                        // purchase events even for subscriptions.
                        processPurchase(a, purchase, 2);
                    }
                    refreshLicenseUi();
                }
            };
            BillingManager manager = session.manager;
            if (manager != null) {
                String token = purchase.getPurchaseToken();
                Set<String> tokens = manager.consumingTokens;
                // The token set is created on the first consume request.
                if (tokens == null) {
                    manager.consumingTokens = new HashSet<>();
                } else if (tokens.contains(token)) {
                    // already being consumed
                    refreshLicenseUi();
                    return true;
                }
                manager.consumingTokens.add(token);
                manager.runWhenReady(new ConsumeRequest(manager, token, callback, purchase));
            }
            refreshLicenseUi();
            return true;
        }

        /**
         * Queries owned purchases and SKU details for both lists. The result callback recomputes
         * the flags, passes every purchase to processPurchases, tells a user who started a
         * purchase or restore that nothing was found, and consumes expired promos.
         */
        public void loadSkuDetails(List<String> skusInApp, List<String> skusSubs) {
            if (getLicenseActivity() == null) {
                return;
            }
            if (!canPurchase()) {
                return;
            }
            final BillingHelper session = billingSession;
            BillingHelper.Listener listener = new BillingHelper.Listener() {
                @Override
                public void onResult(FilterSpec res) {
                    LicenseActivity a = BillingFragment.licenseActivityOf(BillingFragment.this);
                    if (a == null) {
                        return;
                    }
                    if (res.responseCode == 0) {
                        refreshLicenseState(a, null);
                        Collection<LicenseEntry> purchases = billingSession.getPurchases();
                        List<LicenseEntry> parr;
                        if (purchases == null) {
                            parr = null;
                        } else {
                            // The purchases are wrapped read-only, after first being copied into a
                            // list when they are not one, so processPurchases cannot change the
                            // cache.
                            if (purchases instanceof List) {
                                parr = Collections.unmodifiableList((List<LicenseEntry>) purchases);
                            } else {
                                parr = Collections.unmodifiableList(new ArrayList<>(purchases));
                            }
                        }
                        processPurchases(a, parr);
                        if (a.purchasePending) {
                            if ((parr == null) || (parr.size() == 0)) {
                                DumpWriter.showToast(a, R.string.msg_no_purchase, 0);
                            }
                        }
                    }
                    // consume expired promo codes
                    LicenseActivity a2 = getLicenseActivity();
                    // This step runs even when the query failed. The isPromoSku test is required
                    // here: isExpired is true for every non-promo SKU, so without it every paid
                    // purchase would be consumed.
                    if (a2 != null) {
                        List<LicenseEntry> list = getPurchases();
                        if (list != null && list.size() > 0) {
                            for (LicenseEntry p : list) {
                                final String sku = p.getSku();
                                if (isPromoSku(sku) && isExpired(p)) {
                                    purchaseProduct(p);
                                }
                            }
                        }
                    }

                    refreshLicenseUi();
                }
            };
            if (session.manager != null) {
                session.queryPurchases(new PurchaseRestoreListener(session, skusInApp, skusSubs, listener));
            }
            refreshLicenseUi();
        }
    }

    /**
     * Does nothing while canPurchase is false. Otherwise it marks a purchase as pending, so that
     * an empty result shows the no-purchase toast, recomputes the flags and starts the
     * purchase-history walk.
     */
    public final void restoreTransactions() {
        if (!billingFragment.canPurchase()) {
            return;
        }
        purchasePending = true;
        LicenseActivity.refreshLicenseState(this, null);
        CommonUtils.postNotification(this, "restore transaction");
        queryProducts(billingFragment, true);
        ColoredBanner.show(0, this, R.string.msg_restoring_transactions);
    }

    /**
     * Static bridge that the purchase listener inside BillingFragment uses to reach the instance
     * method.
     */
    public static void restoreTransactionsFor(LicenseActivity a) {
        a.restoreTransactions();
    }

    /**
     * The cancel-order item only opens a confirm dialog tagged cancel_order_dlg, and the consume
     * happens in onPositive. The uninstall item starts a restore. The history dialog is skipped
     * while IsWndInvalid() reports true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cancel_order: {
                String msg = getString(R.string.msg_cancel_order);
                MessageDialogFragment.show(this, "cancel_order_dlg",
                        null, msg, getString(R.string.text_confirm), getString(android.R.string.cancel));
                break;
            }

            case R.id.action_history:
                if (!IsWndInvalid()) {
                    ExpiredLicensesDialog.showIn(this);
                }
                break;

            case R.id.action_uninstall:
                restoreTransactions();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Consumes the purchase that pickBestPurchase chooses when the user confirms, not one captured
     * when the dialog opened; with no active purchase nothing happens.
     */
    @Override
    public void onPositive(String requestType) {
        if ("cancel_order_dlg".equals(requestType)) {
            final LicenseEntry p = getActivePurchase();
            if (p != null) {
                billingFragment.purchaseProduct(p);
            }
        }
    }

    @Override
    public void onNegative(String requestType) {
    }

    /**
     * Refused in a secondary process. The caller's own ComponentName goes into EXTRA_COMPONENT so
     * that onBackPressed knows which activity opened the screen.
     */
    public static void launchLicense(Activity act) {
        if (ProcessGuard.getInstance().isSecondaryProcess(act)) {
            return;
        }
        Intent intent = new Intent(act, LicenseActivity.class);
        ComponentName cmp = new ComponentName(act, act.getClass());
        intent.putExtra(EXTRA_COMPONENT, cmp);
        act.startActivity(intent);
    }

    /**
     * Pairs with the read in onCreate, so a pending purchase is not forgotten across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PURCHASE_STARTED, purchasePending);
    }

    /**
     * Either shows the old price crossed out next to a discount percentage or leaves the view
     * unchanged. The percentage is rounded half up: an old price of 10,000,000 micros and an
     * actual price of 6,990,000 give 3,010,000 / 10,000,000 × 100 + 0.5 = 30.6, shown as 30%.
     * Results under 5 are not shown, and a zero old price returns early, which avoids dividing by
     * zero.
     */
    @SuppressLint("SetTextI18n")
    public static void showDiscount(Context ctx, TextView text, SkuInfo old, SkuInfo actual) {
        if (old.getPriceMicros() == 0L) {
            return;
        }
        double diff = old.getPriceMicros() - actual.getPriceMicros();
        double base = old.getPriceMicros();
        int discount = (int) (diff / base * 100.0 + 0.5);
        if (discount < 5) {
            return;
        }
        final String discountStr = ctx.getString(R.string.msg_discount,
                String.format(Locale.US, "%d%%", discount));
        try {
            final Locale loc = LocaleManager.getAppLocale();
            // The currency symbol comes from the actual SKU's currency code, and an empty symbol
            // falls back to "$". An unknown or missing code makes Currency.getInstance throw, and
            // the catch then leaves the view unchanged.
            final Currency ccode = Currency.getInstance(actual.json.optString("price_currency_code"));
            String prefix = ccode.getSymbol();
            if (TextUtils.isEmpty(prefix)) {
                prefix = "$";
            }
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            // Converts micros to units with at most two decimals in the default locale; for
            // example, 9,990,000 becomes 9.99.
            String oldPriceStr = nf.format(old.getPriceMicros() / 1000000.f);
            String ps = ctx.getString(R.string.msg_old_price,
                    String.format(Locale.US, "%s%s", prefix, oldPriceStr));
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(ps.toUpperCase(loc));
            // The strikethrough covers only the old-price part; the separator and the discount
            // text appended after it stay plain.
            ssb.setSpan(new StrikethroughSpan(), 0, ps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" | ").append(discountStr.toUpperCase(loc));
            text.setText(ssb);
            text.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Redraws the whole screen from BillingHelper state. The error text is resolved first, then
     * the flags are recomputed, and then the busy lock is checked before any pro or plan layout is
     * drawn.
     */
    public static void refreshUi(final LicenseActivity a) {
        final BillingHelper h = BillingHelper.instance;
        // A stored lastResult takes precedence over the manager's lastError; only a non-zero code
        // produces an error string of the form "<code name>: <message>".
        FilterSpec res = BillingHelper.lastResult;
        if (res == null) {
            BillingManager m = h.manager;
            if (m == null) {
                res = null;
            } else {
                res = m.lastError;
            }
        }
        String errStr;
        if (res != null && res.responseCode != 0) {
            errStr = CommonUtils.getResponseCodeName(res.responseCode) + ": " + res.debugMessage;
        } else {
            errStr = null;
        }

        refreshLicenseState(a, null);

        // The old-price views start hidden on every redraw; showDiscount shows them again only
        // when a discount qualifies.
        a.yearlyOldPriceText.setVisibility(View.GONE);
        a.quarterlyOldPriceText.setVisibility(View.GONE);
        a.monthlyOldPriceText.setVisibility(View.GONE);
        a.lifetimeOldPriceText.setVisibility(View.GONE);

        BillingManager manager = h.manager;
        if (manager != null && manager.busy) {
            // UI is locked
            a.yearlyButton.setEnabled(false);
            a.quarterlyButton.setEnabled(false);
            a.monthlyButton.setEnabled(false);
            a.lifetimeButton.setEnabled(false);
            a.contactButton.setVisibility(View.GONE);
            a.manageButton.setVisibility(View.GONE);
            a.messageText.setVisibility(View.GONE);
            a.statusText.setVisibility(View.VISIBLE);
            a.statusText.setText(R.string.msg_waiting);
            return;
        }

        // isReady alone is not enough: the screen also needs an active purchase from the cache,
        // otherwise the plans are shown.
        boolean isPro = ProcessGuard.getInstance().isReady;
        if (isPro) {
            LicenseEntry p = getActivePurchase();
            if (p == null) {
                isPro = false;
            } else {
                final String sku = p.getSku();
                if (!isMonthlySku(sku) && !isQuarterlySku(sku)) {
                    isYearlySku(sku);
                }
            }
        }

        if (isPro) {
            a.plansLayout.setVisibility(View.GONE);
            a.contactButton.setVisibility(View.VISIBLE);
            a.manageButton.setVisibility(View.GONE);

            // Lists every cached purchase, not only the active one, under the paid-items heading,
            // and each promo line gets its end time unless it has none. A null list replaces the
            // listing with the unknown-status message.
            List<LicenseEntry> list = getPurchases();
            if (list != null) {
                final StringBuilder sb = new StringBuilder();
                {
                    String marker = a.getString(R.string.msg_paid_items);
                    sb.append(marker);
                }
                int line = 0;
                for (LicenseEntry p : list) {
                    if (line != 0) {
                        sb.append("\n");
                    }
                    final String sku = p.getSku();
                    sb.append(a.getString(R.string.msg_paid_detail,
                            getSkuTitle(sku),
                            DateHelper.formatDateAndTime(a, p.getPurchaseTime())));
                    if (isPromoSku(sku)) {
                        long t = getExpiryTime(p);
                        if (t != Long.MAX_VALUE) {
                            sb.append(" - ").append(DateHelper.formatDateAndTime(a, t));
                        }
                    }
                    ++line;
                }
                a.messageText.setVisibility(View.GONE);
                a.statusText.setText(sb);
                a.statusText.setVisibility(View.VISIBLE);
            } else {
                a.messageText.setVisibility(View.VISIBLE);
                a.messageText.setText(a.getString(R.string.frag_li_unknown_status));
                a.statusText.setVisibility(View.GONE);
            }

        } else {
            a.plansLayout.setVisibility(View.VISIBLE);
            a.monthlyBlock.setVisibility(View.VISIBLE);
            a.quarterlyBlock.setVisibility(View.VISIBLE);
            a.yearlyBlock.setVisibility(View.VISIBLE);
            a.lifetimeBlock.setVisibility(View.VISIBLE);
            a.statusText.setVisibility(View.GONE);

            // fill price text first
            if (h.ready) {
                SkuInfo d;
                // Price strings come straight from the store details; a SKU without details keeps
                // its previous text.
                d = h.getDetails("y1_2020_100_subs");
                if (d != null) {
                    a.yearlyPriceText.setText(d.getPrice());
                }
                d = h.getDetails("q1_2020_100_subs");
                if (d != null) {
                    a.quarterlyPriceText.setText(d.getPrice());
                }
                d = h.getDetails("m1_2020_100_subs");
                if (d != null) {
                    a.monthlyPriceText.setText(d.getPrice());
                }
                d = h.getDetails("level1_2016");
                if (d != null) {
                    a.lifetimePriceText.setText(d.getPrice());
                }
            }

            // Each button is first enabled and then disabled again if its current SKU has no
            // details, so only plans that can be bought stay clickable. The "original" SKU's price
            // serves as the old price for the discount.
            if (h.isBillingReady()) {
                a.yearlyButton.setEnabled(true);
                a.quarterlyButton.setEnabled(true);
                a.monthlyButton.setEnabled(true);
                a.lifetimeButton.setEnabled(true);

                SkuInfo d1 = h.getDetails("y1_2016_original_subs");
                SkuInfo d2 = h.getDetails("y1_2020_100_subs");
                if (d1 != null && d2 != null) {
                    showDiscount(a, a.yearlyOldPriceText, d1, d2);
                }
                if (d2 == null) {
                    a.yearlyButton.setEnabled(false);
                }

                d1 = h.getDetails("q1_2017_original_subs");
                d2 = h.getDetails("q1_2020_100_subs");
                if (d1 != null && d2 != null) {
                    showDiscount(a, a.quarterlyOldPriceText, d1, d2);
                }
                if (d2 == null) {
                    a.quarterlyButton.setEnabled(false);
                }

                d1 = h.getDetails("m1_2018_original_subs");
                d2 = h.getDetails("m1_2020_100_subs");
                if (d1 != null && d2 != null) {
                    showDiscount(a, a.monthlyOldPriceText, d1, d2);
                }
                if (d2 == null) {
                    a.monthlyButton.setEnabled(false);
                }

                d1 = h.getDetails("level1_2016_original");
                d2 = h.getDetails("level1_2016");
                if (d1 != null && d2 != null) {
                    showDiscount(a, a.lifetimeOldPriceText, d1, d2);
                }
                if (d2 == null) {
                    a.lifetimeButton.setEnabled(false);
                }
            } else {
                // With billing not ready, all plans are disabled, and the not-supported text is
                // put before any error string, joined by a newline.
                a.yearlyButton.setEnabled(false);
                a.quarterlyButton.setEnabled(false);
                a.monthlyButton.setEnabled(false);
                a.lifetimeButton.setEnabled(false);
                if (!h.isBillingReady()) {
                    final String text = a.getString(R.string.frag_lb_not_supported);
                    if (errStr != null) {
                        errStr = StringUtils2.concat(text, "\n", errStr);
                    } else {
                        errStr = text;
                    }
                }
            }

            // With an error, the manage button replaces the contact and support buttons; without
            // one, the reverse applies.
            if (errStr != null) {
                a.messageText.setVisibility(View.VISIBLE);
                a.messageText.setText(errStr);
                a.supportButton.setVisibility(View.GONE);
                a.contactButton.setVisibility(View.GONE);
                a.manageButton.setVisibility(View.VISIBLE);
            } else {
                a.messageText.setVisibility(View.GONE);
                a.supportButton.setVisibility(View.VISIBLE);
                a.contactButton.setVisibility(View.VISIBLE);
                a.manageButton.setVisibility(View.GONE);
            }
        }
    }
}
