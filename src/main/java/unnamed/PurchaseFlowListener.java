package unnamed;

import android.app.Activity;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

/**
 * Continues a purchase once product details for one sku have been loaded.
 */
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
    public void onProductsLoaded(BillingResult result, List<SkuDetails> skuDetailsList) {
        // A non-zero response code is passed to the listener unchanged, with no purchases.
        if (result.getResponseCode() == 0) {
            SkuDetails details = null;
            // The first entry whose sku matches exactly is used.
            for (SkuDetails candidate : skuDetailsList) {
                if (candidate.getSku().equals(sku)) {
                    details = candidate;
                    break;
                }
            }
            // With no match, the error result goes to both deliverResult and the listener, and no
            // purchase flow starts.
            if (details == null) {
                if (billingManager.debug) {
                    CommonUtils.postNotification(billingManager.context,
                            "IAB: start purchase flow for [" + sku + "] error as no sku details");
                }
                result = BillingManager.createResult(billingManager, 4,
                        "no sku details for " + sku);
                billingManager.deliverResult(result);
                billingManager.listener.onPurchasesUpdated(result, null);
                return;
            }
            // Details and product type are cached under the sku before the flow starts.
            billingManager.skuDetailsMap.put(sku, details);
            billingManager.purchaseTypes.put(sku, details.getType());
            billingManager.startPurchaseFlow(activity, sku, details, origin, extra);
        } else {
            billingManager.listener.onPurchasesUpdated(result,null);
        }
    }
}
