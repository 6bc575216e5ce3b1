/*
 * When run, cancels the future with interruption if it is still pending, logs a warning and runs
 * the optional timeout callback. It does nothing if the future has already finished or been
 * cancelled.
 */
package unnamed;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable {
    public final Future future;
    public final Runnable onTimeout;

    public TimeoutTask(Future future, Runnable onTimeout) {
        this.future = future;
        this.onTimeout = onTimeout;
    }

    @Override
    public final void run() {
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
            BillingUtils.logWarning("BillingClient", "Async task is taking too long, cancel it!");
            Runnable runnable = onTimeout;
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
