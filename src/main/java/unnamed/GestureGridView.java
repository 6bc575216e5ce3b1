/*
 * A GridView that lets a FastScrollHelper claim touch events first and falls back to stock
 * GridView handling when the helper declines; its TouchHandler methods reach that stock handling
 * directly, bypassing this class's overrides.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class GestureGridView extends GridView implements FastScrollHelper.TouchHandler {
    public FastScrollHelper swipeHelper;

    public GestureGridView(Context context) {
        super(context);

        swipeHelper = new FastScrollHelper(this);
    }
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // When the helper claims the event, its trackHandled flag, not the call's return value,
        // decides interception.
        if (swipeHelper.onTrackTouch(ev)) {
            return swipeHelper.trackHandled;
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(final MotionEvent paramMotionEvent) {
        if (swipeHelper.onDragTouch(paramMotionEvent)) {
            return swipeHelper.dragHandled;
        }
        // Exceptions from GridView's own touch handling are swallowed and the event reported
        // unhandled.
        try {
            return super.onTouchEvent(paramMotionEvent);
        } catch (Exception localException) {}
        return false;
    }
    @Override
    public boolean onDragTouch(final MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean onTrackTouch(final MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception localException) {}
        return false;
    }
}
