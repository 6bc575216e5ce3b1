/*
 * Runs doWork with the current thread renamed to a name formatted from the constructor arguments,
 * and restores the previous name afterwards, even if doWork throws.
 */
package unnamed;

import okhttp3.internal.Util;

public abstract class NamedRunnable implements Runnable {
    public final String threadName;

    public NamedRunnable(String format, Object... args) {
        this.threadName = Util.format(format, args);
    }

    @Override public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            doWork();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    public abstract void doWork();
}
