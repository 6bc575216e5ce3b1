/*
 * Shows the ads consent form when consent still matters, saves the user's choice, and reports it
 * back to a caller. showConsentForm builds a listener and the form, then posts timeoutTask for 2
 * seconds before starting the load; whichever of load, error or timeout comes first removes the
 * pending task. Results are stored in the ads_consent preferences as a code and a timestamp, and
 * are delivered to a ConsentFormCallback only while its activity is still reachable.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.lang.ref.WeakReference;
import java.net.URL;

public abstract class AdsConsentHelper {
    /**
     * Adds a weak preference slot so a settings screen can update the preference after the result
     * without keeping it alive.
     */
    public abstract static class PreferenceConsentCallback extends ConsentFormCallback {
        public WeakReference<Preference> preferenceRef;

        public PreferenceConsentCallback(Activity act) {
            super(act);
        }
    }

    public abstract static class ConsentFormCallback {
        /**
         * Held weakly so a pending form does not keep a finished activity in memory; results are
         * dropped once it is collected.
         */
        final public WeakReference<Activity> activityRef;

        public ConsentFormCallback(Activity act) {
            activityRef = new WeakReference<>(act);
        }

        abstract public void onConsentResult(Activity act, int result, boolean prefer);
    }

    public ConsentForm consentForm;
    public ConsentFormListener listener;
    /**
     * Set by the error path and reset before each load; a load that completes after an error or
     * timeout is not shown.
     */
    public boolean loadFailed;
    /**
     * Runs on the main thread 2 seconds after a load starts unless removed; since consentForm is
     * set by then, it goes through the listener's error path, which marks the load failed and
     * reports the stored consent code.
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
     * Returns false when shouldReport is set, when ads are disabled, or when the stored consent code
     * is 0 (no consent needed).
     */
    public boolean canShowConsentForm(Context ctx) {
        if (AppContext.getInstance().shouldReport()) {
            return false;
        }
        if (!AdManager.isAdsEnabled(ctx)) {
            return false;
        }
        int region = getConsentCode(ctx);
        if (region == 0) {
            return false;
        }
        return true;
    }

    public boolean showConsentForm(final Activity act, final ConsentFormCallback callback) {
        if (!canShowConsentForm(act)) {
            return false;
        }
        if(ActivityBase.IsWndInvalid(act)) {
            return false;
        }
        // The listener must exist before the form is built and before timeoutTask can run, as both
        // use it.
        listener = new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                MainThreadPoster.instance.removeCallbacks(timeoutTask);
                if(loadFailed ||
                    consentForm == null) {
                    return;
                }
                try {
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
                // Unknown or any status besides the two ad choices is saved as -1, so
                // canShowConsentForm still allows the form later.
                final int res = toConsentCode(consentStatus);
                final PrefStore2 pref = getConsentPrefs(AppContext.getInstance());
                final PrefStore2.Editor editor = pref.edit();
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
                loadFailed = true;
                MainThreadPoster.instance.removeCallbacks(timeoutTask);
                DumpWriter.writeDump(ctx, errorDescription, 1);

                // On error the previously stored code is reported, -1 if none was saved, and the
                // ad-free preference is reported as false.
                int res = getConsentCode(ctx);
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
        // loadFailed is cleared and the timeout posted before load so an immediate callback finds
        // the right state and can cancel the timer.
        loadFailed = false;
        MainThreadPoster.instance.postDelayed(timeoutTask, 2 * 1000);
        consentForm.load();
        return true;
    }

    /**
     * Codes 2 and -1 both show the non-personalised message; 0 and unrecognised codes clear the
     * summary.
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

    /** The consent kept for ads: "r" in the EEA or unknown, "s" the consent code, "t" when saved. */
    public static PrefStore2 getConsentPrefs(Context context) {
        return SharedDataCache.get(context, "ads_consent");
    }

    /** -1 not known (to be asked), 0 not needed, 1 personalised ads, 2 non-personalised ads. */
    public static int getConsentCode(Context context) {
        return getConsentPrefs(context).getInt("s", -1);
    }

    public static int toConsentCode(ConsentStatus status) {
        if (status == ConsentStatus.PERSONALIZED) {
            return 1;
        }
        return status == ConsentStatus.NON_PERSONALIZED ? 2 : -1;
    }
}
