package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

/**
 * The floating usage bubble: today's use of the app in front, red once its limit is passed. A tap
 * or a long press opens the quick launcher (satellite) around it; dragging moves it, and dropping
 * it on the target that slides in at the bottom (slidePopup) removes it until the next app comes
 * to the front. The position is kept in prefs.
 */
public final class UsageBubble extends OverlayWindow implements View.OnTouchListener {
    public SlideInPopup slidePopup;
    public SatelliteLauncher satellite;
    public final PrefStore prefs;
    public final TextView timeView;
    public float downX;
    public float downY;
    public int startX;
    public int startY;
    public boolean dragging;
    /** The app the bubble was removed for; it shows again when another app comes to the front. */
    public String removedFor;

    @SuppressLint("InflateParams")
    public UsageBubble(Context ctx, WindowManager windowManager, PrefStore prefs) {
        super(windowManager, createParams(ctx, prefs), (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.high_usage_bubble, null));
        this.prefs = prefs;
        timeView = (TextView) CommonUtils.findView(container, R.id.bubble_time);
        container.setOnTouchListener(this);
    }

    private static WindowManager.LayoutParams createParams(Context ctx, PrefStore prefs) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                CommonUtils.getOverlayWindowType(ctx),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.windowAnimations = 0;
        params.x = prefs.getInt("x", 0);
        params.y = prefs.getInt("y", DisplayUtils.dpToPxInt(160));
        return params;
    }

    /** Shows today's use of the app in front, or hides the bubble when it should not show. */
    @Override
    public void onAttached() {
        Context ctx = container.getContext();
        String pkg = AppUsageTracker.getInstance().lastPackage;
        if (null != removedFor && !removedFor.equals(pkg)) {
            removedFor = null;
        }
        UsageMonitor monitor = UsageMonitor.getInstance(ctx);
        // 0: always; otherwise only for apps with a limit
        boolean limited = null != pkg && monitor.isMonitored(pkg);
        if (null == pkg || null != removedFor || (PrefWnd.getBubbleShowWhen(ctx) != 0 && !limited)) {
            hide();
            return;
        }
        long used = AppUsageTracker.getInstance().getAppUsageTime(ctx, pkg);
        timeView.setText(DateHelper.formatDuration(ctx, used, 1, 2));
        boolean over = PrefWnd.isHighAppUsageEnabled(ctx) && monitor.getRemainingTime(ctx, pkg) < 0;
        timeView.setTextColor(over ? 0xFFFF5252 : 0xFFFFFFFF);
        show();
    }

    @Override
    public void onBeforeAttach() {
        layoutParams.x = Math.max(displayRect.left, Math.min(layoutParams.x, displayRect.right - DisplayUtils.dpToPxInt(64)));
        layoutParams.y = Math.max(displayRect.top, Math.min(layoutParams.y, displayRect.bottom - DisplayUtils.dpToPxInt(64)));
    }

    /** True when the bubble's centre is over the drop target at the bottom of the display. */
    public final boolean isOverDropTarget(float rawY) {
        return rawY >= displayRect.bottom - DisplayUtils.dpToPxInt(128);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                startX = layoutParams.x;
                startY = layoutParams.y;
                dragging = false;
                if (null != satellite) {
                    satellite.onDown(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (null != satellite && satellite.state == 1) {
                    // the launcher is open: the finger picks an app
                    satellite.onMove(ev);
                    return true;
                }
                if (null != satellite) {
                    satellite.onMove(ev);
                }
                if (!dragging && (null == satellite || satellite.state == 0)) {
                    dragging = true;
                    if (null != slidePopup) {
                        slidePopup.show();
                    }
                }
                if (dragging) {
                    layoutParams.x = startX + (int) (ev.getRawX() - downX);
                    layoutParams.y = startY + (int) (ev.getRawY() - downY);
                    updateLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    if (null != satellite) {
                        satellite.handleRelease(ev);
                    }
                    return true;
                }
                dragging = false;
                if (null != satellite) {
                    satellite.handleRelease(ev);
                }
                if (null != slidePopup && slidePopup.isVisible()) {
                    slidePopup.animateSlide(false);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOverDropTarget(ev.getRawY())) {
                    removedFor = AppUsageTracker.getInstance().lastPackage;
                    layoutParams.x = startX;
                    layoutParams.y = startY;
                    updateLayout();
                    hide();
                    MainRecv.sendBubbleRemovedDialog(container.getContext());
                } else {
                    PrefStore.PrefEditor editor = prefs.edit();
                    editor.putInt("x", layoutParams.x);
                    editor.putInt("y", layoutParams.y);
                    editor.apply();
                }
                return true;
        }
        return false;
    }
}
