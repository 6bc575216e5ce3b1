/*
 * Static access to one shared blEventBus, created once through a holder class. Events can be
 * posted at once or after a delay on the worker pool, and a lifecycle owner can be tied to the
 * bus.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.base.blEventBusExt.blEventBus;

import de.greenrobot.event.EventBus;

public final class AppEventBus {
    private AppEventBus() {}

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first loaded, which happens on the
     * first call to any method here.
     */
    public static final class InstanceHolder {
        public static final blEventBus INSTANCE = new blEventBus();
    }

    public static void post(Object event) {
        InstanceHolder.INSTANCE.post(event);
    }

    public static void register(LifecycleOwner lifecycleOwner) {
        blEventBus bus = InstanceHolder.INSTANCE;
        blEventBus.AutoRegisterLifecycleObserver lifecycleObserver =
                new blEventBus.AutoRegisterLifecycleObserver(bus, lifecycleOwner, lifecycleOwner, false, 0);
    }

    /**
     * The shared bus is returned as its EventBus supertype.
     */
    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The event is captured by the task and posted from the WORKER pool once delayMillis has
     * passed.
     */
    public static void postDelayed(final Object event, long delayMillis) {
        TaskExecutor.NoErrorListener task = new TaskExecutor.NoErrorListener() {
            @Override
            public void run() {
                InstanceHolder.INSTANCE.post(event);
            }
        };
        TaskExecutor.executeAfterDelay(task, ThreadPool.WORKER, delayMillis);
    }
}
