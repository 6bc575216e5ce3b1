/*
 * Async task whose execution, cancellation, progress publishing and status queries are forwarded
 * to a separate ExecutorTask held in delegate. The delegate's lifecycle hooks call back into this
 * outer object, so subclasses implement doInBackground and the other hooks here while the delegate
 * runs them on its executors. The delegate field is public and mutable, so replacing it redirects
 * every forwarded call.
 */
package unnamed;

public abstract class DelegatingTask<Params, Progress, Result> extends AsyncTaskBase2<Params, Progress, Result> {
    public AsyncTaskBase2<Params, Progress, Result> delegate;

    public DelegatingTask() {
        super();
        this.delegate = new TaskDelegate();
    }

    @Override
    public void executeOnThreadPool(Params... params) {
        this.delegate.executeOnThreadPool(params);
    }

    @Override
    public void executeSerialized(Params... params) {
        this.delegate.executeSerialized(params);
    }

    @Override
    public void executeOnSerialExecutor(Params... params) {
        this.delegate.executeOnSerialExecutor(params);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public void publishUpdate(Progress... progress) {
        this.delegate.publishUpdate(progress);
    }

    @Override
    public boolean isCancelled() {
        return this.delegate.isCancelled();
    }

    @Override
    public AsyncTaskBase2.Status getStatus() {
        return this.delegate.getStatus();
    }

    /**
     * Inner, non-static executor task bound to its enclosing DelegatingTask; each hook only calls
     * the same-named hook on that outer instance and passes its arguments through.
     */
    public class TaskDelegate extends ExecutorTask<Params, Progress, Result> {
        @Override
        public void onPreExecute() {
            DelegatingTask.this.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Progress... progress) {
            DelegatingTask.this.onProgressUpdate(progress);
        }

        @Override
        public void onCancelled() {
            DelegatingTask.this.onCancelled();
        }

        @Override
        public Result doInBackground(Params... params) {
            return DelegatingTask.this.doInBackground(params);
        }

        @Override
        public void onPostExecute(Result result) {
            DelegatingTask.this.onPostExecute(result);
        }
    }
}
