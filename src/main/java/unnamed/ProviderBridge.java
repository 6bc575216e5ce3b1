/*
 * Abstract contract for a billing and ad provider: launch a load, query a product, report
 * readiness, request purchases, receive errors, deliver purchases with expiry details, and look up
 * sessions by id.
 */
package unnamed;

import android.app.Activity;

public abstract class ProviderBridge {
    public abstract AdLoadResult launch(Activity activity, RequestConfig config);
    public abstract AdLoadResult queryItem(String productId);
    public abstract boolean isReady();
    public abstract void requestPurchase(BillingRequest request, MessageCallback callback);
    public abstract void onError(BillingError error);
    public abstract void deliver(DeliveryInfo info, ExpirationInfo expiry);
    public abstract SessionStore.LookupTarget findSession(String sessionId);
}
