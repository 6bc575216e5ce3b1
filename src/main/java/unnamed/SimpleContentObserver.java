package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * A content observer whose onChange runs on the main thread.
 */
public abstract class SimpleContentObserver extends ContentObserver {
    public SimpleContentObserver() {
        super(new Handler(Looper.getMainLooper()));
    }
}
