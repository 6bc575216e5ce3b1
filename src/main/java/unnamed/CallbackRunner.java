/*
 * Runnable that, under the holder's lock, hands the stored FilterSpec to the holder's current
 * listener cast to ConnectionResultHandler, and does nothing when the listener is null.
 */
package unnamed;

public final class CallbackRunner implements Runnable {
    public final CallbackHost.Holder holder;
    public final FilterSpec callback;

    public CallbackRunner(CallbackHost.Holder holder, FilterSpec callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public final void run() {
        synchronized (holder.lock) {
            if (holder.listener != null) {
                BillingError listener = holder.listener;
                ((ConnectionResultHandler) listener).onConnectionResult(callback);
            }

        }
    }

}
