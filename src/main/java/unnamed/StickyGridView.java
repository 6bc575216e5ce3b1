/*
 * Sticky-header grid that lets a FastScrollHelper claim touch events first. When the helper's
 * onTrackTouch or onDragTouch reports that it handled an event, its stored result is returned.
 * Otherwise the grid's own handling runs. The TouchHandler callbacks give the helper direct access
 * to the parent grid's behaviour.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class StickyGridView extends StickyGridHeadersGridView implements FastScrollHelper.TouchHandler {
	public FastScrollHelper touchHelper = new FastScrollHelper(this);

	public StickyGridView(Context context) {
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
		if (touchHelper.onDragTouch(ev)) {
			return touchHelper.dragHandled;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onTrackTouch(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onDragTouch(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}
