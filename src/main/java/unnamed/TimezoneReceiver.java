package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a time zone change, drops the app's cached date formats.
 */
public final class TimezoneReceiver extends BroadcastReceiver {
	public final AppContext app;

	public TimezoneReceiver(AppContext app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		app.resetCaches(intent.getAction());
	}
}
