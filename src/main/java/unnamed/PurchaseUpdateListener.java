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

    /**
     * After the client's setup the purchases are queried, cached and decide the licence; without
     * billing the stored orders decide it. The init callback is told the setup's result either way.
     */
    @Override
    public void onSetupFinished(final FilterSpec result) {
        if (result.responseCode == 0) {
            helper.queryPurchases(new BillingManager.PurchasesCallback() {
                @Override
                public void onPurchases(FilterSpec queryResult, List<LicenseEntry> purchases) {
                    LicenseActivity.refreshLicenseState(helper.context, purchases);
                    if (initCallback != null) {
                        initCallback.onInitResult(result);
                    }
                }
            });
        } else {
            LicenseActivity.refreshLicenseState(helper.context, null);
            if (initCallback != null) {
                initCallback.onInitResult(result);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(final FilterSpec result, final List<LicenseEntry> purchases) {
        if (result.responseCode == 0) {
            helper.queryPurchases(new InventoryCallback(this, result, purchases));
        } else {
            // Clearing purchaseListener after the call keeps a later update from invoking it again.
            if (helper.purchaseListener != null) {
                helper.purchaseListener.onResult(result, null);
                helper.purchaseListener = null;
            }
        }
    }
}
