/*
 * Provider call that reads a decimal flag mask from name. When bit 1 is set it clears the
 * DateHelper cache, and it always returns an empty Bundle.
 */
package unnamed;

import android.os.Bundle;

/**
 * flags bit value:
 * 1: clear cache
 */
public final class FlagCallHandler extends ProviderCaller {
    @Override
    public Bundle invoke(final String name, final Bundle extras) {
        try {
            int flags;
            // With a null name no bits are set. A name that is not a number throws
            // NumberFormatException, which is caught below, so nothing is done.
            if (name == null) {
                flags = 0;
            } else {
                flags = Integer.parseInt(name);
            }

            // For example, "3" has bit 1 set and clears the cache, while "2" does not.
            if ((flags & 1) == 1) {
                final AppContext2 context = AppContext2.getInstance();
                DateHelper.clearCache(context);
            }
        } catch (Exception e) {
        }
        return new Bundle();
    }
}
