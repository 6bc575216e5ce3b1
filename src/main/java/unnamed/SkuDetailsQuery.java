package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs after the billing setup result. The product list is queried only if setup succeeded and a
 * service exists.
 */
public class SkuDetailsQuery implements BillingManager.ResultCallback {
    public SkuDetailsQuery(BillingManager billingMgr, List skuIDs, String type, BillingManager.ProductListCallback cb) {
        manager = billingMgr;
        skus = skuIDs;
        skuType = type;
        callback = cb;
    }

    @Override
    public void onResponse(FilterSpec result) {
        // A kind of 0 means success. Any other result is passed to the callback with a null list.
        if ((result.kind == 0 ? 1 : 0) == 0) {
            callback.onResult(result, null);

            return;
        }

        // Without a service the callback is not invoked at all.
        if (manager.service == null) {
            return;
        }
        if (manager.debugMode) {
            CommonUtils.logDebug(manager.tag, StringUtils2.builder("IAB: query sku details for [").append(skus).append("]").toString());
        }

        // The querying flag stays true until the response arrives or the call throws, and both
        // paths clear it.
        manager.querying = true;
        try {
            BillingService service = manager.service;
            ArrayList skuList = new ArrayList<>(skus);
            SkuQueryParams params = new SkuQueryParams();
            params.skuType = skuType;
            params.skuList = skuList;
            params.extraOptions = null;
            service.deliver(params, new PurchaseResult() {
                public void onResult(FilterSpec result, List<SkuInfo> skus) {
                    manager.querying = false;
                    manager.handleResponse(result);
                    if (manager.debugMode) {
                        CommonUtils.logDebug(manager.tag, StringUtils2.builder("IAB: query sku details for [")
                                .append(SkuDetailsQuery.this.skus).append("] finished, response code: ")
                                .append(CommonUtils.getResponseCodeName(result.kind)).toString());
                    }
                    if ((result.kind == 0 ? 1 : 0) != 0) {
                        // On success a null list is replaced with an empty one. Callers therefore
                        // get a non-null list only on success and null on failure.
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
            // Any throwable from delivery is turned into a result and reported once to the
            // callback before the manager handles the exception.
            FilterSpec result1 = manager.toResult(e);
            manager.querying = false;
            manager.handleResponse(result1);
            callback.onResult(result1, null);
            manager.handleException(e);
        }
    }

    public final BillingManager manager;
    public final List skus;
    public final String skuType;
    public final BillingManager.ProductListCallback callback;

}
