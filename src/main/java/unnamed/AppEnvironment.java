/*
 * Holds an Android Context and a BillingReceiver that the constructor builds from this object, the
 * given ContextHolder and null.
 */
package unnamed;

import android.content.Context;

public final class AppEnvironment {
    public final Context context;
    public final BillingReceiver helper;

    public AppEnvironment(Context context, ContextHolder contextHolder) {
        this.context = context;
        this.helper = new BillingReceiver(this, contextHolder, null);
    }
}
