/*
 * Carries a Runnable as an unlock-result receiver and keeps it unchanged in callback.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.lock.UnlockPinWnd;

public final class RunnableWrapper extends UnlockPinWnd.UnlockResultReceiver {
    public final Runnable callback;

    public RunnableWrapper(Runnable callback) {
        this.callback = callback;
    }
}
