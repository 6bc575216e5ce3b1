/*
 * Lazily created singleton that registers itself with NonUiHandler under id 4 the first time
 * getInstance runs. It handles message 40 by writing a package record through UsageDao, taking the
 * values from the PooledParams in msg.obj. Once the write finishes, the object's strings are
 * cleared and it goes back to an eight-slot synchronized pool. For message 40, getMessageLock
 * returns one shared lock object; every other message gets null.
 */
package unnamed;

import android.os.Message;

import androidx.core.util.Pools;

public final class RequestHandler implements NonUiHandler.MessageDispatcher {
    public static volatile RequestHandler INSTANCE = null;
    public final Pools.SimplePool<PooledParams> pool = new Pools.SynchronizedPool<>(8);
    public final Object lock = new Object();

    @Override
    public Object getMessageLock(int msg) {
        if (40 == msg) {
            return lock;
        } else {
            return null;
        }
    }

    @Override
    public void dispatch(Message msg) {
        if (40 == msg.what) {
            PooledParams data = (PooledParams) msg.obj;
            UsageDao.insertPkgRecord(AppContext2.getContext(), data.key, data.value, data.name, data.level, data.flags, data.count);
            // Only the strings are cleared before release; level, flags and count keep their old
            // values, so whoever reuses a pooled object must set them again.
            data.name = data.key = data.value = null;
            pool.release(data);
        }
    }

    /**
     * Double-checked locking on the volatile field ensures that only one instance is created and
     * registered.
     */
    public static RequestHandler getInstance() {
        if (null == INSTANCE) {
            synchronized (RequestHandler.class) {
                if (null == INSTANCE) {
                    INSTANCE = new RequestHandler();
                    NonUiHandler.register(4, INSTANCE);
                }
            }
        }
        return INSTANCE;
    }

    public static final class PooledParams {
        public String key;
        public String value;
        public String name;
        public int level;
        public int flags;
        public int count;
    }
}
