package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;

/**
 * Starts the app sheet's reveal once its root view has been laid out.
 */
public final class RevealLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AppOpts2Wnd window;
    public final View root;

    public RevealLayoutListener(AppOpts2Wnd window, View root) {
        this.window = window;
        this.root = root;
    }

    @Override
    public void onGlobalLayout() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        AppOpts2Wnd.startReveal(window);
    }
}
