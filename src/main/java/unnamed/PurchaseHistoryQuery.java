/*
 * Runs as the callback after billing setup; on success it starts an asynchronous purchase-history
 * query for productType on the manager's client and hands the outcome to resultListener. It sets
 * billingManager.busy while the query runs, and each reply's response is recorded with
 * setLastError. On a successful reply a null record list becomes an empty one, so the listener
 * sees null only on failure. A throw while starting the query is turned into a response by
 * errorFrom, reported to the listener and logged.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryQuery implements BillingManager.ResultCallback {
    @NonNull public final String productType;
    @NonNull public final BillingManager.HistoryCallback resultListener;
    @NonNull public final BillingManager billingManager;
    
    public PurchaseHistoryQuery(@NonNull BillingManager billingManager,
                                @NonNull String productType,
                                @NonNull BillingManager.HistoryCallback resultListener) {
        this.billingManager = billingManager;
        this.productType = productType;
        this.resultListener = resultListener;
    }

    @Override
    public void onResult(@NonNull final FilterSpec response) {
        // Code 0 means setup succeeded. Any other setup result goes straight to the listener with
        // a null list.
        if ((response.responseCode == 0)) {
            final BillingClient client = billingManager.billing;
            if (null == client) {
                // With no client, this returns without calling resultListener.
                return;
            }
            if (billingManager.debugEnabled) {
                // With debugEnabled set, a notification marks the start of the query.
                final String ctx = StringUtils2.builderOf("IAB: start to query [").append(productType).append("] purchase history").toString();
                CommonUtils.postNotification(billingManager.appContext, ctx);
            }
            
            // busy is set before the call and stays true until the reply listener or the catch
            // block clears it.
            billingManager.busy = true;
            try {
                BillingClient.PurchaseHistoryResponseListener listener = new BillingClient.PurchaseHistoryResponseListener() {
                    @Override
                    public void onResult(@NonNull final FilterSpec response, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                        billingManager.busy = false;
                        billingManager.setLastError(response);
                        if (billingManager.debugEnabled) {
                            final String desc = CommonUtils.getResponseCodeName(response.responseCode);
                            // The count shown in the debug notification treats a null list as 0
                            // histories.
                            final int histories = purchaseHistoryRecords == null ? 0 : purchaseHistoryRecords.size();
                            final String ctx = StringUtils2.builderOf("IAB: query [").append(productType).append("] purchase history finished, response code: ")
                                .append(desc).append(", ").append(histories).append(" histories").toString();
                            CommonUtils.postNotification(billingManager.appContext, ctx);
                        }
                        // A non-zero reply code gives the listener a null list, whatever records
                        // came back.
                        if (response.responseCode == 0) {
                            List<PurchaseHistoryRecord> res = purchaseHistoryRecords;
                            if (null == res) {
                                res = new ArrayList<>();
                            }
                            resultListener.onResult(response, res);
                        } else {
                            resultListener.onResult(response, null);
                        }
                    }
                };
                // The client answers through the listener, also when it is not ready, so busy is
                // cleared and the result kept as for any reply.
                client.queryPurchaseHistoryAsync(productType, listener);
            } catch (final Throwable e) {
                // The catch block clears busy and records the error itself, then reports a null
                // list as on any other failure.
                billingManager.busy = false;
                final FilterSpec filterSpec = billingManager.errorFrom(e);
                billingManager.setLastError(filterSpec);
                resultListener.onResult(filterSpec, null);
                // Logging comes after the listener has been told.
                billingManager.logThrowable(e);
            }
        } else {
            resultListener.onResult(response, null);
        }
    }
}
