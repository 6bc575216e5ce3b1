/*
 * Builds the content Uri for this package's ".BpIpcProvider" authority on first call and caches it
 * in a static field.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public abstract class UserIdentity extends IpcProvider {
	public static Uri providerUri;

	public static Uri getProviderUri(Context context) {
		if(providerUri == null) {
			final String authority = context.getPackageName() + ".BpIpcProvider";
			providerUri = Uri.parse("content://" + authority);
		}
		return providerUri;
	}
}
