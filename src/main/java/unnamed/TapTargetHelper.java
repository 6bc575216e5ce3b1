/*
 * Shows a one-time highlight around a view, built on the TapTargetView library and drawn in an
 * overlay added to the activity's decor view. The show overloads fill in centered gravity and a
 * shadow. The full overload then checks the window and the view's visibility and, for first-launch
 * use, a stored "s" + showcaseId flag in the "TapTargetView" store. TapTargetListener writes that
 * flag when the user clicks, long-clicks or cancels, then calls the DismissCallback. The overlay
 * paints a translucent bar over the status bar area.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.lang.reflect.Field;

public final class TapTargetHelper {
    /**
     * Defaults the gravity to centered on both axes, which targets the whole view.
     */
    public static boolean show(Activity act, boolean firstLaunch, String showcaseId, View fromView, String title, String desc,
                               DismissCallback dci) {
        return show(act, firstLaunch, showcaseId, fromView, title, desc, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, dci);
    }

    public static boolean show(Activity act, boolean firstLaunch, String showcaseId, View fromView, String title, String desc,
                               int gravity, DismissCallback dci) {
        // Defaults drawShadow to true.
        return show(act, firstLaunch, showcaseId, fromView, title, desc, true, gravity, dci);
    }

    public static boolean show(Activity act, boolean firstLaunch, String showcaseId, View fromView, String title, String desc,
                               boolean drawShadow, int gravity, DismissCallback dci) {
        // Returns false without showing anything when the window is invalid, when the view is null
        // or not shown, or, with firstLaunch, when the showcase's flag is already set.
        if (ActivityBase.IsWndInvalid(act)) {
            return false;
        } else if (null == fromView) {
            return false;
        } else if (!fromView.isShown()) {
            return false;
        } else if (firstLaunch && SharedDataCache.get(act, "TapTargetView").getBoolean("s" + showcaseId, false)) {
            // already shown once
            return false;
        }

        int radius = calculateRadius(fromView.getWidth(), fromView.getHeight());
        // The outer circle takes a theme color, with the literal as the default passed to
        // getThemeColor; the target circle is white on a dark color and black on a light one.
        final int c0 = ThemeUtils.getThemeColor(act, -8355712);
        final boolean darkBC = ColorHelper.isDark(c0);
        // The gravity is split into its horizontal and vertical parts, and only both centered uses
        // the whole view as the target.
        final int gh = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        final int gv = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        try {
            final TapTarget sc;
            if (Gravity.CENTER_HORIZONTAL == gh && Gravity.CENTER_VERTICAL == gv) {
                sc = TapTarget.forView(fromView, title, desc);
            } else {
                // clip the target area to the requested edges
                final int w = fromView.getWidth();
                final int h = fromView.getHeight();
                final int[] outLoc = new int[2];
                fromView.getLocationOnScreen(outLoc);
                // On each requested edge the box becomes a strip of min(view size, maxWH) from
                // that edge. With maxWH at 192 px and LEFT, a 300 px wide view keeps its leftmost
                // 192 px, while a 100 px wide one keeps all 100.
                final int maxWH = DisplayUtils.dpToPxInt(192);
                final Rect r = new Rect(outLoc[0], outLoc[1], outLoc[0] + w, outLoc[1] + h);
                if (Gravity.LEFT == gh) {
                    r.right = r.left + maxWH;
                    if (r.width() > w) {
                        r.right = r.left + w;
                    }
                } else if (Gravity.RIGHT == gh) {
                    r.left = r.right - maxWH;
                    if (r.width() > w) {
                        r.left = r.right - w;
                    }
                }
                if (Gravity.TOP == gv) {
                    r.bottom = r.top + maxWH;
                    if (r.height() > h) {
                        r.bottom = r.top + h;
                    }
                } else if (Gravity.BOTTOM == gv) {
                    r.top = r.bottom - maxWH;
                    if (r.height() > h) {
                        r.top = r.bottom - h;
                    }
                }
                sc = TapTarget.forBounds(r, title, desc);
                // The radius follows the clipped box, not the whole view.
                radius = calculateRadius(r.width(), r.height());
            }
            sc.cancelable(true);
            sc.tintTarget(true);
            sc.outerCircleColorInt(c0);
            sc.targetCircleColorInt(darkBC ? Color.WHITE : Color.BLACK);
            sc.outerCircleAlpha(0.9f);
            sc.drawShadow(drawShadow);
            sc.targetRadius(radius);
            final TapTargetListener listener = new TapTargetListener(showcaseId, dci);
            if (act == null) {
                throw new IllegalArgumentException("Activity is null");
            }
            final ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            final ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);
            // The overlay fills the decor view, and the content view is passed as its bounding
            // parent.
            decorView.addView(new TapTargetOverlay(act, decorView, content, sc, listener), params);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Half the larger side in dp is rounded down to a multiple of 8, plus 8, then clamped to
     * 44..96. If that half is 25 dp, the result is 24 + 8 = 32, raised to 44; if it is 150 dp, 152
     * is capped at 96.
     */
    public static int calculateRadius(int itemW, int itemH) {
        return Math.max(Math.min(96, DisplayUtils.pxToDpRounded(Math.max(itemW, itemH) * 0.5f) / 8 * 8 + 8), 44);
    }

    public static class TapTargetListener extends TapTargetView.Listener {

        public String showcaseId;
        public DismissCallback callback;
        /**
         * Set by every user-interaction handler here; a dismissal without one of them neither
         * stores the flag nor calls the callback.
         */
        public boolean clicked;

        public TapTargetListener(String showcaseId, DismissCallback cb) {
            this.showcaseId = showcaseId;
            this.callback = cb;
            clicked = false;
        }

        @Override
        public void onTargetClick(TapTargetView view) {
            clicked = true;
            view.dismiss(true);
        }

        @Override
        public void onTargetCancel(TapTargetView view) {
            clicked = true;
            view.dismiss(false);
        }

        /**
         * A long click is handled as a normal click, dismissing with success.
         */
        @Override
        public void onTargetLongClick(TapTargetView view) {
            clicked = true;
            onTargetClick(view);
        }

        @Override
        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
            if (clicked) {
                final Context context = view.getContext();
                // Writes the same "s" + showcaseId key that show checks under firstLaunch, so the
                // showcase is not offered again.
                final PrefStore2.Editor editor = SharedDataCache.get(context, "TapTargetView").edit();
                editor.putBoolean("s" + this.showcaseId, true);
                editor.apply();
                if (null != callback) {
                    callback.onDismiss();
                }
            }
        }

        @Override
        public void onOuterCircleClick(TapTargetView view) {
            clicked = true;
            view.dismiss(false);
        }
    }

    // Draws a translucent bar over the status bar area while the target is showing
    @SuppressLint("ViewConstructor")
    public final static class TapTargetOverlay extends TapTargetView {
        public Paint mPaint;
        public Rect sbHeightRect = null;
        public Field sTop, sBottom;

        public TapTargetOverlay(final Activity act, ViewManager parent, ViewGroup boundingParent, TapTarget config,
                                TapTargetView.Listener listener) {
            super(act, parent, boundingParent, config, listener);
            mPaint = new Paint();
            // Black at about 20% alpha.
            mPaint.setColor(0x33000000);
            mPaint.setStyle(Paint.Style.FILL);
            // This runs only on Lollipop and later with a visible status bar, and a status bar
            // height of 0 or less also leaves sbHeightRect null; in those cases onDraw just
            // delegates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BarUtils.isStatusBarVisible(act)) {
                int h = BarUtils.getDimenPixelSize(act.getResources(), "status_bar_height");
                if (h > 0) {
                    Point p = new Point();
                    DisplayUtils.getDisplaySize(act, p);
                    sbHeightRect = new Rect(0, 0, p.x, h);
                }
                try{
                    // Package-private TapTargetView fields read by reflection. If a lookup fails the field
                    // stays null, and its read, zero and restore steps are skipped.
                    sTop=TapTargetView.class.getDeclaredField("topBoundary");
                    sTop.setAccessible(true);
                }catch (Exception ex){}
                try {
                    sBottom=TapTargetView.class.getDeclaredField("bottomBoundary");
                    sBottom.setAccessible(true);
                }catch (Exception ex){}

            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (null != sbHeightRect && isVisible()) {
                // clear the boundaries while drawing, then restore them
                final int oTop;
                if(null!=sTop) {
                    int yt;
                    try {
                        yt=sTop.getInt(this);
                    }catch (Exception ex){yt=0;}
                    oTop=yt;
                }else{
                    oTop=0;
                }
                final int oBottom;
                if(null!=sBottom) {
                    int yt;
                    try {
                        yt=sBottom.getInt(this);
                    }catch (Exception ex){yt=0;}
                    oBottom=yt;
                }else{
                    oBottom=0;
                }
                if(null!=sTop) {
                    try {
                        sTop.setInt(this, 0);
                    } catch (Exception ex) {
                    }
                }
                if(null!=sBottom) {
                    try {
                        sBottom.setInt(this, 0);
                    } catch (Exception ex) {
                    }
                }
                super.onDraw(canvas);
                canvas.drawRect(sbHeightRect, mPaint);
                if(null!=sTop) {
                    try {
                        sTop.setInt(this, oTop);
                    } catch (Exception ex) {
                    }
                }
                if(null!=sBottom) {
                    try {
                        sBottom.setInt(this, oBottom);
                    } catch (Exception ex) {
                    }
                }
            } else {
                super.onDraw(canvas);
            }
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
