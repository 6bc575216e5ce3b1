/*
 * Provider call that returns an empty Bundle on API 21 or later and null on older releases,
 * ignoring both arguments.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

public final class SdkGatedCall extends ProviderCaller {
    @Override
    public Bundle invoke(final String name, final Bundle extras) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new Bundle();
        }
        return null;
    }
}
