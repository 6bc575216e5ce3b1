package unnamed;

import android.app.Activity;

import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;

/**
 * The delayed step of OpenAppWnd: opens the app and closes the window.
 */
public final class CheckRunnable extends ActivityTask {
    public CheckRunnable(OpenAppWnd wnd) {
        super(wnd);
    }

    @Override
    public void perform(Activity activity) {
        OpenAppWnd wnd = (OpenAppWnd) activity;
        wnd.pendingCheck = null;
        OpenAppWnd.launch(wnd);
        wnd.finish();
    }
}
