/*
 * Holds process-wide job settings in static volatile fields, so a write on one thread is seen by
 * others. Static initialisation runs in textual order: it constructs an AppLogger with
 * "JobConfig", marks every JobApi enabled, and points currentExecutor at DEFAULT_EXECUTOR, which
 * is a cached pool of named worker threads.
 */
package unnamed;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.util.Clock;

import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class JobSettings {

    /**
     * New threads inherit daemon status and priority from the creating thread, so the factory
     * forces non-daemon threads at priority 5, Thread.NORM_PRIORITY. Thread names carry a counter
     * that starts at 1.
     */
    public static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger();

        @Override
        public Thread newThread(final Runnable runnable) {

            final Thread thread = new Thread(runnable, StringUtils2.newBuilder("AndroidJob-").append(threadCounter.incrementAndGet()).toString());

            if (thread.isDaemon()) {

                thread.setDaemon(false);

            }

            if (thread.getPriority() != 5) {

                thread.setPriority(5);

            }

            return thread;

        }

    });
    public static volatile boolean debugLogging = false;

    public static volatile long timeoutMillis = 3000L;

    public static volatile boolean lowPowerMode = false;
    public static volatile Clock networkPolicy = Clock.DEFAULT;
    public static volatile ExecutorService currentExecutor;
    public static volatile boolean paused = false;

    static {

        new AppLogger("JobConfig", false);

    }

    public static volatile boolean exactAlarms = false;

    public static volatile int jobCount = 0;

    public static final EnumMap<JobApi, Boolean> typeEnabled;

    static {

        typeEnabled = new EnumMap<>(JobApi.class);

        for (final JobApi api : JobApi.values()) {

            typeEnabled.put(api, true);

        }

        currentExecutor = DEFAULT_EXECUTOR;

    }

    /**
     * typeEnabled has an entry for every JobApi, so a non-null api never unboxes null; a null api
     * makes get return null, and unboxing then throws NullPointerException.
     */
    public static boolean isTypeEnabled(final JobApi jobApi) {

        return typeEnabled.get(jobApi);

    }

    public static boolean isEnabled() {

        return false;

    }

}
