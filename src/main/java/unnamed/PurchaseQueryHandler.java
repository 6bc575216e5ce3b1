/*
 * Handles a billing result by querying purchases and handing them to a listener. A non-zero
 * response code is forwarded at once with no purchase list. Otherwise queryPurchases runs and an
 * optional debug notification reports the code and order count. The list is passed on only when
 * the query result is OK.
 */
package unnamed;

import android.util.Pair;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

public class PurchaseQueryHandler implements BillingManager.ResultCallback {
    public final BillingManager billingManager;
    public final BillingManager.PurchasesCallback listener;

    public PurchaseQueryHandler(BillingManager billingManager, BillingManager.PurchasesCallback listener) {
        this.billingManager = billingManager;
        this.listener = listener;
    }

    @Override
    public void onResult(FilterSpec billingResult) {
        boolean success = billingResult.responseCode == 0;
        if (!success) {
            listener.onPurchases(billingResult, null);
            return;
        }
        try {
            Pair result = billingManager.queryPurchases();
            FilterSpec originalResult = (FilterSpec) result.first;
            List purchases = (List) result.second;
            if (billingManager.debugEnabled) {
                // A null list is reported as "0" orders.
                String count = purchases == null ? "0" : String.valueOf(purchases.size());
                CommonUtils.postNotification(billingManager.appContext,
                    String.format("IAB: query orders finished, response code: %s, %s orders",
                        CommonUtils.getPayloadDigest(originalResult),
                        count));
            }
            if (CommonUtils.isResponseOk(originalResult)) {
                listener.onPurchases(originalResult, purchases);
            } else {
                // A failed query still delivers its own result, but never a list.
                listener.onPurchases(originalResult, null);
            }
        } catch (Throwable t) {
            // Any throwable becomes an error result, which is stored as the last error and sent to
            // the listener with a null list before the throwable is logged.
            FilterSpec errorResult = billingManager.errorFrom(t);
            billingManager.setLastError(errorResult);
            listener.onPurchases(errorResult, null);
            billingManager.logThrowable(t);
        }
    }
}
