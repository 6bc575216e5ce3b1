/*
 * Runs doInBackground2 on a pooled thread and hands progress and the result to callbacks on the
 * main thread, through one static Handler shared by all tasks. The constructor wraps a
 * WorkerCallable in a FutureTask: the callable sets taskInvoked, applies the priority, computes
 * the result and posts it. The future's done() posts only when the callable never ran, so each
 * task posts at most one result. InternalHandler runs onPostExecute unless the task is cancelled
 * and then sets the status to FINISHED; SerialExecutor feeds runnables into the shared pool one at
 * a time.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background task that runs its work on a worker thread and posts progress
 * and results to the main thread.
 */
public abstract class BackgroundTask2<Params, Progress, Result> {
	public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		public final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, StringUtils2.newBuilder("AsyncTask #").append(count.getAndIncrement()).toString());
		}
	};

	/**
	 * The pool keeps 5 core threads and queues up to 10 waiting tasks. Extra threads, up to 128 in
	 * total, start only once the queue is full, and an idle extra thread ends after 1 second. A
	 * submission beyond 128 running plus 10 queued is rejected.
	 */
	public static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
			new LinkedBlockingQueue<>(10);

	public static final Executor THREAD_POOL_EXECUTOR
			= new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);

	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

	/**
	 * Bound to the main looper, so onProgressUpdate and onPostExecute run on the main thread no
	 * matter which worker posted.
	 */
	public static final InternalHandler handler;

	static {
		new ObjectDeque<>();
		handler = new InternalHandler();
	}

	public final WorkerCallable<Params, Result> worker;


	public enum Status {
		PENDING,
		RUNNING,
		FINISHED,
	}

	/**
	 * Each runnable is wrapped so that its end, even by an exception, schedules the next one;
	 * execute starts the chain only when nothing is active. Example: three calls while idle run
	 * r1, then r2 once r1 ends, then r3.
	 */
	public static class SerialExecutor implements Executor {
		public Runnable active;
		public final ObjectDeque<Runnable> tasks = new ObjectDeque<>();

		@Override
		public synchronized void execute(final Runnable r) {
			tasks.addLast(new Runnable() {
				@Override
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			if (active == null) {
				scheduleNext();
			}
		}

		/**
		 * Synchronized together with execute so that active and tasks change together; a null from
		 * pollFirst ends the chain until the next execute.
		 */
		public synchronized void scheduleNext() {
			active = tasks.pollFirst();
			if (active != null) {
				THREAD_POOL_EXECUTOR.execute(active);
			}
		}
	}

	public final FutureTask<Result> future;
	/**
	 * cancelled blocks progress and onPostExecute; taskInvoked tells done() whether call() already
	 * posted the result.
	 */
	public volatile Status status = Status.PENDING;
	public final AtomicBoolean cancelled = new AtomicBoolean();
	public final AtomicBoolean taskInvoked = new AtomicBoolean();


	public BackgroundTask2(final int priority) {
		worker = new WorkerCallable<Params, Result>() {
			@Override
			public Result call() {
				taskInvoked.set(true);
				// A failure to set the priority is ignored, so the work still runs on whichever
				// pool thread picked it up.
				try {
					android.os.Process.setThreadPriority(priority);
				} catch (Throwable throwable) {
				}

				return postResult(doInBackground2(params));
			}
		};

		future = new FutureTask<Result>(worker) {
			@Override
			public void done() {
				// done() runs after completion, so get() returns immediately. When call() never
				// ran, for instance because it was cancelled first, the result or null is posted
				// so the handler still marks the task FINISHED. Failures from doInBackground2 are
				// rethrown wrapped in RuntimeException.
				try {
					Result result = get();
					if (!taskInvoked.get()) {
						postResult(result);
					}
				} catch (InterruptedException ex) {
				} catch (ExecutionException ex) {
					throw new RuntimeException("An error occured while executing doInBackground()",
							ex.getCause());
				} catch (CancellationException ex) {
					if (!taskInvoked.get()) {
						postResult(null);
					}
				} catch (Throwable ex) {
					throw new RuntimeException("An error occured while executing doInBackground()",
							ex);
				}
			}
		};
	}

	public abstract Result doInBackground2(Params... params);

	public void onPreExecute() {
	}

	/**
	 * Progress is dropped once cancelled is set.
	 */
	public final void publishProgress(Progress... values) {
		if (!cancelled.get()) {
			handler.obtainMessage(InternalHandler.MESSAGE_POST_PROGRESS,
					new TaskResult<Progress>(this, values)).sendToTarget();
		}
	}

	public void onProgressUpdate(Progress... values) {}

	public abstract void onPostExecute(Result result);

	/**
	 * Returns its argument so call() can use it as the future's value.
	 */
	public final Result postResult(Result result) {
		Message message = handler.obtainMessage(InternalHandler.MESSAGE_POST_RESULT,
				new TaskResult<Result>(this, result));
		message.sendToTarget();
		return result;
	}

	public abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
		public Params[] params;
	}

	@SuppressWarnings({"RawUseOfParameterizedType"})
	public static final class InternalHandler extends Handler {
		private static final int MESSAGE_POST_RESULT = 0x1;
		private static final int MESSAGE_POST_PROGRESS = 0x2;

		public InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({"unchecked"})
		@Override
		public void handleMessage(Message msg) {
			// The varargs constructor wraps a result message's single value in a one-element
			// array, hence data[0].
			TaskResult result = (TaskResult) msg.obj;
			switch (msg.what) {
				case MESSAGE_POST_RESULT:
					BackgroundTask2 task = result.task;
					if (!task.cancelled.get()) {
						task.onPostExecute(result.data[0]);
					}
					task.status = Status.FINISHED;
					break;
				case MESSAGE_POST_PROGRESS:
					result.task.onProgressUpdate(result.data);
					break;
			}
		}
	}

	public static class TaskResult<Data> {
		public final BackgroundTask2 task;
		public final Data[] data;

		public TaskResult(BackgroundTask2 task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}
}
