/*
 * Returns the usage notification that AutoEmailHelper builds for the app instance.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ResultCallable implements Callable {
    @Override
    public final Object call() {
        return AutoEmailHelper.buildUsageNotification(AppContext2.getInstance());
    }
}
