/*
 * Register it on the view's ViewTreeObserver. onPreDraw unregisters itself before running the
 * task, and returning true lets that frame draw.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a task once, before the view's next draw.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	public final View view;
	public final Runnable task;

	public PreDrawListener(View view, Runnable task) {
		this.view = view;
		this.task = task;
	}

	@Override
	public boolean onPreDraw() {
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		task.run();
		return true;
	}
}
