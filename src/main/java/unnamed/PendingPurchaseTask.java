/*
 * When run, builds a result from the application instance, code 6, a fixed message and the
 * manager's debugEnabled flag, and passes it to the purchase listener with a null second argument.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

/**
 * Reports an error because a previous purchase flow has not finished yet.
 */
public class PendingPurchaseTask extends TaskExecutor.NoErrorListener {
    public final BillingHelper request;
    public final BillingManager.BasePurchaseListener listener;

    public PendingPurchaseTask(BillingHelper request,
                        BillingManager.BasePurchaseListener purchaseFinishedListener) {
        super();
        this.request = request;
        listener = purchaseFinishedListener;
    }

    @Override
    public void run() {
        listener.onResult(CommonUtils.buildResult(AppContext.getInstance(),
                6,
                "last start purchase flow is not finished",
                request.manager.debugEnabled), null);
    }
}
