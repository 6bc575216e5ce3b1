/*
 * Provides a shared executor that posts tasks to the main looper, reachable through INSTANCE, and
 * builds thread pools sized from the processor count. Each task passed to mainExecutor is queued
 * on the UI thread's message queue and runs there in posting order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppExecutors {
    public final Executor mainExecutor = new MainThreadExecutor();

    public static final AppExecutors INSTANCE = new AppExecutors();

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    public static class MainThreadExecutor implements Executor {

        @Override
        public void execute(final Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static ExecutorService createExecutorService() {
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue());
        // Idle threads, core ones included, end after one second, so an unused pool shrinks to no
        // threads at all.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
