/*
 * Runs a Callable and passes its outcome to a ResultHandler: the returned value to onSuccess, a
 * CancellationException to onCancelled, and any other Exception to onError.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public final class CallbackTask implements Runnable {

    public final TaskPlaceholder placeholder = null;
    public final ResultHandler listener;
    public final Callable task;

    public CallbackTask(ResultHandler listener, Callable task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // Throwables that are not Exceptions are not caught and propagate out of run.
            listener.onSuccess(task.call());
        }
        catch (CancellationException e) {
            listener.onCancelled();
        }
        catch (Exception e) {
            listener.onError(e);
        }
    }

}
