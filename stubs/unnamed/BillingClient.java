// Stand-in for the store's billing client (Play Billing is not served; billing is not rebuilt).
// No store is in reach: connecting answers BILLING_UNAVAILABLE, so the app stays unpaid. Only a
// test's own call puts a store in reach (store): the products it sells, the purchases it holds,
// their history, and the purchase a purchase flow ends with. Answers come on the main thread.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public interface StateListener {
        void onConnectionResult(FilterSpec result);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(FilterSpec result, List<Purchase> purchases);
    }

    public interface SkuDetailsResponseListener {
        void onResult(FilterSpec result, List<SkuInfo> skuDetails);
    }

    public interface PurchaseHistoryResponseListener {
        void onResult(FilterSpec result, List<PurchaseHistoryRecord> records);
    }

    public interface AcknowledgeResponseListener {
        void onResult(FilterSpec result);
    }

    public interface ConsumeResponseListener {
        void onResult(FilterSpec result, String purchaseToken);
    }

    public static final class SkuDetailsParams {
        public String skuType;
        public List<String> skuList;
    }

    public static final class BillingFlowParams {
        public SkuInfo skuDetails;
        public String oldSku;
        public String developerPayload;
    }

    /** A store in reach, set up by a test. */
    public static final class Store {
        public final List<SkuInfo> products = new ArrayList<>();
        public final List<Purchase> purchases = new ArrayList<>();
        public final List<PurchaseHistoryRecord> history = new ArrayList<>();
        /** What the next purchase flow ends with; null: the flow is cancelled. */
        public Purchase nextPurchase;
    }

    public static Store store;

    public final Context context;
    public final PurchasesUpdatedListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean ready;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static FilterSpec result(int code, String message) {
        FilterSpec.FilterSpecBuilder builder = FilterSpec.builder();
        builder.responseCode = code;
        builder.debugMessage = message;
        return builder.build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final StateListener stateListener) {
        ready = store != null;
        final FilterSpec result = ready ? result(0, "") : result(3, "Billing service unavailable on device.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onConnectionResult(result);
            }
        });
    }

    public FilterSpec isFeatureSupported(String feature) {
        if (!ready) {
            return result(-1, "not connected");
        }
        // Only "subscriptions" counts as supported in this stub, and any other feature gives -2,
        // whereas the Play Billing library answers each feature from what the device's store
        // supports.
        return "subscriptions".equals(feature) ? result(0, "") : result(-2, feature);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(-1, "not connected"), null);
        }
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : store.purchases) {
            if (skuType.equals(typeOf(p.getSku()))) {
                list.add(p);
            }
        }
        return new Purchase.PurchasesResult(result(0, ""), list);
    }

    /** The type ("inapp" or "subs") of a product the store sells; subscriptions end in "_subs". */
    public static String typeOf(String sku) {
        if (store != null) {
            for (SkuInfo info : store.products) {
                if (info.getSku().equals(sku)) {
                    return info.getType();
                }
            }
        }
        return sku.endsWith("_subs") ? "subs" : "inapp";
    }

    /**
     * The activity and params are ignored in this stub: no purchase screen is shown, and the flow
     * ends with the test's nextPurchase whatever product was asked for, unlike Play Billing, which
     * launches the purchase of the product named in params.
     */
    public FilterSpec launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(-1, "not connected");
        }
        final Purchase bought = store.nextPurchase;
        store.nextPurchase = null;
        if (bought != null) {
            store.purchases.add(bought);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bought != null) {
                    List<Purchase> list = new ArrayList<>();
                    list.add(bought);
                    listener.onPurchasesUpdated(result(0, ""), list);
                } else {
                    listener.onPurchasesUpdated(result(1, "User canceled."), null);
                }
            }
        });
        return result(0, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuInfo> list = new ArrayList<>();
        if (ready) {
            for (SkuInfo info : store.products) {
                if (params.skuList.contains(info.getSku()) && params.skuType.equals(info.getType())) {
                    list.add(info);
                }
            }
        }
        final FilterSpec result = ready ? result(0, "") : result(-1, "not connected");
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onResult(result, ready ? list : null);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> list = new ArrayList<>();
        if (ready) {
            for (PurchaseHistoryRecord record : store.history) {
                if (skuType.equals(typeOf(record.mJsonObject.optString("productId")))) {
                    list.add(record);
                }
            }
        }
        final FilterSpec result = ready ? result(0, "") : result(-1, "not connected");
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onResult(result, ready ? list : null);
            }
        });
    }

    /**
     * The token is ignored and no purchase is marked as acknowledged: any token succeeds once
     * connected, whereas Play Billing acknowledges the given purchase with the store.
     */
    public void acknowledgePurchase(String purchaseToken, final AcknowledgeResponseListener responseListener) {
        final FilterSpec result = ready ? result(0, "") : result(-1, "not connected");
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onResult(result);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener responseListener) {
        FilterSpec found = result(8, "Item not owned.");
        if (!ready) {
            found = result(-1, "not connected");
        } else {
            for (Purchase p : store.purchases) {
                if (p.getPurchaseToken().equals(purchaseToken)) {
                    store.purchases.remove(p);
                    found = result(0, "");
                    break;
                }
            }
        }
        final FilterSpec result = found;
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onResult(result, purchaseToken);
            }
        });
    }
}
