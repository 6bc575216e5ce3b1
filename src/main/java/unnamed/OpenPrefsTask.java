/*
 * Runnable that opens the backup preferences window through PrefWnd with the context captured at
 * construction.
 */
package unnamed;

import android.content.Context;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class OpenPrefsTask implements Runnable {
    public final Context context;

    public OpenPrefsTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PrefWnd.openBackupWnd(context);
    }
}
