/*
 * Runs messages on one lazily created background thread named DbNonUiHandler and routes each
 * message to a dispatcher chosen by what / 10. post queues a message and then a what-1000 marker
 * after it. waitForMessage blocks for up to 1.5 seconds on a dispatcher's lock until a given
 * message is neither queued nor running. Messages whose dispatcher is not registered when they are
 * handled are dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;

import androidx.collection.SparseArrayCompat;

public final class NonUiHandler extends Handler {
    public static volatile NonUiHandler instance;
    public final SparseArrayCompat<MessageDispatcher> listeners = new SparseArrayCompat<MessageDispatcher>(4);
    /**
     * Records which what codes are currently inside dispatch, so waitForMessage can see a message
     * that has already left the queue.
     */
    public final SparseBooleanArray runningMessages = new SparseBooleanArray();

    public NonUiHandler(Looper looper) {
        super(looper);
    }

    public interface MessageDispatcher {
        Object getMessageLock(int what);

        void dispatch(Message msg);
    }

    // Listeners are keyed by what / 10.
    public static void register(int nameId, MessageDispatcher listener) {
        NonUiHandler h = getInstance();
        // The first registration for an id wins; later listeners for the same id are ignored.
        if (h.listeners.get(nameId, null) == null) {
            h.listeners.put(nameId, listener);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 1000 is the marker queued by post. It wakes threads waiting on the listeners array
        // instead of going to a dispatcher.
        if (msg.what == 1000) {
            synchronized (listeners) {
                listeners.notifyAll();
            }
        } else {
            // Example: what 25 maps to the dispatcher registered under 2.
            MessageDispatcher listener = listeners.get(msg.what / 10);
            if (listener != null) {
                runningMessages.put(msg.what, true);
                listener.dispatch(msg);
                runningMessages.put(msg.what, false);
                Object messageLock = listener.getMessageLock(msg.what);
                // Waiters are woken only when no further message with this code is queued, so a
                // burst of equal messages releases them after the last one.
                if (messageLock != null && !hasMessages(msg.what)) {
                    synchronized (messageLock) {
                        messageLock.notifyAll();
                    }
                }
            }
        }
    }

    public static void post(Message msg) {
        NonUiHandler nonUiHandler = getInstance();
        // Removing earlier markers before queuing a new one leaves a single marker, placed after
        // the newest message.
        nonUiHandler.removeMessages(1000);
        msg.setTarget(nonUiHandler);
        DumpWriter.sendHandlerMessage(nonUiHandler, msg, true, 0L);
        DumpWriter.postMessage(nonUiHandler, 1000, true, 0L);
    }

    public static void waitForMessage(int what) {
        NonUiHandler nonUiHandler = getInstance();
        MessageDispatcher listener = nonUiHandler.listeners.get(what / 10);
        if (listener == null) {
            return;
        }
        Object messageLock = listener.getMessageLock(what);
        if (messageLock == null) {
            return;
        }
        synchronized (messageLock) {
            NonUiHandler h2 = NonUiHandler.getInstance();
            // The check runs while holding the lock that handleMessage later notifies on, so the
            // notify cannot happen until this thread is waiting.
            boolean exist = h2.hasMessages(what) || h2.runningMessages.get(what);
            if (exist) {
                AppContext2 appContext = AppContext2.getAppContext();
                long now = System.currentTimeMillis();
                CommonUtils.postNotification(appContext, "wait for msg(" + what + ") done");
                try {
                    // The wait is capped at 1500 ms. Afterwards the elapsed time is posted, for
                    // example "wait for msg(25) done, 120ms".
                    messageLock.wait(1500L);
                } catch (InterruptedException e) {
                }
                CommonUtils.postNotification(appContext, "wait for msg(" + what + ") done, " + (System.currentTimeMillis() - now) + "ms");
            }
        }
    }

    public static NonUiHandler getInstance() {
        // Double-checked creation on the volatile field starts the handler thread only once, on
        // first use.
        if (instance == null) {
            synchronized (NonUiHandler.class) {
                if (instance == null) {
                    HandlerThread ht = new HandlerThread("DbNonUiHandler");
                    ht.start();
                    instance = new NonUiHandler(ht.getLooper());
                }
            }
        }
        return instance;
    }
}
