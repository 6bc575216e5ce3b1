package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Loader of the app list pages: its progress text goes out as a local ACTION_TITLE broadcast
 * (extra "t"), which BaseRefreshFragment shows as its title while started.
 */
public abstract class BaseAsyncLoader extends BaseAsyncLoader2<Object> {
    public static final String ACTION_TITLE = BaseAsyncLoader.class.getName() + ".title";

    public final Context context;

    public BaseAsyncLoader(Context ctx, Bundle args) {
        super(ctx, args);
        context = ctx.getApplicationContext();
    }

    public final void publishProgress(String text) {
        Intent intent = new Intent(ACTION_TITLE);
        intent.putExtra("t", text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
