/*
 * Posts and removes callbacks on one handler bound to the main looper. That handler is shared
 * through a static instance and returned by getSource.
 */
package unnamed;

import android.os.Looper;

public final class MainThreadPoster implements Provider {

    public static final MainThreadPoster instance = new MainThreadPoster();
    /**
     * Created once when the class loads; every instance method delegates to this same handler.
     */
    public static final CallbackHandler mainHandler = new CallbackHandler(Looper.getMainLooper(), false, 2);

    /**
     * Adds the specified action to the main message queue after the given delay.
     */
    public boolean postDelayed(Action action, long delay) {
        // Returns the handler's own result for the post.
        return mainHandler.postDelayed(action, delay);
    }

    /**
     * cancel and removeCallbacks both end in mainHandler.removeCallbacks, so either can undo an
     * earlier post of the same callback object.
     */
    public void cancel(Runnable callback) {
        removeCallbacks(callback);
    }

    public void removeCallbacks(Runnable callback) {
        mainHandler.removeCallbacks(callback);
    }

    @Override
    public CallbackHandler getSource() {
        return mainHandler;
    }
}
