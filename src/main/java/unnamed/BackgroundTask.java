package unnamed;

import android.os.Process;

/**
 * Work that runs on a pool thread at the given thread priority, like an AsyncTask: onPreExecute,
 * onProgressUpdate, onPostExecute and onCancelled come on the main thread. asyncTask is the
 * executor-backed task that runs it; tasks started with execute run one after another.
 */
public abstract class BackgroundTask {
    public final int threadPriority;
    public final Runner asyncTask;

    public BackgroundTask(int threadPriority) {
        this.threadPriority = threadPriority;
        this.asyncTask = new Runner(this);
    }

    public abstract Object doInBackground(Object[] params);

    public void onPreExecute() {
    }

    public void onProgressUpdate(Object[] values) {
    }

    public void onPostExecute(Object result) {
    }

    public void onCancelled() {
    }

    public final void execute(Object... params) {
        asyncTask.executeOnSerialExecutor(params);
    }

    public final void publishProgress(Object... values) {
        asyncTask.publishUpdate(values);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return asyncTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return asyncTask.isCancelled();
    }

    public final AsyncTaskBase2.Status getStatus() {
        return asyncTask.getStatus();
    }

    public final Object runInBackground(Object[] params) {
        Process.setThreadPriority(threadPriority);
        return doInBackground(params);
    }

    public final void handlePreExecute() {
        onPreExecute();
    }

    public final void handleProgress(Object[] values) {
        onProgressUpdate(values);
    }

    public final void handlePostExecute(Object result) {
        onPostExecute(result);
    }

    public final void handleCancelled() {
        onCancelled();
    }

    /** The executor-backed task of one BackgroundTask; its callbacks go to owner. */
    public static final class Runner extends ExecutorTask<Object, Object, Object> {
        public final BackgroundTask owner;

        public Runner(BackgroundTask owner) {
            this.owner = owner;
        }

        public Object doInBackground(Object... params) {
            return owner.runInBackground(params);
        }

        public void onPreExecute() {
            owner.handlePreExecute();
        }

        public void onProgressUpdate(Object... values) {
            owner.handleProgress(values);
        }

        public void onPostExecute(Object result) {
            owner.handlePostExecute(result);
        }

        public void onCancelled() {
            owner.handleCancelled();
        }
    }
}
