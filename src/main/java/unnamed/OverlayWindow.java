/*
 * Manages one container view that is added to a WindowManager as an overlay. attach adds it
 * hidden, show and hide switch its visibility, updateLayout reapplies layoutParams while it is
 * attached, and detach or onStop remove it. It also keeps the status bar and navigation bar sizes
 * and displayRect, the area the display occupies on screen. These are measured at construction and
 * again on configuration changes. Subclasses can hook onBeforeAttach, which runs before every add
 * and layout update, and onAttached.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayWindow {
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final ViewGroup container;
    /**
     * Set only after addView succeeds and cleared only after removeView succeeds; attach uses it
     * to refuse a second add.
     */
    public boolean attached;
    public Rect viewRect;
    public int[] location;
    public final Rect displayRect;
    public final Point screenSize;
    public int navBarWidth;
    public int navBarHeight;
    public final Point displaySize;
    public int statusBarHeight;

    public OverlayWindow(WindowManager windowManager, WindowManager.LayoutParams layoutParams, ViewGroup container) {
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.container = container;
        attached = false;
        viewRect = new Rect();
        location = new int[2];
        displayRect = new Rect();
        screenSize = new Point();
        displaySize = new Point();
        updateSizes(container.getContext());
    }

    public final boolean isVisible() {
        return (container.getVisibility() == View.VISIBLE);
    }

    public final void updateLayout() {
        if (!attached) {
            return;
        }
        // Runs before each layout update as well as before the first add, so a subclass can adjust
        // layoutParams first; errors are logged, not thrown.
        onBeforeAttach();
        try {
            windowManager.updateViewLayout(container, layoutParams);
        } catch (Throwable ex) {
            CommonUtils.logError(container.getContext(), "failed to update overlay layout", ex);
        }
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public boolean attach() {
        if (attached) {
            return false;
        }
        onBeforeAttach();
        try {
            windowManager.addView(container, layoutParams);
            attached = true;
            // The overlay starts hidden, so show must be called to display it.
            container.setVisibility(View.GONE);
            onAttached();
            return true;
        } catch (Throwable ex) {
            CommonUtils.logError(container.getContext(), "failed to show overlay", ex);
            return false;
        }
    }

    /**
     * Returns the shared viewRect, which the next call overwrites; a view that is not visible
     * gives an empty rect, and a visible one gives its screen position plus its measured size.
     */
    public final Rect getViewBounds(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            viewRect.setEmpty();
        } else {
            view.getLocationOnScreen(location);
            viewRect.left = location[0];
            viewRect.top = location[1];
            viewRect.right = viewRect.left + view.getMeasuredWidth();
            viewRect.bottom = viewRect.top + view.getMeasuredHeight();
        }
        return viewRect;
    }

    public final void updateSizes(Context ctx) {
        statusBarHeight = BarUtils.getStatusBarHeight(ctx);
        Resources res = ctx.getResources();
        navBarWidth = BarUtils.hasNavigationBar(ctx) ? BarUtils.getDimenPixelSize(res, "navigation_bar_width") : 0;
        navBarHeight = BarUtils.getNavigationBarHeight(ctx);
        // Portrait example: a screen of 1080x2340, navBarHeight 126 and a display height of 2088
        // give bottom 2340 - 126 = 2214 and top 2214 - 2088 = 126.
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayUtils.getRealDisplaySize(ctx, screenSize);
            DisplayUtils.getDisplaySize(ctx, displaySize);
            int left, top, right, bottom;
            if (CommonUtils.isLandscape(ctx)) { // left or right nav bar
                right = screenSize.x - navBarWidth;
                bottom = screenSize.y;
                left = right - displaySize.x;
                top = 0;
            } else { // bottom nav bar
                right = screenSize.x;
                bottom = screenSize.y - navBarHeight;
                left = 0;
                top = bottom - displaySize.y;
            }
            displayRect.set(left, top, right, bottom);
        } else {
            // Below API 28, the rect is simply the display size placed at the origin.
            DisplayUtils.getDisplaySize(ctx, displaySize);
            displayRect.set(0, 0, displaySize.x, displaySize.y);
        }
    }

    /**
     * Recomputes the geometry only; the window layout is not updated here.
     */
    public void onConfigurationChanged(Context ctx) {
        updateSizes(ctx);
    }

    public void onAttached() {
    }

    public void onBeforeAttach() {
    }

    public void onStop(Context ctx) {
        if (attached) {
            detach();
        }
    }

    /**
     * Returns true even when removeView throws, and in that case attached keeps its value.
     */
    public boolean detach() {

        try {
            windowManager.removeView(container);
            attached = false;
        } catch (Throwable ex) {
        }

        return true;
    }
}
