/*
 * Packages one call on an ifh client as a Callable, with the user id, method name, argument and
 * extras fixed at construction, to be run later.
 */
package unnamed;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class ServiceCallTask implements Callable<Object> {
    public final ifh client;
    public final int userId;
    public final String methodName;
    public final String argument;
    public final Bundle extras;

    public ServiceCallTask(ifh billingClient, int userId, String methodName, String argument, Bundle extras) {
        this.client = billingClient;
        this.userId = userId;
        this.methodName = methodName;
        this.argument = argument;
        this.extras = extras;
    }

    @Override
    public final Object call() {
        ifh billingClient = this.client;
        // Passes null in the fifth position and takes the package name from getPackageName() on
        // the client's 鰹 field.
        return billingClient.轤.齃(this.userId, billingClient.鰹.getPackageName(), this.methodName, this.argument, null, this.extras);
    }
}
