/*
 * Broadcast receiver bound to one BgSrvc; it ignores null intents and passes every other intent,
 * with the context and itself, to BgSrvc.dispatchIntent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;

public class ServiceReceiver extends BroadcastReceiver {
	public final BgSrvc service;

	public ServiceReceiver(BgSrvc svc) {
		service = svc;
	}

	@Override
	public void onReceive(Context ctx, Intent it) {
		if (it == null) {
			return;
		}
		BgSrvc.dispatchIntent(service, ctx, it, this);
	}
}
