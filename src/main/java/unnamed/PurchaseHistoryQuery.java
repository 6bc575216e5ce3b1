package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a purchase-history query once billing setup reports back, and passes the outcome to
 * resultListener.
 */
public class PurchaseHistoryQuery implements BillingManager.ResultCallback {
    @NonNull public final String productType;
    @NonNull public final BillingManager.SkuDetailsCallback resultListener;
    @NonNull public final BillingManager billingManager;
    
    public PurchaseHistoryQuery(@NonNull BillingManager billingManager,
                                @NonNull String productType,
                                @NonNull BillingManager.SkuDetailsCallback resultListener) {
        this.billingManager = billingManager;
        this.productType = productType;
        this.resultListener = resultListener;
    }

    @Override
    public void onSetupFinished(@NonNull final FilterSpec response) {
        // Kind 0 means setup succeeded. Any other setup result goes straight to the listener with
        // a null list.
        if ((response.kind == 0)) {
            final ProviderBridge bridge = billingManager.bridge;
            if (null == bridge) {
                // With no bridge, this returns without calling resultListener.
                return;
            }
            if (billingManager.debugEnabled) {
                final String ctx = StringUtils2.builderOf("IAB: start to query [").append(productType).append("] purchase history").toString();
                CommonUtils.postNotification(billingManager.context, ctx);
            }
            
            // busy stays set until the history callback or the catch block below clears it.
            billingManager.busy = true;
            try {
                PurchaseHistoryListener listener = new PurchaseHistoryListener() {
                    @Override
                    public void onHistoryResult(@NonNull final FilterSpec response, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                        billingManager.busy = false;
                        billingManager.notifyResult(response);
                        if (billingManager.debugEnabled) {
                            final String desc = CommonUtils.getResponseCodeName(response.kind);
                            final int histories = purchaseHistoryRecords == null ? 0 : purchaseHistoryRecords.size();
                            final String ctx = StringUtils2.builderOf("IAB: query [").append(productType).append("] purchase history finished, response code: ")
                                .append(desc).append(", ").append(histories).append(" histories").toString();
                            CommonUtils.postNotification(billingManager.context, ctx);
                        }
                        // On success a null record list becomes an empty list, so the listener
                        // receives null only on failure.
                        if (response.kind == 0) {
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
                // Query asynchronously with a 30-second timeout.
                final ProviderBridgeImpl client = (ProviderBridgeImpl) bridge;
                // A client that is not ready, or a task that fails to start, is reported through
                // the same listener, so busy is cleared and notifyResult runs as it would for a
                // real reply.
                if (!client.isReady()) {
                    listener.onHistoryResult(StandardResults.NOT_READY, null);
                } else if (client.executeAsync(new PurchaseHistoryTask(client, productType, listener), 30000L, new PurchaseHistoryTimeout(listener)) == null) {
                    listener.onHistoryResult(client.getStateResult(), null);
                }
            } catch (final Throwable e) {
                billingManager.busy = false;
                final FilterSpec filterSpec = billingManager.resultFromError(e);
                billingManager.notifyResult(filterSpec);
                resultListener.onResult(filterSpec, null);
                billingManager.logThrowable(e);
            }
        } else {
            resultListener.onResult(response, null);
        }
    }
}
