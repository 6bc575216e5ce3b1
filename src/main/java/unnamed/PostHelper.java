package unnamed;

import android.os.Message;

/**
 * Posts a Consumer to the main thread with its argument: the handler hands message.obj to it.
 */
public final class PostHelper {
    public static <T> boolean postDelayed(MainThreadPoster poster, Consumer<T> consumer, T arg, long delayMillis) {
        Message message = Message.obtain(poster.getSource(), consumer);
        message.obj = arg;
        return poster.getSource().sendMessageDelayed(message, delayMillis);
    }
}
