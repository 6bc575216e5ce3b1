/*
 * Keeps log text in a key-value store keyed by write time in milliseconds, on top of the
 * superclass's file logging. Text accepted by isContextReady goes into a blocking queue, and a
 * single background worker, started lazily after a delay, takes each item, opens the store if
 * needed and writes it under a unique time key, then trims the oldest entries once the count
 * passes maxFiles plus a slack. logExists replays stored values in key order. Store access is
 * guarded by lock.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A logger that records all entries in a key-value store.
 */
public abstract class LogCache extends RunLogger {

    public static String addPrefix(String fileName) {
        return fileName.startsWith("@@") ? fileName : StringUtils2.concat("@@", fileName);
    }

    public LogCache() {
        fileName = addPrefix(fileName);
    }

    @Override
    public final synchronized void configure(String fileName,
                                             int maxFiles, boolean filterRubbish) {
        super.configure(fileName, maxFiles, filterRubbish);
        // Applied after the superclass call so that whatever name the superclass stores ends up
        // prefixed.
        this.fileName = addPrefix(this.fileName);
    }

    @Override
    public final synchronized boolean writeIfEnabled(Context ctx, String text,
                                                     long timeLimit) {
        final boolean valid = super.writeIfEnabled(ctx, text, timeLimit);
        // Syncs only after a successful superclass write while not muted; a failed sync is
        // ignored, so the result reflects the superclass write alone.
        if (!muted && valid && (null != store)) {
            synchronized (lock) {
                if (null != store) {
                    try {
                        store.store.sync();
                    } catch (Exception ex) {
                        //ignored
                    }
                }
            }
        }
        return valid;
    }

    @Override
    public final synchronized boolean logExists(Context ctx,
                                                PermissionHelper2.Listener consumer) {
        // Returns false if the superclass finds no log or the store cannot be opened. Otherwise
        // non-null values reach consumer in sortedKeys order, and the result is true even for an
        // empty store.
        if (!super.logExists(ctx, consumer)) {
            return false;
        }

        openStore(ctx);
        if (null == store) {
            return false;
        }

        final String[] keys = sortedKeys(store);
        if (null != keys) {
            for (String key : keys) {
                final String text = store.store.decodeString(key, (String) null);
                if (null != text) {
                    consumer.consume(text);
                }
            }
        }

        return true;
    }

    @Override
    public final synchronized void clearLog(Context ctx, boolean rolling) {
        super.clearLog(ctx, rolling);
        // Entries still waiting in pending are not cleared, so the worker may store them after
        // this returns.
        clearEntries();
    }

    /**
     * Reorders the allKeys array in place. Keys that are not longs keep their order at the front,
     * and numeric keys follow ascending, rewritten with Long.toString. For example, {"30", "x",
     * "5"} becomes {"x", "5", "30"}.
     */
    public static String[] sortedKeys(KeyValueStore kv) {
        String[] keys = kv.allKeys();
        if (null == keys) {
            return null;
        }

        final int max = keys.length;
        int idx = 0;
        final ArrayList<String> textKeys = new ArrayList<>();
        final ArrayList<Long> timeKeys = new ArrayList<>();
        for (String key : keys) {
            try {
                timeKeys.add(Long.parseLong(key));
            } catch (Exception ex) {
                textKeys.add(key);
            }
        }

        Collections.sort(timeKeys);

        for (String key : textKeys) {
            if (idx >= max) {
                break;
            }
            keys[idx++] = key;
        }

        for (Long key : timeKeys) {
            if (idx >= max) {
                break;
            }
            keys[idx++] = Long.toString(key);
        }

        return keys;
    }

    @Override
    public final synchronized boolean isContextReady(Context ctx, String text) {
        final boolean ok = super.isContextReady(ctx, text);
        if (ok) {
            enqueue(text);
        }
        return ok;
    }

    /**
     * Same ordering as sortedKeys, but fills only the first desired slots, with desired clamped to
     * the key count, and leaves the rest as they were. For example, {"30", "5", "12"} with desired
     * 2 gives {"5", "12", "12"}, so callers must read only that prefix.
     */
    public static String[] pickOldestKeys(KeyValueStore kv, int desired) {
        String[] keys = kv.allKeys();
        if (null == keys) {
            return null;
        }

        final int max = keys.length;
        if (desired > max) {
            desired = max;
        }

        int idx = 0;
        final ArrayList<String> textKeys = new ArrayList<>();
        final ArrayList<Long> timeKeys = new ArrayList<>();
        for (String key : keys) {
            try {
                timeKeys.add(Long.parseLong(key));
            } catch (Exception ex) {
                textKeys.add(key);
            }
        }

        Collections.sort(timeKeys);

        for (String key : textKeys) {
            if (idx >= desired) {
                break;
            }
            keys[idx++] = key;
        }

        for (Long key : timeKeys) {
            if (idx >= desired) {
                break;
            }
            keys[idx++] = Long.toString(key);
        }

        return keys;
    }

    public final void openStore(Context ctx) {
        if (null != store) {
            return;
        }
        // Second check under lock stops two threads from both creating a store. The store is named
        // after the log directory and placed in its parent, and stays null when getLogDir returns
        // null.
        synchronized (lock) {
            if (null != store) {
                return;
            }
            final File logFolder = getLogDir(ctx, fileName);
            store = (null == logFolder) ? null : MmkvManager.getOrCreateInstance(
                    logFolder.getName(), logFolder.getParent(),
                    stopped ? 2 : 1);
        }
    }

    public final void trim() {
        synchronized (lock) {
            if (null == store) {
                return;
            }

            int oldEntryCount;
            try {
                oldEntryCount = (int) store.store.count();
            } catch (Exception ex) {
                oldEntryCount = 0;
            }
            // Trims in batches. For example, maxFiles 100 gives slack 20; at 120 entries
            // purgeCount is 120 - 100 + 20 = 40, leaving 80. With maxFiles 0, 20 entries give 40,
            // which is capped to 20 so purging never exceeds the count.
            final int slack = Math.max(20, maxFiles / 10);
            int purgeCount;
            if (oldEntryCount >= maxFiles + slack) {
                purgeCount = oldEntryCount - maxFiles + slack;
                if (purgeCount >= oldEntryCount) {
                    purgeCount = oldEntryCount - maxFiles;
                }
            } else {
                purgeCount = 0;
            }
            if (purgeCount <= 0) {
                return;
            }

            final String[] toRemove = pickOldestKeys(store, purgeCount);
            if (null != toRemove) {
                try {
                    store.store.removeValuesForKeys(Arrays.copyOfRange(toRemove, 0,
                            purgeCount));
                } catch (Exception ex) {
                    //ignored
                }
            }
        }
    }

    public final void writeEntry(String text) {
        if (null == store) {
            return;
        }
        synchronized (lock) {
            if (null == store) {
                return;
            }
            // use the current time as key, bumped until it is unused
            long time = System.currentTimeMillis();
            // Two writes in the same millisecond get distinct keys: if 1000 is taken the entry
            // goes under 1001, so nothing is overwritten and time order is kept.
            while (true) {
                final String key = Long.toString(time);
                if (!store.store.contains(key)) {
                    store.put(key, text);
                    trim();
                    final MainThreadPoster poster = MainThreadPoster.instance;
                    // Cancelling before posting debounces flushTask: a burst of writes leaves one
                    // run, 150 ms after the last one.
                    poster.removeCallbacks(flushTask);
                    poster.postDelayed(flushTask, 150);
                    return;
                }
                time += 1;
            }
        }
    }

    public final void clearEntries() {
        if (null == store) {
            return;
        }
        synchronized (lock) {
            if (null == store) {
                return;
            }
            try {
                store.store.clearAll();
            } catch (Exception ex) {
                //ignored
            }
            final MainThreadPoster poster = MainThreadPoster.instance;
            poster.removeCallbacks(flushTask);
            poster.postDelayed(flushTask, 150);
        }
    }

    public final boolean enqueue(String text) {
        // The first call creates the queue and schedules one QueueWorker after 6000 ms in debug
        // mode or 3000 ms otherwise; earlier texts wait in the queue. Always returns true, even if
        // add fails.
        if (null == pending) {
            synchronized (lock) {
                if (null == pending) {
                    pending = new LinkedBlockingQueue<>();
                    final long initDelay = AppContext2.getInstance().debugMode ?
                            6_000 : 3_000;
                    TaskExecutor.executeAfterDelay(new QueueWorker(),
                            ThreadPool.backgroundExecutor, initDelay);
                }
            }
        }

        try {
            if (null != pending) {
                pending.add(text);
            }
        } catch (Exception ex) {
            //ignore
        }
        return true;
    }

    /**
     * Loops while pending is non-null, blocking in take. A failure drops only that item, and an
     * unopenable store makes writeEntry skip it.
     */
    public final class QueueWorker extends TaskExecutor.NoErrorListener {
        public QueueWorker() {
        }

        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            } catch (Throwable t) {
                //ignored
            }

            String txt;
            for (; ; ) {
                final BlockingQueue<String> queue = pending;
                if (null == queue) {
                    break;
                }
                try {
                    txt = queue.take();
                    openStore(AppContext2.getInstance());
                    writeEntry(txt);
                } catch (Exception ex) {
                    //ignored
                }
            }
        }
    }

    /**
     * writeEntry holds this lock while calling trim, which takes it again; Java monitors are
     * reentrant, so this does not deadlock.
     */
    public final Object lock = new Object();

    public final Action flushTask = new Action() {

        @Override
        public void run() {
            // intentionally empty
        }

    };

    public BlockingQueue<String> pending;

    public KeyValueStore store;

}
