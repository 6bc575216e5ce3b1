/*
 * Receives product details after a query for one sku and either starts that sku's purchase or
 * reports a failure through the billing manager's purchase listener.
 */
package unnamed;

import android.app.Activity;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

public class PurchaseFlowListener implements BillingManager.ProductListCallback {
    public final BillingManager billingManager;
    public final String sku, origin, extra;
    public final Activity activity;

    public PurchaseFlowListener(BillingManager billingManager, String sku, Activity activity, String origin, String extra) {
        this.billingManager = billingManager;
        this.sku = sku;
        this.activity = activity;
        this.origin = origin;
        this.extra = extra;
    }

    @Override
    public void onResult(FilterSpec result, List<SkuInfo> skuDetailsList) {
        // Response code 0 goes on to look for the sku. Any other code is passed to the listener
        // unchanged, with no purchases.
        if (result.responseCode == 0) {
            SkuInfo details = null;
            // Only the first entry whose sku equals this one is used.
            for (SkuInfo candidate : skuDetailsList) {
                if (candidate.getSku().equals(sku)) {
                    details = candidate;
                    break;
                }
            }
            // With no match, the result is replaced by an error built with code 4, which is stored
            // as the manager's last error and reported; no purchase starts. With debugEnabled, a
            // notification is posted first.
            if (details == null) {
                if (billingManager.debugEnabled) {
                    CommonUtils.postNotification(billingManager.appContext,
                            "IAB: start purchase flow for [" + sku + "] error as no sku details");
                }
                result = BillingManager.buildErrorFor(billingManager, 4,
                        "no sku details for " + sku);
                billingManager.setLastError(result);
                billingManager.listener.onPurchasesUpdated(result, null);
                return;
            }
            // The details and their type are stored under the sku before launchPurchase runs.
            billingManager.skuDetails.put(sku, details);
            billingManager.skuTypes.put(sku, details.getType());
            billingManager.launchPurchase(activity, sku, details, origin, extra);
        } else {
            billingManager.listener.onPurchasesUpdated(result,null);
        }
    }
}
