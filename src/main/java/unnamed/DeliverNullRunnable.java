/*
 * Runnable that completes a ResultTarget by handing null to its callback.
 */
package unnamed;

public final class DeliverNullRunnable implements Runnable {
    public final ResultTarget target;

    public DeliverNullRunnable(ResultTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        // The result is always null, whatever the target was waiting for.
        this.target.callback.onResult((Object) null);
    }

}
