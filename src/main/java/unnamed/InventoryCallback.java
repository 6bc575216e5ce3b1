/*
 * Finishes a successful purchase update once purchases have been queried again. It ignores the
 * query's own result and list, hands the helper's running purchase listener the update's saved
 * result and entries, then clears the listener so it fires once.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

public class InventoryCallback implements BillingManager.PurchasesCallback {
    public final PurchaseUpdateListener parent;
    public final FilterSpec result;
    public final List entries;

    public InventoryCallback(PurchaseUpdateListener listener, FilterSpec filterSpec, List list) {
        parent = listener;
        result = filterSpec;
        entries = list;
    }

    @Override
    public void onPurchases(FilterSpec filterSpec, List<LicenseEntry> list) {
        if (parent.helper.purchaseListener != null) {
            parent.helper.purchaseListener.onResult(result, entries);
            parent.helper.purchaseListener = null;
        }
    }
}
