/*
 * Fetches purchase history for a list of SKUs one at a time, collecting the records into one
 * shared purchases list. Each successful result appends its records. If pendingSkus is empty, it
 * reports everything collected with the manager's OK result. Otherwise it removes the next SKU and
 * queues a query for it through runWhenReady, with a new listener that shares the same lists. The
 * caller's lists are changed in place.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

public class SkuChainListener implements BillingManager.HistoryCallback {
    public final BillingManager manager;
    public final List purchases;
    public final List pendingSkus;
    public final BillingManager.HistoryCallback callback;

    public SkuChainListener(BillingManager manager, List purchases, List skus, BillingManager.HistoryCallback callback) {
        super();
        this.manager = manager;
        this.purchases = purchases;
        this.pendingSkus = skus;
        this.callback = callback;
    }

    @Override
    public void onResult(FilterSpec result, List<PurchaseHistoryRecord> list) {
        // Only code 0 continues the chain. Any other code reports that result with a null list and
        // drops the records gathered so far.
        if (result.responseCode == 0) {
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
            BillingManager.HistoryCallback next = this.callback;
            if (billingManager == null) {
                throw new NullPointerException();
            }
            // For example, with pendingSkus [a, b], this call queries a and leaves [b]. The next
            // result queries b and leaves [], and the result after that reports all collected
            // records.
            String sku = (String) skus.remove(0);
            SkuChainListener listener = new SkuChainListener(billingManager, collected, skus, next);
            billingManager.runWhenReady(new PurchaseHistoryQuery(billingManager, sku, listener));
            return;
        }
        this.callback.onResult(result, null);
    }
}
