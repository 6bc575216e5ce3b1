package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zza;

import java.util.concurrent.Callable;

/**
 * Calls the billing service with request code 7 for this app's package and the given type,
 * passing a bundle with "vr" set to true.
 */
public final class PackageBillingCall implements Callable {
    public final BillingConnection helper;
    public final String type;

    public PackageBillingCall(BillingConnection helper, String str) {
        this.helper = helper;
        this.type = str;
    }

    @Override
    public final Object call() {
        zza service;
        // Read when call() runs, not at construction. A null service makes call() throw
        // NullPointerException.
        service = this.helper.service;
        String packageName = this.helper.context.getPackageName();
        Bundle extras = new Bundle();
        extras.putBoolean("vr", true);
        return service.軉(7, packageName, this.type, extras);
    }
}
