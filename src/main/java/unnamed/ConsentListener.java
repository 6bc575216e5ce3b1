/*
 * Receives the result of a consent-information update, saves it to the consent preferences on a
 * background thread, and then reports to the caller on the main thread. On success it stores
 * whether the request location is in the EEA or unknown, a consent code and the save time, then
 * calls onResult(true). On failure it posts a notification with the error and calls
 * onResult(false) at once, saving nothing.
 */
package unnamed;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentListener
        implements ConsentInfoUpdateListener {
    public final ConsentInformation consentInfo;
    public final BooleanCallback callback;

    public ConsentListener(ConsentInformation consentInfo, BooleanCallback callback) {
        this.consentInfo = consentInfo;
        this.callback = callback;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus status) {
        final boolean inEea =
                this.consentInfo.isRequestLocationInEeaOrUnknown();
        int tmpStatus = AdsConsentHelper.toConsentCode(status);
        // A code of -1 is stored as 0 only when the location is known to be outside the EEA. For
        // example, -1 with inEea false becomes 0, while -1 with inEea true stays -1.
        final int consentValue =
                (tmpStatus == -1 && !inEea) ? 0 : tmpStatus;
        TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
            @Override
            public void run() {
                PrefStore2.Editor editor =
                        AdsConsentHelper.getConsentPrefs(AppContext.getInstance()).edit();
                editor.putBoolean("r", inEea);
                editor.putInt("s", consentValue);
                editor.putLong("t", System.currentTimeMillis());
                editor.apply();
                // The callback is queued on the main thread only after apply() has been called, so
                // it fires after the write has been issued.
                TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
                    @Override
                    public void run() {
                        BooleanCallback consent = callback;
                        if (consent != null) {
                            StartupActivity.ConsentStep step =
                                    (StartupActivity.ConsentStep) consent;
                            step.onResult(true);
                        }
                    }
                }, ThreadPool.MAIN);
            }
        }, ThreadPool.BACKGROUND);
    }

    @Override
    public void onFailedToUpdateConsentInfo(String error) {
        CommonUtils.postNotification(
                AppContext.getInstance(),
                "update consent info err:" + error
        );
        // Unlike the success path, the failure result is delivered on the calling thread with
        // nothing saved.
        BooleanCallback consent = this.callback;
        if (consent != null) {
            StartupActivity.ConsentStep step =
                    (StartupActivity.ConsentStep) consent;
            step.onResult(false);
        }
    }
}
