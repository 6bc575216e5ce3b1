/*
 * Continues a purchase restore. When the purchase query succeeds and SKU lists were given, it
 * queries product details, refills the BillingHelper's details cache and then notifies the
 * listener. Every other case notifies the listener straight away with the purchase result. The
 * purchase list itself is not read here.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PurchaseRestoreListener implements BillingManager.PurchasesCallback {
    public final BillingHelper.Listener callback;
    public final BillingHelper store;
    public final List inAppSkus;
    public final List subsSkus;

    public PurchaseRestoreListener(BillingHelper helper, List list, List list2, BillingHelper.Listener listener) {
        this.store = helper;
        this.inAppSkus = list;
        this.subsSkus = list2;
        this.callback = listener;
    }

    @Override
    public void onPurchases(FilterSpec queryResult, List<LicenseEntry> list) {
        // Product details are fetched only when the purchase result code is 0. Any other code goes
        // straight to the callback.
        if (queryResult.responseCode == 0) {
            // With no SKU lists at all, there is nothing to query, and the successful purchase
            // result is passed on as is.
            if (this.inAppSkus != null || this.subsSkus != null) {
                BillingManager manager = this.store.manager;
                List inApp = this.inAppSkus;
                List subs = this.subsSkus;
                BillingManager.ProductListCallback productCallback = new BillingManager.ProductListCallback() {
                    @Override
                    public void onResult(FilterSpec queryResult, List<SkuInfo> list) {
                        // The cache is rebuilt only for code 0 with a non-null list. The callback
                        // receives the product result either way.
                        if (queryResult.responseCode == 0) {
                            BillingHelper helper = PurchaseRestoreListener.this.store;
                            if (helper == null) {
                                throw new NullPointerException();
                            } else if (list != null) {
                                // The old details are cleared only when a new list arrived, so a
                                // successful result with a null list keeps the stale cache. A
                                // later duplicate SKU overwrites an earlier one.
                                helper.ready = true;
                                helper.details.clear();
                                for (SkuInfo skuInfo : list) {
                                    helper.details.put(skuInfo.getSku(), skuInfo);
                                }
                            }
                        }
                        // On this path, the listener gets the product query's result rather than
                        // the purchase result.
                        PurchaseRestoreListener.this.callback.onResult(queryResult);
                    }
                };
                if (manager == null) {
                    throw new NullPointerException();
                } else if (inApp == null && subs == null) {
                    productCallback.onResult(manager.buildError(5, "no sku list to query"), null);
                } else {
                    // Pairs of product type and SKU list
                    List<Object> queries = new LinkedList<>();
                    if (inApp != null) {
                        queries.add("inapp");
                        queries.add(inApp);
                    }
                    if (subs != null) {
                        queries.add("subs");
                        queries.add(subs);
                    }
                    // Starts the chained detail queries with an empty list, and the callback above
                    // receives the outcome.
                    manager.querySkuDetailsChain(queries, new ArrayList(), productCallback);
                }
            } else {
                this.callback.onResult(queryResult);
            }
        } else {
            this.callback.onResult(queryResult);
        }
    }
}
