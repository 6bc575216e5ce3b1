/*
 * A Handler whose dispatch routes each message's callback by its type. ActionConsumer and
 * BaseWindow callbacks are moved off the looper thread, while other Consumer and Action callbacks
 * and plain Runnables run inline. When async is set, every message that passes through
 * sendMessageAtTime is marked asynchronous before it is queued.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.os.MessageCompat;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class CallbackHandler extends Handler {
    /**
     * Fixed at construction and read on each send to decide whether the message is flagged
     * asynchronous.
     */
    public final boolean async;

    public CallbackHandler(Looper looper, boolean async) {
        super(looper);
        this.async = async;
    }

    @Override
    public void dispatchMessage(Message message) {
        // A message without a callback does nothing here, because the superclass dispatch and
        // handleMessage are never called.
        Runnable callback = message.getCallback();
        if (callback != null) {
            if (callback instanceof Consumer) {
                Consumer consumer = (Consumer) callback;
                // message.obj is the consumer's argument, passed unchanged to whichever path runs
                // it.
                Object payload = message.obj;
                boolean isLollipop = PermissionUtils.isLollipop();
                // ActionConsumer callbacks run off this handler's thread. They go to
                // ThreadPool.executor when isLollipop() is true, otherwise as a coroutine launched in
                // AppCoroutineContext.
                if (consumer instanceof ActionConsumer) {
                    if (isLollipop) {
                        TaskExecutor.executeOn(new ResultTask(consumer, payload), ThreadPool.executor);
                    } else {
                        CoroutineContext elementContext = AppCoroutineContext.defaultContext.getValue();
                        BuildersKt.launch(AppCoroutineContext.INSTANCE, elementContext, CoroutineStart.DEFAULT, new ConsumerContinuation(consumer, payload, null));
                    }
                } else {
                    // Plain consumers run synchronously on the looper thread.
                    consumer.accept(payload);
                }
            } else if (callback instanceof Action) {
                Action action = (Action) callback;
                boolean isLollipop2 = PermissionUtils.isLollipop();
                // BaseWindow actions use the same split as ActionConsumer: the executor when
                // isLollipop is true, otherwise a coroutine in AppCoroutineContext with its
                // default context.
                if (action instanceof BaseWindow) {
                    if (isLollipop2) {
                        TaskExecutor.executeOn(new CallbackAdapter(action), ThreadPool.executor);
                    } else {
                        CoroutineContext elementContext2 = AppCoroutineContext.defaultContext.getValue();
                        BuildersKt.launch(AppCoroutineContext.INSTANCE, elementContext2, CoroutineStart.DEFAULT, new HandleCallbackCoroutine(action, null));
                    }
                } else {
                    // Other actions run inline on the looper thread.
                    action.invoke();
                }
            } else {
                // A callback that is neither a Consumer nor an Action is run directly.
                callback.run();
            }
        }
    }

    @Override
    public boolean sendMessageAtTime(Message message, long uptimeMillis) {
        if (this.async) {
            // Asynchronous messages are not held back by a synchronization barrier on the looper.
            MessageCompat.setAsynchronous(message, true);
        }
        return super.sendMessageAtTime(message, uptimeMillis);
    }

    /**
     * With flags = 3 the value-2 bit is set, so async is forced false. With flags = 1 the async
     * argument is kept.
     */
    public CallbackHandler(Looper looper, boolean async, int flags) {
        super(looper);
        // When bit 2 of flags is set, async falls back to false.
        boolean value = (flags & 2) != 0 ? false : async;
        this.async = value;
    }
}
