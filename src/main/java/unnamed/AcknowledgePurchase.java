/*
 * Runs as the callback for billing setup. On success it asks the BillingClient to acknowledge the
 * purchase token, and on failure, or when there is no client, it stops there. Either way the token
 * is removed from the manager's acknowledging set.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

/**
 * Once the client is ready, acknowledges a new purchase so that the store keeps it; the token then
 * leaves the set of acknowledgements in progress.
 */
public final class AcknowledgePurchase implements BillingManager.ResultCallback {
    public final BillingManager manager;
    public final String token;
    public final String payload;
    public final LicenseEntry entry;

    public AcknowledgePurchase(BillingManager manager, String token, String payload, LicenseEntry entry) {
        this.manager = manager;
        this.token = token;
        this.payload = payload;
        this.entry = entry;
    }

    @Override
    public void onResult(FilterSpec result) {
        // A nonzero response code means setup failed, and the token is still removed so it does
        // not stay marked as in progress.
        if (result.responseCode != 0 || manager.billing == null) {
            manager.acknowledging.remove(token);
            return;
        }
        manager.billing.acknowledgePurchase(token, new BillingClient.AcknowledgeResponseListener() {
            @Override
            public void onResult(FilterSpec ackResult) {
                // The acknowledge result is kept as the manager's last error. When debugEnabled is
                // on, a notification also shows the response code name and the licence entry.
                manager.acknowledging.remove(token);
                manager.setLastError(ackResult);
                if (manager.debugEnabled) {
                    CommonUtils.postNotification(manager.appContext, "IAB: acknowledge finished, response code: "
                            + CommonUtils.getResponseCodeName(ackResult.responseCode) + ", " + entry);
                }
            }
        });
    }
}
