package unnamed;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;

import androidx.appcompat.app.ResourcesFlusher;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.lang.ref.WeakReference;
import java.net.URL;

public abstract class AdsConsentHelper {
    /**
     * Holds the activity weakly, so a pending consent form does not keep a finished activity
     * alive.
     */
    public abstract static class PreferenceConsentCallback extends ConsentFormCallback {
        public WeakReference<Preference> preferenceRef;

        public PreferenceConsentCallback(Activity act) {
            super(act);
        }
    }

    public abstract static class ConsentFormCallback {
        final public WeakReference<Activity> activityRef;

        public ConsentFormCallback(Activity act) {
            activityRef = new WeakReference<>(act);
        }

        abstract public void onConsentResult(Activity act, int result, boolean prefer);
    }

    public ConsentForm consentForm;
    public ConsentFormListener listener;
    public boolean loadFailed;
    /**
     * Posted 2 s after load starts. It goes through the error path, which sets loadFailed, so a
     * load that finishes later is not shown.
     */
    public final Action timeoutTask = new Action() {
        @Override
        public void run() {
            if(consentForm != null) {
                // takes too long to load, abort
                listener.onConsentFormError("take long time to load consent form, abort!");
            }
        }
    };

    /**
     * Returns false when shouldReport is set, when ads are disabled, or when ResourcesFlusher.齃
     * returns 0.
     */
    public boolean canShowConsentForm(Context ctx) {
        if (AppContext.getInstance().shouldReport()) {
            return false;
        }
        if (!AdManager.isAdsEnabled(ctx)) {
            return false;
        }
        int region = ResourcesFlusher.齃(ctx);
        if (region == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the form was built and loading began. The result arrives later
     * through callback, and only if the activity is still alive.
     */
    public boolean showConsentForm(final Activity act, final ConsentFormCallback callback) {
        if (!canShowConsentForm(act)) {
            return false;
        }
        if(ActivityBase.IsWndInvalid(act)) {
            return false;
        }
        listener = new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Cancels the timeout, so a form that has loaded is not then reported as an error.
                MainThreadPoster.INSTANCE.removeCallbacks(timeoutTask);
                // Drops a load that finishes after a timeout or an error.
                if(loadFailed ||
                    consentForm == null) {
                    return;
                }
                try {
                    // A failure to show is swallowed, and in that case callback is never called.
                    consentForm.show();
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void onConsentFormOpened() {
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus,
                                            Boolean userPrefersAdFree) {
                final int res = ResourcesFlusher.齃(consentStatus);
                final PrefStore2 pref = ResourcesFlusher.キ(AppContext.getInstance());
                final PrefStore2.Editor editor = pref.edit();
                // Stores the consent code under "s" and the time it was stored under "t".
                editor.putInt("s", res);
                editor.putLong("t", System.currentTimeMillis());
                editor.apply();
                final boolean prefersAdFree = userPrefersAdFree;
                final Activity activity = callback.activityRef.get();
                if (activity != null) {
                    callback.onConsentResult(activity, res, prefersAdFree);
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                final AppContext ctx = AppContext.getInstance();
                CommonUtils.postNotification(ctx, "show consent dlg err:" + errorDescription);
                // The flag is set before cancelling, so a load callback that arrives later returns
                // without showing.
                loadFailed = true;
                MainThreadPoster.INSTANCE.removeCallbacks(timeoutTask);
                DumpWriter.writeDump(ctx, errorDescription, 1);

                int res = ResourcesFlusher.齃(ctx);
                final Activity activity = callback.activityRef.get();
                if (activity != null) {
                    callback.onConsentResult(activity, res, false);
                }
            }
        };
        try {
            URL url = new URL("http://android.appmaker.example/privacy_policy.htm");
            consentForm = new ConsentForm.Builder(act, url)
                .withListener(listener)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        } catch(Exception e) {
            return false;
        }
        // Cleared before the timeout is posted, so a flag left by an earlier attempt does not
        // suppress this one.
        loadFailed = false;
        MainThreadPoster.INSTANCE.postDelayed(timeoutTask, 2 * 1000);
        consentForm.load();
        return true;
    }

    /**
     * 1 shows the personalised-ads message, 2 and -1 show the non-personalised message, and any
     * other value clears the summary.
     */
    public static void updateSummary(Preference pref, int consent) {
        switch(consent) {
            case 1:
                pref.setSummary(StringIds.bab_person_ads_yes_msg);
                break;
            case 2:
            case -1:
                pref.setSummary(StringIds.bab_person_ads_no_msg);
                break;
            default:
                pref.setSummary(null);
                break;
        }
    }
}
