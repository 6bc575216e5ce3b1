/*
 * Consent callback for a preference screen that refreshes the linked preference's summary and can
 * open the license screen.
 */
package unnamed;

import android.app.Activity;
import android.preference.Preference;

import java.lang.ref.WeakReference;

public final class PreferenceDialogHelper extends AdsConsentHelper {

    public static final class PreferenceCallback extends AdsConsentHelper.PreferenceConsentCallback {
        public PreferenceCallback(Activity activity) {
			super(activity);
        }

        @Override
        public void onConsentResult(Activity activity, int status, boolean showSuccess) {
            WeakReference<Preference> reference = preferenceRef;
            // If the reference or its preference is gone, the summary update is skipped.
            if (reference != null) {
                Preference preference = reference.get();
                if (preference != null)
                    updateSummary(preference, status);
            }

            // The license screen opens after the summary update, only when showSuccess is set.
            if (showSuccess)
                LicenseActivity.launchLicense(activity);
        }
    }

}
