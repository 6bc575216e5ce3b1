package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view waiting in ViewQueueHandler's queue to be shown over an activity (or in a container),
 * one at a time.
 */
public class PendingView {
	/** Told when the view is attached and detached. */
	public interface Listener {
		void onAttached();

		void onDetached();
	}

	public Activity activity;
	public ViewGroup container;
	public Listener listener;
	public final View view;
	public boolean cancelled;

	public PendingView(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public boolean isShowing() {
		return view.getParent() != null;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
