/*
 * Base for job intent services: onCreate initialises display metrics and a NotifyHelper, and an
 * exception thrown by onStartCommand becomes a logged error plus START_NOT_STICKY.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

public abstract class BaseJobIntentService extends SafeJobIntentService {
	public NotifyHelper notifier = new NotifyHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayUtils.init(this);
		// notifier receives its context and NotificationManager only here, so it has neither
		// before onCreate.
		notifier.context = this;
		notifier.manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			return super.onStartCommand(intent, flags, startId);
		} catch (Exception e) {
			AppContext.logError(e, "blBaseJobIntentService err", true);
			return Service.START_NOT_STICKY;
		}
	}
}
