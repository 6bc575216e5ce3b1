package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.lorsaza.gphone.base.util.blBaseAnalytics;

import unnamed.AbstractPreferencesProvider.PreferenceStore;

/**
 * The rate-us panel's button: records that the app was rated ("rate_us", with its time
 * "rate_us_time"), logs it and tells the window, which opens the store page.
 */
public final class RateUsHelper implements View.OnClickListener {
    public interface RateUsCallback {
        void onRateYes();
    }

    public Activity activity;
    public RateUsCallback listener;
    public PreferenceStore prefs;
    public blBaseAnalytics analytics;

    /** Stamps the rating time of an app rated before the time was kept. */
    public static void markRatePrompted(PreferenceStore prefs) {
        prefs.edit2().putLong("rate_us_time", System.currentTimeMillis()).apply();
    }

    public static void markRatePrompted(SharedPreferences prefs) {
        prefs.edit().putLong("rate_us_time", System.currentTimeMillis()).apply();
    }

    @Override
    public void onClick(View v) {
        if (prefs != null) {
            prefs.edit2().putBoolean("rate_us", true).putLong("rate_us_time", System.currentTimeMillis()).apply();
        }
        if (analytics != null && activity != null) {
            analytics.isReady();
            AnalyticsEvents.logEvent(activity, "rate_us", "rate", "rate_us_yes", 1L);
        }
        if (listener != null) {
            listener.onRateYes();
        }
    }
}
