/*
 * Runs the held task by sending AdSettings.defaultSlot through it as a MessageTask.Callback.
 */
package unnamed;

public final class CallbackRunnable2 implements Runnable {
    public final MessageCallback task;

    public CallbackRunnable2(final MessageCallback task) {
        super();

        this.task = task;
    }

    @Override
    public final void run() {
        ((MessageTask.Callback) task).send(AdSettings.defaultSlot);
    }
}
