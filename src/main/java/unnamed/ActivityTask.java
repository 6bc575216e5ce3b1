package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.lang.ref.WeakReference;

/** Task that runs on an activity held by a weak reference. */
public abstract class ActivityTask implements Runnable
{
	/** Reference to the activity on which this task {@link ActivityTask#perform(Activity)}s. */
	public final WeakReference<Activity> activity;

	/** Reference to the fragment associate with this task. */
	public WeakReference<Fragment> fragment;

	/** @param activity The activity on which this task will {@link #perform(Activity)}. */
	public ActivityTask(Activity activity)
	{
		// Only an activity implementing RunnableScheduler is kept. Any other activity leaves the
		// reference empty, so run never calls perform.
		if (activity instanceof RunnableScheduler) this.activity = new WeakReference<>(activity);
		else this.activity = new WeakReference<>(null);
	}

	@Override public final void run ()
	{
		final Activity activity = getActivity();
		// Skips perform when the activity has been collected, its window is invalid, or no
		// AppContext instance exists.
		if (activity != null && !blBaseGgFrgWnd.IsWndInvalid(activity) && AppContext.getInstance() != null)
			perform(activity);
	}

	/** @return The activity on which this task will {@link #perform(Activity)}. */
	public final Activity getActivity ()
	{
		return activity.get();
	}

	/**
	 * Perform scheduled work.
	 * @param activity Activity on which this task will {@link #perform(Activity)}.
	 */
	public abstract void perform (Activity activity);
}
