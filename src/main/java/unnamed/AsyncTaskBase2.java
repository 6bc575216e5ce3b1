package unnamed;

/**
 * The app's task abstraction over AsyncTask: the callbacks a task overrides and the calls that run,
 * cancel and query it. ExecutorTask runs it on a platform AsyncTask; DelegatingTask forwards to one.
 */
public abstract class AsyncTaskBase2<Params, Progress, Result> {
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    /** Runs the task on the shared thread pool. */
    @SuppressWarnings("unchecked")
    public void execute(Params... params) {
        executeOnThreadPool(params);
    }

    public abstract void executeOnThreadPool(Params... params);

    public abstract void executeSerialized(Params... params);

    public abstract void executeOnSerialExecutor(Params... params);

    public abstract boolean cancel(boolean mayInterruptIfRunning);

    @SuppressWarnings("unchecked")
    public abstract void publishUpdate(Progress... progress);

    public abstract boolean isCancelled();

    public abstract Status getStatus();

    public void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    public void onProgressUpdate(Progress... progress) {
    }

    public void onCancelled() {
    }

    @SuppressWarnings("unchecked")
    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }
}
