/*
 * callProvider invokes a content provider method and never returns null. A thrown exception or a
 * null reply becomes a new Bundle with ":rs" set to false. Subclasses supply invoke.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public abstract class ProviderCaller {
    public static Bundle callProvider(final Context context, final Uri authority,
                                      final String arg, final String value, final Bundle extras) {
        Bundle result = null;
        try {
            result = context.getContentResolver().call(authority, arg, value, extras);
        } catch (Exception ignored) {
        }
        if (result == null) {
            result = new Bundle();
            result.putBoolean(":rs", false);
        }
        return result;
    }

    public abstract Bundle invoke(String method, Bundle extras);
}
