/*
 * Base service that shows a fixed notification while it exists and cancels it when destroyed.
 * Subclasses set notification and notificationId before onCreate runs, and choose the restart mode
 * through sticky and redeliver.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ForegroundService extends Service {
	public boolean sticky;
	public boolean redeliver;
	public int notificationId = 0;
	public Notification notification;
	public NotifyHelper notifier = new NotifyHelper(); 

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayUtils.init(this);

		notifier.context = this;
		notifier.manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		// Only a notification assigned before this check runs is shown; setting it later has no
		// effect here.
		if (notification != null) {
			notifier.show(notificationId, notification);
		}
	}
	
	@Override
	public void onDestroy() {
		if (notification != null) {
			notifier.cancel(notificationId);
		}
		
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);

		// redeliver takes priority over sticky when both are set.
		if (redeliver)
			return START_REDELIVER_INTENT;
		return sticky ? START_STICKY : START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start the service.
		return null;
	}
}
