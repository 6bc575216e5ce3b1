/*
 * Shows the ads consent form when a preference is clicked, first storing a weak reference to the
 * preference in the callback holder. The click is consumed only when the preference's context is
 * an Activity, which showConsentForm requires; otherwise returning false lets default handling go
 * ahead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;

import java.lang.ref.WeakReference;

public class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final AdsConsentHelper owner;
    public final AdsConsentHelper.PreferenceConsentCallback holder;

    public PreferenceClickListener(final AdsConsentHelper owner, final AdsConsentHelper.PreferenceConsentCallback holder){
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Context ctx = preference.getContext();

        if (ctx instanceof Activity) {
            holder.preferenceRef = new WeakReference<>(preference);
            owner.showConsentForm((Activity)ctx, holder);

            return true;
        }

        return false;
    }
}
