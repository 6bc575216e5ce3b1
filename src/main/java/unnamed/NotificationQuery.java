/*
 * Answers a provider call with the listener service's active notifications as a Parcelable array
 * under key "bs"; before Lollipop it returns null instead of a Bundle.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.util.SimpleStatusBarNotification;

public final class NotificationQuery extends ProviderCaller {
	@Override
	public Bundle invoke(String method, Bundle request) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final SimpleStatusBarNotification n[] = NotyListenerSrvc.fetchActiveNotifications();
			final Bundle bundle = new Bundle();
			bundle.putParcelableArray("bs", n);
			return bundle;
		}

		return null;
	}
}
