/*
 * IntentService base that ties a notification to the service's lifetime. onCreate sets up notifier
 * and shows the notification if a subclass assigned it and notificationId beforehand. onDestroy
 * cancels the same id before the service shuts down.
 */
package unnamed;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotifyingService extends IntentService {
    public NotifyHelper notifier = new NotifyHelper();
    public int notificationId;
    public Notification notification;

    public NotifyingService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayUtils.init(this);
        notifier.context = this;
        notifier.manager = (NotificationManager)
          getSystemService(Context.NOTIFICATION_SERVICE);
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
        // Passes the intent to onStart, which queues it for the worker thread. START_NOT_STICKY
        // stops the system from restarting the service after it is killed.
        super.onStart(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
