/*
 * Failure record for a continuation that was cancelled. _resumed is an int flag changed atomically
 * through RESUMED_UPDATER.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class cry extends HandledFailure {
    /**
     * AtomicIntegerFieldUpdater requires _resumed to be a volatile int field, which it is.
     */
    public static final AtomicIntegerFieldUpdater RESUMED_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(cry.class, "_resumed");

    public volatile int _resumed = 0;

    public cry(final ResultCallback<?> continuation, Throwable cause, boolean handled) {
        // A null cause is replaced by a CancellationException whose message names the
        // continuation.
        super(cause == null ? new CancellationException("Continuation " + continuation + " was cancelled normally") : cause, handled);
    }
}
