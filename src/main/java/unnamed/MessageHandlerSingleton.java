/*
 * Handles message code 30. Each MessageData carries a code and start and end times, and dispatch()
 * inserts them as a record through UsageDao, then returns the object to an 8-slot synchronized
 * pool. getInstance() lazily builds the single instance and registers it with NonUiHandler under
 * id 3.
 */
package unnamed;

import android.os.Message;

import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Pools.SynchronizedPool;

public final class MessageHandlerSingleton implements NonUiHandler.MessageDispatcher {
    public static final class MessageData {
        public long startMillis;
        public long endMillis;
        public int code;
    }

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    public static volatile MessageHandlerSingleton instance;

    public final SimplePool<MessageData> messagePool = new SynchronizedPool<>(8);
    public final Object lock = new Object();

    @Override
    public Object getMessageLock(int code) {
        switch (code) {
            case 30:
                // Only code 30 has a lock, and every other code gets null.
                return lock;
        }
        return null;
    }

    @Override
    public void dispatch(Message message) {
        switch (message.what) {
            case 30:
                final MessageData data = (MessageData) message.obj;
                UsageDao.insertCheckyRecord(AppContext2.getContext(), data.code, data.endMillis, data.startMillis);
                // The object is back in the pool after this call, so the sender must not touch it
                // after posting.
                messagePool.release(data);
                break;
        }
    }

    public static MessageHandlerSingleton getInstance() {
        if (instance == null) {
            synchronized (MessageHandlerSingleton.class) {
                if (instance == null) {
                    instance = new MessageHandlerSingleton();
                    // Registration happens inside the lock, so it runs once, together with the
                    // creation.
                    NonUiHandler.register(3, instance);
                }
            }
        }
        return instance;
    }
}
