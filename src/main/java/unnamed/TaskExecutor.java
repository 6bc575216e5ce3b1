/*
 * Runs TaskCallback work on an executor and reports its outcome through the callback's hooks.
 * executeOn submits run() to the given executor and chains a continuation on
 * ThreadPool.continuationExecutor. That continuation inspects the finished task and calls
 * onCancelled and/or onError, or else onSuccess, followed by onFinally. executeAfterDelay puts a
 * ThreadPool delay in front of the same chain, and execute chooses between the default executor
 * and a direct call based on the current thread. TaskListenerAdapter and NoErrorListener supply
 * empty hooks so callers override only what they need.
 */
package unnamed;


import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TaskExecutor {
    public static void executeOnDefault(TaskCallback callback) {
        executeOn(callback, ThreadPool.defaultExecutor);
    }

    /**
     * Off the main thread the callback runs synchronously on the caller's thread and only run() is
     * invoked, so no onSuccess, onError or onFinally follows on that path.
     */
    public static void execute(TaskCallback callback) {
        if (ProcessHelper.isCurrentMainThread()) {
            executeOn(callback, ThreadPool.defaultExecutor);
        } else {
            callback.run();
        }
    }

    public static void executeOn(final TaskCallback callback, final Executor executor) {
        try {
            ThreadPool.submit(new Callable<Object>() {
                @Override
                public Object call() {
                    callback.run();
                    return null;
                }
            }, executor).then(new Continuation<Object, Boolean>() {
                @Override
                public Boolean then(ThreadPool task) {
                    boolean cancelled = task.isCancelled();
                    boolean hasError = task.hasError();
                    // Cancellation and error are checked independently, so a task that is both
                    // cancelled and failed gets both hooks before onFinally; the returned Boolean
                    // is true only on the success path.
                    if (cancelled || hasError) {
                        if (cancelled) {
                            callback.onCancelled();
                        }
                        if (hasError) {
                            callback.onError(task, task.getError());
                        }
                        callback.onFinally();
                        return false;
                    }
                    callback.onSuccess();
                    callback.onFinally();
                    return true;
                }
            }, ThreadPool.continuationExecutor, null);
        } catch (OutOfMemoryError e) {
            AppContext.logError(e, "no memory to create a thread", true);
        }
    }

    public static void executeAfterDelay(final TaskCallback callback, final Executor executor, long millis) {
        try {
            ThreadPool.delay(millis).then(new Continuation<Void, Object>() {
                @Override
                public Object then(ThreadPool task) {
                    // run() is only called if the delay finished without being cancelled.
                    if (!task.isCancelled()) {
                        callback.run();
                        return null;
                    }
                    return null;
                }
            }, executor, null).then(new Continuation<Object, Boolean>() {
                @Override
                public Boolean then(ThreadPool task) {
                    boolean cancelled = task.isCancelled();
                    boolean hasError = task.hasError();
                    if (cancelled || hasError) {
                        if (cancelled) {
                            callback.onCancelled();
                        }
                        if (hasError) {
                            callback.onError(task, task.getError());
                        }
                        callback.onFinally();
                        return false;
                    }
                    callback.onSuccess();
                    callback.onFinally();
                    return true;
                }
            }, ThreadPool.continuationExecutor, null);
        } catch (OutOfMemoryError e) {
            AppContext.logError(e, "no memory to create a thread", true);
        }
    }

    public interface TaskCallback {
        void run();

        void onCancelled();

        void onError(ThreadPool threadPool, Exception exc);

        void onFinally();

        void onSuccess();
    }

    /**
     * Leaves run() and onError abstract, so a subclass must supply both.
     */
    public static abstract class TaskListenerAdapter implements TaskCallback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onFinally() {
        }
    }

    /**
     * onError is final and empty, so subclasses cannot observe failures and only run() remains to
     * implement.
     */
    public static abstract class NoErrorListener extends TaskListenerAdapter {
        @Override
        public final void onError(ThreadPool task, Exception e) {
        }
    }
}
