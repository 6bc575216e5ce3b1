package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Listener which detaches itself on the next global layout event and then
 * runs an action.
 */
public final class GlobalLayoutOnce implements ViewTreeObserver.OnGlobalLayoutListener {
	public final Runnable action;
	public final ViewTreeObserver observer;
	public final View anchorView;

	public GlobalLayoutOnce(ViewTreeObserver observer, View view, Runnable action) {
		super();

		this.observer = observer;
		this.anchorView = view;
		this.action = action;
	}

	@Override
	public void onGlobalLayout() {
		// the stored observer may no longer be alive; fall back to the view's current one
		final ViewTreeObserver observer = this.observer.isAlive() ? this.observer : this.anchorView.getViewTreeObserver();
		// The listener is removed before running the action, so a layout caused by the action
		// cannot call it again.
		observer.removeOnGlobalLayoutListener(this);
		action.run();
	}
}
