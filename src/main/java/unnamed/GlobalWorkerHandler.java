/*
 * Provides one process-wide CallbackHandler backed by a dedicated HandlerThread, created when the
 * class is first loaded. If creating that thread throws, the error is logged and the main looper
 * is used instead. Commands go through DumpWriter with zero delay, while delayed posts and
 * removals go straight to the shared handler.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.Looper;

public final class GlobalWorkerHandler implements Provider {
    public static final GlobalWorkerHandler INSTANCE = new GlobalWorkerHandler();
    public static final CallbackHandler handler;

    static {
        final String workerThreadName = "blGlobalWorkerHandler";
        Looper looper;
        try {
            final HandlerThread hThread = new HandlerThread(workerThreadName);
            hThread.start();
            // HandlerThread.getLooper waits until the started thread has prepared its looper, so
            // the handler below never gets a null looper from this path.
            looper = hThread.getLooper();
        } catch (Throwable ex) {
            AppContext.logError(ex, "error while creating a named " + workerThreadName + " HandlerThread", true);
            //fallback to use main thread as the worker thread
            looper = Looper.getMainLooper();
        }
        handler = new CallbackHandler(looper, true);
    }

    @Override
    public CallbackHandler getSource() {
        return handler;
    }

    public <T> boolean execute(final Consumer<T> command, final T argument) {
        return DumpWriter.post(this, command, argument, 0L);
    }

    public boolean postDelayed(final Action runnable, final long delay) {
        return handler.postDelayed(runnable, delay);
    }

    public void removeCallbacks(final Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
