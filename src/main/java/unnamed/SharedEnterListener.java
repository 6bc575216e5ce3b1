/*
 * Listens to the shared-element enter transition of the app sheet. When the transition ends, the
 * sheet starts its reveal and its delayed step; when it is cancelled, neither of them runs.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;

/**
 * When the shared icon has flown in, the app sheet reveals its colours and schedules its first
 * hint.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class SharedEnterListener implements Transition.TransitionListener {
    public final AppOpts2Wnd window;

    public SharedEnterListener(AppOpts2Wnd window) {
        this.window = window;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // Detached first, so a later end of the same transition object cannot start the reveal
        // again.
        transition.removeListener(this);
        AppOpts2Wnd.startReveal(window);
        AppOpts2Wnd.finishWithDelay(window, false);
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        transition.removeListener(this);
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
