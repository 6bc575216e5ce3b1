/*
 * A task that gets or creates the shared data cache entry keyed "1" for the stored context when it
 * runs.
 */
package unnamed;

import android.content.Context;

public final class ContextAction extends TaskExecutor.NoErrorListener {
    public final Context context;
    public ContextAction(Context ctx) {
        this.context = ctx;
    }
    @Override
    public void run() {
        SharedDataCache.SharedDataCacheHolder.INSTANCE.getOrCreate(context, "1");
    }
}
