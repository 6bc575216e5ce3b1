/*
 * Keeps one process-wide helper around a BillingManager. It holds a sku-keyed cache of purchases
 * and a map of product details, and passes purchase lists to LicenseActivity.refreshLicenseState.
 * init builds the helper with a manager and a PurchaseUpdateListener. initOnAppCreate builds one
 * with no manager, so isBillingReady stays false and queryPurchases does nothing. getPurchases
 * serves the cache once cachePurchases has run and otherwise reads orders from BillingOrderStore.
 * PurchaseUpdateListener and InventoryCallback each call purchaseListener once and then set it
 * back to null.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class BillingHelper {
    /** Told the result of the billing client's setup. */
    public interface InitCallback {
        /**
         * Also called by PurchaseUpdateListener with the setup result: after purchases were
         * queried when setup succeeded, or at once when it failed.
         */
        void onInitResult(FilterSpec result);
    }

    /** Told when purchases (and product details) have been loaded. */
    public interface Listener {
        void onResult(FilterSpec result);
    }

    /**
     * Filled only by cachePurchases, which clears it first, so entries sharing a sku collapse to
     * the last one. getPurchases returns its live values view.
     */
    public final Map<String, LicenseEntry> purchasesList = new ArrayMap<>(); // <sku, LicenseEntry>
    public final Map<String, SkuInfo> details = new ArrayMap<>(); // <sku, SkuInfo>
    /**
     * Null for a helper made by initOnAppCreate, and each read in this class checks for that
     * first.
     */
    public final BillingManager manager;
    public final Context context;
    /**
     * purchasesLoaded turns true on the first non-null cachePurchases call; from then on
     * getPurchases ignores the order store.
     */
    public boolean ready, purchasesLoaded;
    /** The running purchase flow's listener; null when no flow runs. */
    public BillingManager.BasePurchaseListener purchaseListener;

    /**
     * volatile so the unlocked checks in init and initOnAppCreate see a fully built helper.
     */
    public volatile static BillingHelper instance;

    public static FilterSpec lastResult;

    /**
     * A second call does not replace the helper. It reports a code-5 result to initCb instead.
     */
    public static void init(Context context, String publicKey, InitCallback initCb) {
        if (instance != null) {
            FilterSpec result = lastResult = CommonUtils.buildFilterSpec(context, 5, "call BillingManagerGlobal.InitWhenAppCreated() again", false);
            if (initCb != null) {
                initCb.onInitResult(result);
            }
            return;
        }
        lastResult = null;
        synchronized (BillingHelper.class) {
            // Two first calls can race past the unlocked check; only the first builds the helper,
            // and the second returns without calling initCb.
            if (instance != null) return;
            instance = new BillingHelper(context, publicKey, initCb);
        }
    }

    /**
     * If this runs before init, the later init finds an instance and reports code 5, and the
     * helper keeps a null manager.
     */
    public static void initOnAppCreate(Context context) {
        if (instance != null) return;
        lastResult = null;
        synchronized (BillingHelper.class) {
            if (instance != null) return;
            instance = new BillingHelper(context);
        }
    }

    public boolean isBillingReady() {
        return manager != null && manager.isClientReady();
    }

    public final Collection<LicenseEntry> getPurchases() {
        if (purchasesLoaded)
            return purchasesList.values();
        BillingOrderStore db = BillingOrderStore.InstanceHolder.INSTANCE;
        Cursor c = db.queryOrders(null);
        if (c == null) return null;
        List<LicenseEntry> result = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                do {
                    // Rows that readOrder turns into null are skipped.
                    LicenseEntry cur = db.readOrder(c);
                    if (cur != null) {
                        result.add(cur);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Without a manager the callback is never called.
     */
    public void queryPurchases(final BillingManager.PurchasesCallback callback) {
        if (manager == null) return;
        final BillingManager.PurchasesCallback internalCallback = new BillingManager.PurchasesCallback() {
            @Override
            public void onPurchases(FilterSpec result, List<LicenseEntry> purchased) {
                // The cache is refreshed before the caller's callback runs, so getPurchases inside
                // it already sees the new list. A non-zero code leaves the old cache.
                if (result.responseCode == 0) {
                    cachePurchases(purchased);
                }
                callback.onPurchases(result, purchased);
            }
        };
        manager.runWhenReady(new PurchaseQueryHandler(manager, internalCallback));
    }

    /**
     * Newest purchase first, with equal times ordered by sku ascending; for example, times 300 and
     * 100 sort as 300, 100. Returns null when getPurchases does.
     */
    public List<LicenseEntry> getSortedPurchases() {
        Collection<LicenseEntry> purchases = getPurchases();
        if (purchases != null) {
            List<LicenseEntry> result = new ArrayList<>(purchases);
            Collections.sort(result, new Comparator<LicenseEntry>() {
                @Override
                public int compare(LicenseEntry lhs, LicenseEntry rhs) {
                    // Only the sign of the long difference is used; casting it to int would wrap
                    // for gaps above 2^31 ms, about 24.8 days.
                    long delta = lhs.getPurchaseTime() - rhs.getPurchaseTime();
                    return delta > 0 ? -1 : (delta < 0 ? 1 :
                            (lhs.getSku().compareTo(rhs.getSku())));
                }
            });
            return Collections.unmodifiableList(result);
        } else {
            return null;
        }
    }

    /**
     * Returns null until ready, even if details already holds the sku.
     */
    public SkuInfo getDetails(String sku) {
        return ready ? details.get(sku) : null;
    }

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
        manager = null;
    }

    public BillingHelper(final Context context, String publicKey, final InitCallback initCallback) {
        this.context = context.getApplicationContext();
        // The listener holds this helper, so setup and purchase-update events come back to
        // queryPurchases and purchaseListener.
        final BillingManager.PurchaseListener listener = new PurchaseUpdateListener(this, initCallback);
        // With no publicKey, the key comes from CommonUtils.xorWithKey over an embedded string and
        // the iab_key string resource.
        manager = publicKey == null
                ? new BillingManager(context, CommonUtils.xorWithKey("JAIeBGh1CAVxckkRN3IHWg8IJ2d1aRdzYAwRKnohKgkwM252XxNxZEE1AX1QDjw0JQ5uTy8FVEw-KV0xPDpvTQpBbBt9cV45Lw9RKh4xNG9tEwN0ZlUuMA8kIXMaBWcDASMHGVc4IAkXBAV2WmBAbRZlQFtuDldTPAApKl1RYBpxRUEzAFgRMzsOCWJdSDsGERcsCxAdLQMqMn9ZCG1mE30RVkwwBH0RM2hRUDdrRxMlCAxRPgBpNRx-S3B9W0liXV0SPQNgUX1OWnBcU1NhD3c0IA8YM2R2", context.getString(StringIds.iab_key)), listener)
                : new BillingManager(context, publicKey, listener);
        // On every resume after purchases were first queried, the purchases are read again,
        // re-cached and decide the licence. isBillingReady guarantees manager is non-null here.
        AppContext.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!isBillingReady())
                    return;
                // A resume before that first query does nothing.
                if (manager.purchasesQueried) {
                    List<LicenseEntry> purchases = manager == null ? null : manager.queryPurchases().second;
                    if (purchases != null) {
                        cachePurchases(purchases);
                    }
                    if (purchases != null) {
                        LicenseActivity.refreshLicenseState(BillingHelper.this.context, purchases);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A null list changes nothing. An empty one clears the cache and still sets purchasesLoaded,
     * so getPurchases then returns an empty collection instead of reading the store.
     */
    public final void cachePurchases(List<LicenseEntry> purchases) {
        if (purchases != null) {
            purchasesLoaded = true;
            purchasesList.clear();
            for (LicenseEntry p : purchases) {
                purchasesList.put(p.getSku(), p);
            }
        }
    }
}
