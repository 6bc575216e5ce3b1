/*
 * Records screen views through a lazily created singleton. trackScreen ignores null or empty
 * names. Otherwise it posts a ScreenTrackTask to an owner that schedules runnables, or adds a
 * lifecycle observer to any other owner; both pass on the analytics instance and the screen name
 * for recording.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.base.util.blBaseAnalytics;

import java.util.Collection;

public final class ScreenAnalytics extends blBaseAnalytics {
	public static volatile ScreenAnalytics instance;

	public ScreenAnalytics(Context context, Collection<Object> trackers) {
		super();
	}

	public static ScreenAnalytics getInstance() {
		// Double-checked locking: the volatile field lets the unlocked first check see a fully
		// built instance. The second check inside the lock stops two threads from both
		// constructing one.
		if (instance == null) {
			synchronized (ScreenAnalytics.class) {
				if (instance == null) {
					instance = new ScreenAnalytics(AppContext2.getContext(), null);
				}
			}
		}
		return instance;
	}

	public static void trackScreen(LifecycleOwner owner, String screenName) {
        if (screenName == null) return;
        blBaseAnalytics analytics = getInstance();
		analytics.isReady();

		if (!TextUtils.isEmpty(screenName)) {
		    // Owners implementing RunnableScheduler get a posted ScreenTrackTask. Any other owner
		    // has an ActivityLifecycleObserver added to its Lifecycle.
		    if (owner instanceof RunnableScheduler) {
		        ((RunnableScheduler)owner).Post(new ScreenTrackTask(owner, analytics, screenName));
            } else {
                owner.getLifecycle().addObserver(
                    new blBaseAnalytics.ActivityLifecycleObserver(analytics, screenName, null));
            }
		}
	}

	/**
	 * Records the screen view of the activity once it runs.
	 */
	public static final class ScreenTrackTask extends ActivityTask {
		public final blBaseAnalytics analytics;
		public final String screenName;

		public ScreenTrackTask(LifecycleOwner owner, blBaseAnalytics analytics, String screenName) {
			// Owners that are not Activities are passed on as null.
			super(owner instanceof Activity ? (Activity) owner : null);
			this.analytics = analytics;
			this.screenName = screenName;
		}

		@Override
		public void perform(Activity activity) {
			analytics.isReady();
			// Recorded for the activity that runs the task.
			AnalyticsEvents.trackScreen(activity, screenName);
		}
	}
}
