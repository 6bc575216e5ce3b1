/*
 * Runs after a task that yields a Notification and decides how it is delivered; cancelled or
 * failed tasks and null results do nothing, and the method always returns null. When an icon theme
 * is set and UsageDao.isValidPackageName rejects it, the theme is resolved to an add-on component.
 * If that add-on is present and enabled, the notification's content intent, views, priority and
 * the battery level go to it in a Bundle through the manager's BatteryAddOnHost. Every other case
 * posts the notification directly with id 102. A theme naming a missing or disabled add-on is
 * first reset to "white".
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

public final class NotificationForwarder implements Continuation {

	@Override
	public Object then(ThreadPool task) {
		if (!task.isCancelled() && !task.hasError()) {
			Notification n = (Notification) task.getResult();
			if (n != null) {
				boolean processed;
				final AppContext2 state = AppContext2.getInstance();

				// Result is not used; the call is kept for its side effects.
				AddOnManager.isAvailable();
				if (!PrefWnd.isMuaIconThemeEmpty(state)) {
					processed = true;
					String pkgName = PrefWnd.getMuaNotyIconTheme(state);
					if (!UsageDao.isValidPackageName(pkgName)) {
						ComponentName c;

						AddOnManager am = AddOnManager.getInstance(state);
						c = am.findComponent(pkgName);
						AddonInfo i;
						// i is assigned inside the condition and read only once c is known to be
						// non-null; a missing component, a missing info entry or a disabled add-on
						// all count as failure.
						if (c == null || null == (i = am.infos.get(c)) || i.disabled) {
							PrefWnd.setMuaNotyIconTheme(state, "white");
							processed = false;
						} else {
							float battLv = BatteryUtils.getBatteryLevel();
							AddOnManager manager = AddOnManager.getInstance(state);
							PendingIntent contentIntent = n.contentIntent;
							RemoteViews contentView = n.contentView;
							RemoteViews bigContentView = n.bigContentView;
							int priority = n.priority;
							// The add-on host is created lazily, on first use.
							if (manager.service == null) {
								manager.service = new BatteryAddOnHost(manager.context);
							}
							Bundle bundle = new Bundle();
							bundle.putFloat("bl", battLv);
							bundle.putParcelable("cpi", contentIntent);
							bundle.putParcelable("rv", contentView);
							// "brv" is added only when the notification has a big view, so a
							// receiver cannot count on that key.
							if (bigContentView != null) {
								bundle.putParcelable("brv", bigContentView);
							}
							bundle.putInt("ivd", R.id.icon);
							bundle.putInt("pri", priority);
							BatteryAddOnHost connector = manager.service;
							// When the host is not active nothing is sent, and processed stays
							// true, so nothing is posted either.
							if (connector.isActive()) {
								// Switches to the component only when the host has no connection
								// for it yet, before running the call with the bundle.
								if (!connector.connections.containsKey(c)) {
									connector.switchTo(c);
								}
								connector.execute(c, new AddOnManager.ServiceCallback(connector, bundle), 0, bundle);
							}
						}
					} else {
						processed = false;
					}
				} else {
					processed = false;
				}

				if (!processed) {
					AutoEmailHelper.notifyById(state, 102, n);
				}
			}
		}

		return null;
	}

}
