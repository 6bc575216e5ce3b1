package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

/**
 * The pending callback fires at most once per update: after a fresh query on success, or at once
 * with a null list on failure.
 */
public class PurchaseUpdateListener implements BillingManager.PurchaseListener {
    public final BillingHelper helper;
    public final BillingHelper.InitCallback initCallback;

    public PurchaseUpdateListener(BillingHelper helper, BillingHelper.InitCallback callback) {
        this.helper = helper;
        initCallback = callback;
    }

    @Override
    public void onPurchasesUpdated(final FilterSpec result, final List<LicenseEntry> purchases) {
        if (result.responseCode == 0) {
            helper.queryPurchases(new InventoryCallback(this, result, purchases));
        } else {
            // Clearing pendingCallback after the call keeps a later update from invoking it again.
            if (helper.pendingCallback != null) {
                helper.pendingCallback.onResult(result, null);
                helper.pendingCallback = null;
            }
        }
    }
}
