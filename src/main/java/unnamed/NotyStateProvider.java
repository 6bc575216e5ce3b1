/*
 * Reports whether the notification listener service is connected, as the boolean "c" in a new
 * Bundle, on Lollipop and later. Older versions get null, and the method name and extras are
 * ignored.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;

public final class NotyStateProvider extends ProviderCaller {
	@Override
	public Bundle invoke(String method, Bundle extras) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final boolean connected;
			connected = NotyListenerSrvc.isListenerConnected();
			final Bundle out = new Bundle();
			out.putBoolean("c", connected);
			return out;
		} else
			return null;
	}
}
