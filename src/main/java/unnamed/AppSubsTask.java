/*
 * A Callable that asks the host's billing service to change a subscription from the single name in
 * pkg to sku. It passes API version 5, the caller's package name and the "subs" type.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.Callable;

public final class AppSubsTask extends Object implements Callable {

    public final BillingClient host;
    public final PackageInfoHolder pkg;
    public final String sku;

    public AppSubsTask(BillingClient host, PackageInfoHolder pkg, String sku) {
        super();
        this.host = host;
        this.pkg = pkg;
        this.sku = sku;
    }

    @Override
    public final Object call() {
        BillingClient client = this.host;
        // The old-SKU list always holds exactly one entry, pkg.name.
        return client.service.requestSkuChange(5, client.context.getPackageName(),
                Arrays.asList(new String[]{this.pkg.name}), this.sku, "subs", null);
    }
}
