package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The app's usage events (category, action, label, value) and screen views. No analytics service
 * is part of this build: events go to the system log.
 */
public final class AnalyticsEvents {
	public static final String TAG = "Analytics";

	public static void sendEvent(Context context, String category, String action, String label, long value) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "=" + value);
	}

	public static void logEvent(Context context, String category, String action, String label, long value) {
		sendEvent(context, category, action, label, value);
	}

	public static void trackEvent(Context context, String category, String action, String label, long value) {
		sendEvent(context, category, action, label, value);
	}

	public static void trackScreen(Activity activity, String screenName) {
		Log.i(TAG, "screen " + screenName);
	}

	public static void trackAdClick(Context context, Object adNetwork) {
		sendEvent(context, "ad", "click", String.valueOf(adNetwork), 1L);
	}
}
