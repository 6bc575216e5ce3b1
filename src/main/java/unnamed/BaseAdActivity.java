/*
 * Base activity that supplies an AdManager as its banner manager and applies the theme style and
 * status bar tint before the parent's onCreate runs. It then reports the screen name from
 * subclasses to ScreenAnalytics. On each fragment resume it replaces a window title that equals
 * either app title variant with the default app title. Subclasses must implement getScreenName.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.internal.view.SupportMenu;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

public abstract class BaseAdActivity extends blBaseGgFrgWnd {
    public boolean restored;

    @Override
    public AdBannerManager CreateAdManager() {
        return new AdManager();
    }

    @Override
    public void SetSupportActionBar(int resId) {
        // Passes false and 0 as the extra arguments, then reads the action bar afterwards so it
        // already exists when the home button is enabled.
        this.SetSupportActionBar(resId, false, 0);
        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        boolean wasRestored = restored;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate so that the inflated views use the chosen style.
        this.setTheme(AppThemeUtils.getThemeStyleRes(this));
        boolean wasRestored = restored;
		int previousColor = applyTheme(this);
        super.onCreate(savedInstanceState);

        ScreenAnalytics.trackScreen(this, getScreenName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);

        // Support menus get group dividers on any API level, but a framework Menu only has
        // setGroupDividerEnabled from Android P (API 28). Older framework menus are left
        // unchanged.
        if (menu instanceof SupportMenu) {
            ((SupportMenu) menu).setGroupDividerEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            menu.setGroupDividerEnabled(true);
        }
        return ret;
    }

    public abstract String getScreenName();

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        refreshTitle(this);
    }

    public void applyBackground(int color, int statusColor) {
        BarUtils.setStatusBarColor(this, statusColor);

        View v = getView(R.id.root);
        if (v != null) {
            v.setBackground(new ColorDrawable(color));
        }
    }

    /**
     * Only replaces a title that matches ctx.getAppTitle(false) or ctx.getAppTitle(true), so any
     * other title a screen has set is kept. Nothing happens when the app context or the title is
     * null.
     */
    public static void refreshTitle(blBaseGgFrgWnd wnd) {
        CharSequence curTitle = wnd.getTitle();

        AppContext2 ctx = AppContext2.getAppContext();
        if (ctx == null || curTitle == null) {
            return;
        }
        if (!curTitle.equals(ctx.getAppTitle(false)) && !curTitle.equals(ctx.getAppTitle(true))) {
            return;
        }
        wnd.setTitle(ctx.getAppTitleDefault());
    }

    /**
     * Returns the status bar color read before any change, so a caller can restore it. A tint of 0
     * leaves the bar untouched.
     */
    public static int applyTheme(Activity activity) {
        int previousColor = BarUtils.getStatusBarColor(activity);
        int statusColor = AppThemeUtils.getThemeTintColor(activity);

        if (statusColor != 0) {
            BarUtils.setStatusBarColor(activity, statusColor);
        }
        return previousColor;
    }

}
