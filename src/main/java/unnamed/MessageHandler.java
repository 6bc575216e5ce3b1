/*
 * Declares four callbacks, each of which takes an Android Message.
 */
package unnamed;

import android.os.Message;

public interface MessageHandler {
    void handleMessage(Message msg);
    void dispatchMessage(Message msg);
    void processMessage(Message msg);
    void onMessage(Message msg);
}
