package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

/**
 * Queries pendingSkus one at a time and appends each result's records to purchases. The combined
 * list is reported once no SKUs remain.
 */
public class SkuChainListener implements BillingManager.SkuDetailsCallback {
    public final BillingManager manager;
    public final List purchases;
    public final List pendingSkus;
    public final BillingManager.SkuDetailsCallback callback;

    public SkuChainListener(BillingManager manager, List purchases, List skus, BillingManager.SkuDetailsCallback callback) {
        super();
        this.manager = manager;
        this.purchases = purchases;
        this.pendingSkus = skus;
        this.callback = callback;
    }

    @Override
    public void onResult(FilterSpec result, List<PurchaseHistoryRecord> list) {
        // Only kind 0 continues the chain. Any other kind reports that result with a null list and
        // drops the records gathered so far.
        if (result.kind == 0) {
            if (list != null) {
                this.purchases.addAll(list);
            }
            if (this.pendingSkus.size() == 0) {
                this.callback.onResult(this.manager.okResult(), this.purchases);
                return;
            }
            BillingManager billingManager = this.manager;
            List skus = this.pendingSkus;
            List collected = this.purchases;
            BillingManager.SkuDetailsCallback next = this.callback;
            if (billingManager == null) {
                throw new NullPointerException();
            }
            // Removes the head from the shared list, which the caller also holds. Each step sees
            // one fewer SKU, so the chain ends once the list is empty.
            String sku = (String) skus.remove(0);
            SkuChainListener listener = new SkuChainListener(billingManager, collected, skus, next);
            billingManager.runRequest(new PurchaseHistoryQuery(billingManager, sku, listener));
            return;
        }
        this.callback.onResult(result, null);
    }
}
