/*
 * Runnable that resumes the postponed enter transition of an AppOpts2Wnd window.
 */
package unnamed;

import androidx.core.app.ActivityCompat;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;

public class WindowActionRunnable implements Runnable {
    public final AppOpts2Wnd window;

    public WindowActionRunnable(AppOpts2Wnd window) {
        this.window = window;
    }

    @Override
    public void run() {
        // Once transitions are postponed they stay held until this call is made.
        ActivityCompat.startPostponedEnterTransition(window);
    }
}
