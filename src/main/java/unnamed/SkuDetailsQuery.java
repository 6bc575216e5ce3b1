/*
 * Continues a billing step. On success it asks the BillingClient for details of the stored SKUs
 * and passes the outcome to the ProductListCallback. The manager's busy flag is set while the
 * query is outstanding, and the last error is recorded when it finishes or fails to start.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsQuery implements BillingManager.ResultCallback {
    public SkuDetailsQuery(BillingManager billingMgr, List skuIDs, String type, BillingManager.ProductListCallback cb) {
        manager = billingMgr;
        skus = skuIDs;
        skuType = type;
        callback = cb;
    }

    @Override
    public void onResult(FilterSpec result) {
        // Any nonzero response code reports the incoming result with a null list and goes no
        // further.
        if ((result.responseCode == 0 ? 1 : 0) == 0) {
            callback.onResult(result, null);

            return;
        }

        // With no billing client the method returns without calling the callback.
        if (manager.billing == null) {
            return;
        }
        if (manager.debugEnabled) {
            CommonUtils.postNotification(manager.appContext, StringUtils2.builderOf("IAB: query sku details for [").append(skus).append("]").toString());
        }

        manager.busy = true;
        try {
            BillingClient service = manager.billing;
            // The request gets its own copy of the stored SKU list.
            ArrayList skuList = new ArrayList<>(skus);
            BillingClient.SkuDetailsParams params = new BillingClient.SkuDetailsParams();
            params.skuType = skuType;
            params.skuList = skuList;
            service.querySkuDetailsAsync(params, new BillingClient.SkuDetailsResponseListener() {
                // The parameter skus shadows the field: the debug message prints the field, while
                // the callback gets the returned details, replaced by an empty list on success
                // when null.
                public void onResult(FilterSpec result, List<SkuInfo> skus) {
                    manager.busy = false;
                    manager.setLastError(result);
                    if (manager.debugEnabled) {
                        CommonUtils.postNotification(manager.appContext, StringUtils2.builderOf("IAB: query sku details for [")
                                .append(SkuDetailsQuery.this.skus).append("] finished, response code: ")
                                .append(CommonUtils.getResponseCodeName(result.responseCode)).toString());
                    }
                    if ((result.responseCode == 0 ? 1 : 0) != 0) {
                        if (skus == null) {
                            skus = new ArrayList<SkuInfo>();
                        }
                        SkuDetailsQuery.this.callback.onResult(result, skus);
                    } else {
                        SkuDetailsQuery.this.callback.onResult(result, null);
                    }
                }
            });
        } catch (Throwable e) {
            // A throw while building or starting the query becomes a result, clears busy, and is
            // reported with a null list like any other failure.
            FilterSpec result1 = manager.errorFrom(e);
            manager.busy = false;
            manager.setLastError(result1);
            callback.onResult(result1, null);
            manager.logThrowable(e);
        }
    }

    public final BillingManager manager;
    public final List skus;
    public final String skuType;
    public final BillingManager.ProductListCallback callback;

}
