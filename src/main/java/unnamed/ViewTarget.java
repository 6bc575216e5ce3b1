/*
 * Showcase target tied to one view. runAction records the view's on-screen rectangle into bounds
 * and, on the first capture with a non-zero size, snapshots the view into a bitmap icon before
 * running the given action. If the view is not yet laid out with a real size, the capture waits
 * for a global layout pass through GlobalLayoutOnce.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

public class ViewTarget extends ShowcaseConfig {
    public final View target;

    public ViewTarget(View view, CharSequence title, CharSequence body) {
        super(title, body);
        if(view == null) {
            throw new IllegalArgumentException("Given null view to target");
        }

        this.target = view;
    }

    @Override
    public void runAction(final Runnable action) {
        final View view = this.target;
        Runnable captureTask = new Runnable() {
            @Override
            public void run() {
                int[] view_pos = new int[2];
                ViewTarget.this.target.getLocationOnScreen(view_pos);

                // Screen rectangle from position plus size; for example, a 50x40 view at (100,
                // 200) gives Rect(100, 200, 150, 240).
                Rect view_rect = new Rect(view_pos[0],
                        view_pos[1],
                        ViewTarget.this.target.getWidth() + view_pos[0],
                        ViewTarget.this.target.getHeight() + view_pos[1]);
                ViewTarget.this.bounds = view_rect;

                // An icon already set is kept, so later runs only refresh bounds. The size check
                // is needed because createBitmap rejects a zero width or height.
                if(ViewTarget.this.icon == null && ViewTarget.this.target.getWidth() > 0 && ViewTarget.this.target.getHeight() > 0) {
                    Bitmap view_bitmap = Bitmap.createBitmap(ViewTarget.this.target.getWidth(),
                            ViewTarget.this.target.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(view_bitmap);
                    ViewTarget.this.target.draw(canvas);
                    ViewTarget.this.icon = new BitmapDrawable(ViewTarget.this.target.getContext().getResources(), view_bitmap);
                    // Bounds match the drawable's intrinsic size, so it draws at full size from
                    // the origin.
                    ViewTarget.this.icon.setBounds(0,
                            0,
                            ViewTarget.this.icon.getIntrinsicWidth(),
                            ViewTarget.this.icon.getIntrinsicHeight());
                }

                action.run();
            }
        };
        boolean isReady = (ViewCompat.isLaidOut(view)) && view.getWidth() > 0 && view.getHeight() > 0;
        if(isReady) {
            captureTask.run();
        }
        else {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new GlobalLayoutOnce(observer, view, captureTask));
        }
    }
}
