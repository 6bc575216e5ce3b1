package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.base.util.blBaseAnalytics;

import java.util.Collection;

public final class ScreenAnalytics extends blBaseAnalytics {
	/**
	 * volatile is required for the double-checked locking below, so other threads see a fully
	 * constructed instance.
	 */
	public static volatile ScreenAnalytics instance;

	public ScreenAnalytics(Context context, Collection<Object> trackers) {
		super();
	}

	public static ScreenAnalytics getInstance() {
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
        // Null and empty names are both ignored.
        if (screenName == null) return;
        blBaseAnalytics analytics = getInstance();
		analytics.isReady();

		if (!TextUtils.isEmpty(screenName)) {
		    // Owners implementing RunnableScheduler get a posted ScreenTrackTask. Any other owner
		    // has an ActivityLifecycleObserver passed to its Lifecycle via 齃.
		    if (owner instanceof RunnableScheduler) {
		        ((RunnableScheduler)owner).Post(new ScreenTrackTask(owner, analytics, screenName));
            } else {
                owner.getLifecycle().齃(
                    new blBaseAnalytics.ActivityLifecycleObserver(analytics, screenName, null));
            }
		}
	}
}
