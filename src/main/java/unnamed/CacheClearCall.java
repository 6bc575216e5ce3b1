/*
 * Provider call that refreshes the license state. It ignores name and extras and always answers
 * with an empty Bundle.
 */
package unnamed;

import android.os.Bundle;

public final class CacheClearCall extends ProviderCaller {
    @Override
    public Bundle invoke(final String name, final Bundle extras) {
        AppContext2 context = AppContext2.getInstance();
        LicenseActivity.refreshLicenseState(context, null);
        return new Bundle();
    }
}
