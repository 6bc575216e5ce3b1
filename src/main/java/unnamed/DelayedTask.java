/*
 * Base for runnables that carry a millisecond delay and a Scheduler, both left mutable, while
 * subclasses supply run().
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class DelayedTask implements Runnable {

    public Scheduler dispatcher;
    public long delayMillis;

    public DelayedTask(long delayMillis, @NonNull Scheduler dispatcher) {
        this.delayMillis = delayMillis;
        this.dispatcher = dispatcher;
    }

    public DelayedTask() {
        this(0L, NoOpDispatcher.instance);
    }
}
