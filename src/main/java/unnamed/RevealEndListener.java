package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;

/**
 * Once OpenAppWnd's reveal of the usage stats has played, schedules the opening of the app, unless
 * a finger holds the window.
 */
public final class RevealEndListener extends AnimatorListenerAdapter {
    public final OpenAppWnd wnd;

    public RevealEndListener(OpenAppWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!wnd.touching) {
            wnd.scheduleCheck();
        }
    }
}
