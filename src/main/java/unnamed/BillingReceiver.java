/*
 * Broadcast receiver that turns each incoming intent into a billing response and a purchase list,
 * both parsed by BillingUtils from the intent and its extras. It passes them to the manager it was
 * built with. The callback holder and the registered flag are kept as public fields for other code
 * to read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.playbilling.BillingManager;

import java.util.List;

public final class BillingReceiver extends BroadcastReceiver {
    public boolean registered;
    public final ContextHolder manager;
    public final AppEnvironment callbackHolder;

    public BillingReceiver(AppEnvironment callbackHolder, ContextHolder manager, BroadcastArgs args) {
        super();
        this.callbackHolder = callbackHolder;
        this.manager = manager;
    }

    // Hands the billing result and purchases carried by the intent to the billing manager.
    @Override
    public final void onReceive(Context context, Intent intent) {
        final FilterSpec res = BillingUtils.parseResponse(intent, "BillingBroadcastManager");
        final List<Purchase> purchases = BillingUtils.parsePurchases(intent.getExtras());
        // The holder given to the constructor must be a BillingManager; any other type makes this
        // cast throw ClassCastException on the first broadcast.
        final BillingManager btm = (BillingManager) manager;
        btm.onResult(res, purchases);
    }
}
