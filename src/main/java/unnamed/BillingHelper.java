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

/**
 * Process-wide billing state: purchases and sku details keyed by sku, plus the BillingManager.
 * Only one instance is ever stored in sInstance.
 */
public final class BillingHelper {
    public interface InitCallback {
    }

    public interface Listener {
    }

    public final Map<String, LicenseEntry> purchasesList = new ArrayMap<>(); // <sku, LicenseEntry>
    public final Map<String, SkuDetails> detailsList = new ArrayMap<>(); // <sku, SkuDetails>
    public final BillingManager manager;
    public boolean skuDetailsReady, purchasesLoaded;
    public BillingManager.ResultListener pendingCallback;

    public volatile static BillingHelper sInstance;

    public static FilterSpec sResult;

    /**
     * A second call does not replace the helper. It reports a code-5 result to initCb instead, so
     * initCb must be an InitResultHandler.
     */
    public static void init(Context context, String publicKey, InitCallback initCb) {
        if (sInstance != null) {
            FilterSpec result = sResult = CommonUtils.buildFilterSpec(context, 5, "call BillingManagerGlobal.InitWhenAppCreated() again", false);
            ((InitResultHandler) initCb).onInitResult(result);
            return;
        }
        sResult = null;
        // The check is repeated under the lock so that two threads that both saw null cannot each
        // build a helper.
        synchronized (BillingHelper.class) {
            if (sInstance != null) return;
            sInstance = new BillingHelper(context, publicKey, initCb);
        }
    }

    /**
     * Builds a helper with no manager, so isBillingReady stays false and queryPurchases does
     * nothing.
     */
    public static void initOnAppCreate(Context context) {
        if (sInstance != null) return;
        sResult = null;
        synchronized (BillingHelper.class) {
            if (sInstance != null) return;
            sInstance = new BillingHelper();
        }
    }

    public boolean isBillingReady() {
        return manager != null && manager.isReady();
    }

    /**
     * Once a query has been cached, this returns the live values view of purchasesList. Before
     * that it reads stored orders, returns null if the cursor cannot be opened, and skips rows
     * that read as null.
     */
    public final Collection<LicenseEntry> getPurchases() {
        if (purchasesLoaded)
            return purchasesList.values();
        BillingOrderStore db = BillingOrderStore.Holder.INSTANCE;
        Cursor c = db.queryOrders(null);
        if (c == null) return null;
        List<LicenseEntry> result = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                do {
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
     * The result is cached only on response code 0, but the caller's callback runs either way.
     * With no manager, the callback is never called.
     */
    public void queryPurchases(final BillingManager.PurchasesCallback callback) {
        if (manager == null) return;
        final BillingManager.PurchasesCallback internalCallback = new BillingManager.PurchasesCallback() {
            @Override
            public void onQueryComplete(FilterSpec result, List<LicenseEntry> purchased) {
                if (result.responseCode == 0) {
                    cachePurchases(purchased);
                }
                callback.onQueryComplete(result, purchased);
            }
        };
        manager.queryPurchases(new PurchaseQueryHandler(manager, internalCallback));
    }

    /**
     * Sorts newest purchase first; equal times fall back to sku order. The copy is unmodifiable,
     * and null from getPurchases passes through.
     */
    public List<LicenseEntry> getSortedPurchases() {
        Collection<LicenseEntry> purchases = getPurchases();
        if (purchases != null) {
            List<LicenseEntry> result = new ArrayList<>(purchases);
            Collections.sort(result, new Comparator<LicenseEntry>() {
                @Override
                public int compare(LicenseEntry lhs, LicenseEntry rhs) {
                    // The sign of the long difference is tested rather than cast to int. For
                    // example, (int) 3000000000L is -1294967296, which would invert the order.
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
     * Returns null until skuDetailsReady, even if detailsList already holds the sku.
     */
    public SkuDetails getDetails(String sku) {
        return skuDetailsReady ? detailsList.get(sku) : null;
    }

    public BillingHelper() {
        manager = null;
    }

    public BillingHelper(final Context context, String publicKey, final InitCallback initCallback) {
        final BillingManager.PurchaseListener listener = new PurchaseUpdateListener(this, initCallback);
        // Without a caller key, the key comes from CommonUtils.xorWithKey applied to the embedded
        // string and the iab_key resource.
        manager = publicKey == null
                ? new BillingManager(context, CommonUtils.xorWithKey("JAIeBGh1CAVxckkRN3IHWg8IJ2d1aRdzYAwRKnohKgkwM252XxNxZEE1AX1QDjw0JQ5uTy8FVEw-KV0xPDpvTQpBbBt9cV45Lw9RKh4xNG9tEwN0ZlUuMA8kIXMaBWcDASMHGVc4IAkXBAV2WmBAbRZlQFtuDldTPAApKl1RYBpxRUEzAFgRMzsOCWJdSDsGERcsCxAdLQMqMn9ZCG1mE30RVkwwBH0RM2hRUDdrRxMlCAxRPgBpNRx-S3B9W0liXV0SPQNgUX1OWnBcU1NhD3c0IA8YM2R2", context.getString(StringIds.iab_key)), listener)
                : new BillingManager(context, publicKey, listener);
        // On every resume after purchases were first queried, the manager's cached purchases are
        // re-cached and PurchaseNotifier is told. isBillingReady guarantees manager is non-null
        // here.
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
                if (manager.purchasesQueried) {
                    List<LicenseEntry> purchases = manager == null ? null : (List<LicenseEntry>) manager.getCachedPurchases().second;
                    if (purchases != null) {
                        cachePurchases(purchases);
                    }
                    if (purchases != null) {
                        // initCallback must be an InitResultHandler, since its owner is passed to
                        // the notifier.
                        InitResultHandler handler = (InitResultHandler) initCallback;
                        boolean enabled = AppState.getInstance().enabled;
                        PurchaseNotifier.onPurchasesChanged(handler.owner, purchases);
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
     * Null leaves the old cache and purchasesLoaded untouched. Otherwise the map is fully
     * replaced, and for a duplicate sku the later entry wins.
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
