/*
 * A lazily created singleton registers itself with NonUiHandler on channel 2 on first use; each
 * message 20 carries a pooled Params, which dispatch writes and then hands back, so a sender must
 * not touch a Params after posting it.
 */
package unnamed;

import android.os.Message;

import androidx.core.util.Pools;

/**
 * Handles message 20 of NonUiHandler channel 2: writes a queued usage record with
 * UsageDao.upsertPkgUsage and returns its parameters to the pool.
 */
public final class UsageMsgHandler implements NonUiHandler.MessageDispatcher {
    public static final class Params {
        public String packageName;
        public long usedTime;
        public int accessCount;
        public int notyCount;
        public long time;
    }

    public static volatile UsageMsgHandler instance;

    /**
     * Keeps at most 8 released objects; acquire returns null when the pool is empty, so a sender
     * needs its own allocation then.
     */
    public final Pools.SimplePool<Params> pool = new Pools.SynchronizedPool<>(8);
    public final Object lock = new Object();

    @Override
    public Object getMessageLock(int code) {
        // Only code 20 gets a lock object; any other code gets null.
        return code == 20 ? lock : null;
    }

    @Override
    public void dispatch(Message message) {
        if (message.what == 20) {
            final Params params = (Params) message.obj;
            UsageDao.upsertPkgUsage(AppContext2.getContext(), params.packageName, params.usedTime,
                    params.accessCount, params.notyCount, params.time);
            // Drops the string so a pooled object holds no package name.
            params.packageName = null;
            pool.release(params);
        }
    }

    public static UsageMsgHandler getInstance() {
        if (instance == null) {
            synchronized (UsageMsgHandler.class) {
                // The second check inside the lock keeps two racing threads from creating and
                // registering two handlers.
                if (instance == null) {
                    instance = new UsageMsgHandler();
                    NonUiHandler.register(2, instance);
                }
            }
        }
        return instance;
    }
}
