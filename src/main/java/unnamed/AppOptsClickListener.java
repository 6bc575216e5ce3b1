/*
 * Launches the app held by the window's current app object when the view is clicked and, only when
 * the launch reports success, closes the window after a delay; with no app object the click does
 * nothing.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;

public class AppOptsClickListener implements View.OnClickListener {
    public final AppOpts2Wnd wnd;

    public AppOptsClickListener(AppOpts2Wnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public void onClick(View v) {
        PseudoAppObj ai = wnd.appObj;
        if ((ai != null) && AppUtils.launchApp(wnd, ai.packageName)) {
            wnd.finishDelayed();
        }
    }
}
