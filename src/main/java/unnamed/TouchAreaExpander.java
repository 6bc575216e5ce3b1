/*
 * Enlarges a view's touch target: run() takes the first constructor argument's hit rectangle,
 * widens each side by the given amounts, and installs a TouchDelegate for that view on the last
 * constructor argument. The hit rectangle comes from the view's current layout, so run() is meant
 * to be posted after layout.
 */
package unnamed;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class TouchAreaExpander implements Runnable {
    public final View delegateView;
    public final View targetView;
    public final int extraTop;
    public final int extraBottom;
    public final int extraLeft;
    public final int extraRight;

    public TouchAreaExpander(View delegateView, int extraTop, int extraBottom,
                             int extraLeft, int extraRight, View targetView) {
        // The first argument is stored as targetView and the last as delegateView, so the first is
        // the view that is enlarged and the last receives the TouchDelegate.
        this.targetView = delegateView;
        this.extraTop = extraTop;
        this.extraBottom = extraBottom;
        this.extraLeft = extraLeft;
        this.extraRight = extraRight;
        this.delegateView = targetView;
    }

    @Override
    public void run() {
        final Rect delegateArea = new Rect();
        final View view = targetView;
        view.getHitRect(delegateArea);

        // The rectangle is in the parent's coordinates; for example, a top of 40 with extraTop 10
        // becomes 30.
        delegateArea.top -= extraTop;
        delegateArea.bottom += extraBottom;
        delegateArea.left -= extraLeft;
        delegateArea.right += extraRight;

        delegateView.setTouchDelegate(new TouchDelegate(delegateArea, view));
    }
}
