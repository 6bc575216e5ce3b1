package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

/**
 * Once the client is ready, consumes one purchase; the token then leaves the set of consumes in
 * progress and the callback gets the result with the purchase.
 */
public final class ConsumeRequest implements BillingManager.ResultCallback {
    public final BillingManager manager;
    public final String token;
    public final BillingManager.ConsumeCallback callback;
    public final LicenseEntry purchase;

    public ConsumeRequest(BillingManager manager, String token, BillingManager.ConsumeCallback callback, LicenseEntry purchase) {
        this.manager = manager;
        this.token = token;
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public void onResult(FilterSpec result) {
        if (result.responseCode != 0 || manager.billing == null) {
            manager.consumingTokens.remove(token);
            callback.onConsumed(result, purchase);
            return;
        }
        manager.billing.consumeAsync(token, new BillingClient.ConsumeResponseListener() {
            @Override
            public void onResult(FilterSpec consumeResult, String purchaseToken) {
                manager.consumingTokens.remove(token);
                manager.setLastError(consumeResult);
                callback.onConsumed(consumeResult, purchase);
            }
        });
    }
}
