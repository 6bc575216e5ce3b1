package unnamed;

import android.os.Handler;

/**
 * A main-thread handler with the dispatcher's name and whether its work may run at once
 * (kotlinx.coroutines' HandlerContext, reduced to what MainHandlerFactory uses).
 */
public final class MainHandlerHolder {
    public final Handler handler;
    public final String name;
    public final boolean invokeImmediately;

    public MainHandlerHolder(Handler handler, String name, boolean invokeImmediately) {
        this.handler = handler;
        this.name = name;
        this.invokeImmediately = invokeImmediately;
    }
}
