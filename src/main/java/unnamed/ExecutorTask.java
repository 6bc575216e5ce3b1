/*
 * Runs background work through one inner AsyncTask, on the shared thread pool, the platform serial
 * executor or a custom serial executor. The inner task forwards lifecycle callbacks to this
 * object's methods, while cancel, status and progress calls are passed down to it. Each instance
 * owns one inner task, so it can be started only once, as with AsyncTask.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public abstract class ExecutorTask<Params, Progress, Result> extends AsyncTaskBase2<Params, Progress, Result> {
    public final static Executor serialExecutor = new SerialExecutor();

    public TaskImpl task = new TaskImpl();

    @Override
    public void executeOnThreadPool(Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void executeSerialized(Params... params) {
        task.executeOnExecutor(serialExecutor, params);
    }

    @Override
    public void executeOnSerialExecutor(Params... params) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    @Override
    public void publishUpdate(Progress... values) {
        task.publishUpdate(values);
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }

    @Override
    public Status getStatus() {
        // Any platform status other than pending or running maps to finished.
        switch (task.getStatus()) {
            case PENDING:
                return AsyncTaskBase2.Status.PENDING;
            case RUNNING:
                return AsyncTaskBase2.Status.RUNNING;
            default:
                return AsyncTaskBase2.Status.FINISHED;
        }
    }



    /**
     * Executes tasks one at a time on the default thread pool executor
     */
    public static class SerialExecutor implements Executor {

        public final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

        public Runnable active;

        /**
         * Queues a wrapper whose finally block starts the next queued runnable, so the chain
         * continues even if the command throws.
         */
        @Override
        public synchronized void execute(final Runnable command) {
            tasks.addLast(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });

            // Starts a run only when idle; otherwise the running wrapper picks this one up when it
            // ends.
            if (active == null) {
                scheduleNext();
            }
        }

        public synchronized void scheduleNext() {
            // pollLast takes the most recently queued runnable, and active becomes null once the
            // queue is empty.
            if ((active = tasks.pollLast()) != null) {
                try {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
                } catch (OutOfMemoryError e) {
                    // An out-of-memory error on submit is passed to logError and not rethrown.
                    AppContext.logError(e, e.toString(), true);
                }
            }
        }
    }

    /**
     * Non-static, so each callback can reach the enclosing ExecutorTask.
     */
    public class TaskImpl extends AsyncTask<Params, Progress, Result> {

        // Callbacks are delivered to the enclosing task.
        @Override
        public Result doInBackground(Params... params) {
            return ExecutorTask.this.doInBackground(params);
        }

        @Override
        public void onCancelled() {
            ExecutorTask.this.onCancelled();
        }

        @Override
        public void onPostExecute(Result result) {
            ExecutorTask.this.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            ExecutorTask.this.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Progress... values) {
            ExecutorTask.this.onProgressUpdate(values);
        }

        /**
         * Exposes the protected publishProgress so the outer publishUpdate can call it.
         */
        public void publishUpdate(Progress ...values) {
            super.publishProgress(values);
        }
    }

}
