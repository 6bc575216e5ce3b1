/*
 * A ListView that lets a FastScrollHelper see each touch first. When the helper claims an event,
 * the helper's stored flag becomes the return value. Otherwise normal ListView handling runs.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollInterceptListView extends ListView implements FastScrollHelper.TouchHandler {
    public FastScrollHelper touchHelper = new FastScrollHelper(this);

    public ScrollInterceptListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchHelper.onTrackTouch(ev)) {
            return touchHelper.trackHandled;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchHelper.onDragTouch(ev)){
            return touchHelper.dragHandled;
        }
        try {
            // Exceptions from ListView touch handling are swallowed, and the event is reported as
            // unhandled.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * These callbacks give the helper the base ListView behaviour directly, skipping the overrides
     * above so no loop forms. Drag maps to interception and track maps to touch handling.
     */
    @Override
    public boolean onDragTouch(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTrackTouch(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
}
