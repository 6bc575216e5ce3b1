/*
 * Once purchases arrive, it ignores the new response and purchase list and passes the response
 * captured at construction to the source's init callback.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

public class PurchaseResultForwarder implements BillingManager.PurchasesCallback {
    public final PurchaseUpdateListener source;
    public final FilterSpec response;

    public PurchaseResultForwarder(PurchaseUpdateListener source, FilterSpec response) {
        this.source = source;
        this.response = response;
    }

    @Override
    public void onPurchases(@NonNull FilterSpec newResponse, @Nullable List<LicenseEntry> purchases) {
        source.initCallback.onInitResult(response);
    }
}
