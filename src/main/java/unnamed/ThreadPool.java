package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import bolts.CancellationToken;
import bolts.Task;

/**
 * A background task and its continuations, run by the Bolts task library, with the executors
 * the app posts its work to.
 */
public final class ThreadPool<T> {
	/** Work off the main thread. */
	public static final Executor BACKGROUND = Task.BACKGROUND_EXECUTOR;
	public static final Executor EXECUTOR = BACKGROUND;
	public static final Executor WORKER = BACKGROUND;
	public static final Executor executor = BACKGROUND;
	public static final Executor ioExecutor = BACKGROUND;
	public static final Executor workerExecutor = BACKGROUND;
	public static final Executor scheduledExecutor = BACKGROUND;
	public static final Executor backgroundExecutor = BACKGROUND;
	public static final Executor defaultPool = BACKGROUND;
	public static final Executor defaultExecutor = BACKGROUND;
	public static final Executor DEFAULT = BACKGROUND;
	/** The main thread. */
	public static final Executor MAIN = Task.UI_THREAD_EXECUTOR;
	public static final Executor mainExecutor = MAIN;
	/** Continuations run on the thread that completed the task. */
	public static final Executor continuationExecutor = Runnable::run;

	public final Task<T> task;

	public ThreadPool(Task<T> task) {
		this.task = task;
	}

	public static <T> ThreadPool<T> submit(Callable<T> callable, Executor executor) {
		return new ThreadPool<>(Task.call(callable, executor));
	}

	public static ThreadPool<Void> delay(long millis) {
		return new ThreadPool<>(Task.delay(millis));
	}

	public <R> ThreadPool<R> then(final Continuation<T, R> continuation, Executor executor,
			CancellationToken token) {
		return new ThreadPool<>(task.continueWith(t -> continuation.then(new ThreadPool<>(t)), executor, token));
	}

	public boolean isCancelled() {
		return task.isCancelled();
	}

	public boolean hasError() {
		return task.isFaulted();
	}

	public Exception getError() {
		return task.getError();
	}

	public T getResult() {
		return task.getResult();
	}
}
