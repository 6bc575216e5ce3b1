package unnamed;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;

/**
 * Fades the app icon of the app sheet out as its bar collapses, and back in as it opens.
 */
public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final AppOpts2Wnd window;
    public final View icon;

    public AppBarOffsetListener(AppOpts2Wnd window, View icon) {
        this.window = window;
        this.icon = icon;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // For example an offset of -60 in a range of 120 shows the icon at half alpha.
        float alpha = range == 0 ? 1f : 1f - Math.abs(verticalOffset) / (float) range;
        icon.setAlpha(Math.max(0f, Math.min(1f, alpha)));
    }
}
