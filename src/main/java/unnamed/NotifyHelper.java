package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

/**
 * Keeps a service in the foreground with its notification: show and notify post the notification
 * as the service's foreground one, cancel takes the service out of the foreground and removes it.
 */
public final class NotifyHelper {
	public Service context;
	public NotificationManager manager;

	public void show(int id, Notification notification) {
		try {
			context.startForeground(id, notification);
		} catch (Exception e) {
			AppContext.logError(e, "startForeground", true);
		}
	}

	public void notify(int id, Notification notification) {
		show(id, notification);
	}

	public void cancel(int id) {
		try {
			context.stopForeground(true);
		} catch (Exception e) {
			AppContext.logError(e, "stopForeground", true);
		}
		if (manager != null) {
			manager.cancel(id);
		}
	}
}
