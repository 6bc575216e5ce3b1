/*
 * Listens for status bar notifications and turns changes in the active set into per-package usage
 * and log records. A static instance and connected flag, written under the class lock by the
 * lifecycle callbacks, back the static accessors; in debug mode those accessors ask the IPC
 * provider instead. Each posted or removed callback restarts a 350 ms delayed refreshTask on the
 * global worker. That task fetches the active notifications and diffs them against
 * lastNotifications through syncNotifications, which dispatches new entries as posts and vanished
 * ones as removals. Posts travel to the worker in pooled NotyEntry objects.
 */
package com.lorsaza.gphone.uninstaller.bg.noty;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pools;

import com.lorsaza.gphone.uninstaller.bg.ipc.MyBpIpcProvider;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.util.SimpleStatusBarNotification;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.ActionConsumer;
import unnamed.AppContext;
import unnamed.AppContext2;
import unnamed.AppThemeUtils;
import unnamed.BaseWindow;
import unnamed.ByteDecoder;
import unnamed.CommonUtils;
import unnamed.GlobalWorkerHandler;
import unnamed.UserIdentity;
import unnamed.PrefStore;
import unnamed.PrefsCache;
import unnamed.ProviderCaller;
import unnamed.UsageDao;

/**
 * monitor notifications and log them
 */
public final class NotyListenerSrvc extends NotificationListenerService {

	/**
	 * whether NotyListenerSrvc is connected to notification manager
	 */
	public static boolean
	isListenerConnected() {
		final AppContext cx = AppContext2.getInstance();
		final boolean connected;
		if (cx.debugMode) {
			boolean ret = false;
			if (MyBpIpcProvider.isIpcReady()) {
				final Bundle bd = ProviderCaller.callProvider(cx,
						UserIdentity.getProviderUri(cx), "IsNotificationListenerServiceConnected", null, null);
				// ":rs" marks a successful provider call and "c" carries the answer. If either is
				// absent, the result is false.
				if (bd.getBoolean(":rs", false)) {
					ret = bd.getBoolean("c", false);
				}
			}
			connected = ret;
		} else {
			synchronized (NotyListenerSrvc.class) {
				connected = NotyListenerSrvc.connected;
			}
		}
		return connected;
	}

	/**
	 * Get current active notifications.
	 *
	 * @return null on failure
	 */
	public static SimpleStatusBarNotification[]
	fetchActiveNotifications() {
		// On low-RAM devices this returns null without any query.
		if (!CommonUtils.isNotLowRamDevice()) {
			return null;
		}
		final AppContext cx = AppContext2.getInstance();
		final SimpleStatusBarNotification[] notifications;
		if (cx.debugMode) {
			SimpleStatusBarNotification[] ret = null;
			if (MyBpIpcProvider.isIpcReady()) {
				final Bundle bd = ProviderCaller.callProvider(cx,
						UserIdentity.getProviderUri(cx), "GetActiveNotifications", null, null);
				// The class loader must be set before the array is read so the parcelables can be
				// rebuilt as SimpleStatusBarNotification.
				bd.setClassLoader(SimpleStatusBarNotification.class.getClassLoader());
				if (bd.getBoolean(":rs", false)) {
					final Parcelable[] notys = bd.getParcelableArray("bs");
					// Below Lollipop, or when "bs" is missing, the result stays null.
					if (notys != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						ret = new SimpleStatusBarNotification[notys.length];
						for (int i = 0, c = notys.length; i < c; ++i) {
							ret[i] = (SimpleStatusBarNotification) notys[i];
						}
					}
				}
			}
			notifications = ret;
		} else {
			synchronized (NotyListenerSrvc.class) {
				if (instance == null) {
					CommonUtils.postNotification(cx, "NotyListenerSrvc inst is null, permission is not granted to access!");
					return null;
				}
				StatusBarNotification[] bn = null;
				// While disconnected, bn stays null, so the method posts a notice and returns
				// null.
				if (!connected) {
					CommonUtils.postNotification(cx, "failed to get active notifications due to NotyListenerSrvc is disconnected!");
				} else {
					try {
						bn = instance.getActiveNotifications();
					} catch (Throwable err) {
						CommonUtils.logError(cx, "read active notifications err", err);
					}
				}
				// An empty active list also returns null, so callers cannot tell "none active"
				// from failure.
				if (bn == null || bn.length == 0) {
					return null;
				}
				notifications = new SimpleStatusBarNotification[bn.length];
				for (int i = 0; i < bn.length; ++i) {
					notifications[i] = new SimpleStatusBarNotification(bn[i]);
				}
			}
		}
		return notifications;
	}

	/**
	 * instance and connected are written under the class lock in lifecycle callbacks. instance is
	 * volatile, so refreshTask can read it without that lock.
	 */
	public static volatile NotyListenerSrvc instance;
	public static boolean connected;

	/**
	 * Snapshot from the previous refresh or connect; it is the baseline that syncNotifications
	 * diffs against.
	 */
	public static SimpleStatusBarNotification[] lastNotifications;

	/**
	 * Created in onCreate; the posted and removed callbacks skip scheduling while it is null.
	 */
	public NotyHandler notyHandler;

	/**
	 * handle, analyse and log notifications
	 */
	public static final class NotyHandler {
		/**
		 * handle notification post request
		 */
		public final ActionConsumer<NotyEntry> postQueue = new ActionConsumer<NotyEntry>() {

			@Override
			public void accept(NotyEntry noty) {
				if (noty == null) {
					return;
				}
				final AppContext2 cx = AppContext2.getInstance();

				// Fields are copied to locals before the entry goes back to the pool, because
				// dispatchNotification may then hand the same object to another post.
				final String packageName = noty.tag;
				final long postTime = noty.postTime;
				// Pools.SimplePool.release throws if the object is already pooled; any exception
				// here is ignored.
				try {
					NotyEntry.pool.release(noty);
				} catch (Exception err) {
				}

				// A usage record is written for every post, but a log record with code 200 only
				// when the package name is non-empty.
				UsageDao.postUsageRecord(cx, packageName, 0L, 0, 1, postTime);
				// insert log record
				if (!TextUtils.isEmpty(packageName)) {
					CommonUtils.insertRecordQueued(cx, 200, packageName, postTime, 0L);
				}
			}
		};

		/**
		 * handle notification removed request
		 */
		public final ActionConsumer<String> removeQueue = new ActionConsumer<String>() {

			@Override
			public void accept(String pkg) {
				if (pkg == null) {
					return;
				}
				AppContext2.getInstance();
			}
		};

		/**
		 * This runnable will be trigger if a notification has been removed
		 * successfully or an active notification has been created.
		 */
		public final BaseWindow refreshTask = new BaseWindow() {

			@Override
			public void run() {
				// The service may have been destroyed between scheduling and running; then
				// instance is null and the task exits.
				final NotyListenerSrvc cx = instance;
				if (cx == null) {
					return;
				}
				// update saved notyfications
				final SimpleStatusBarNotification[] notifications = fetchActiveNotifications();
				// The diff runs only with notification logging on. The baseline is replaced either
				// way, so a later diff never compares against a stale snapshot.
				if (PrefWnd.isNotyLogEnabled(cx)) {
					syncNotifications(cx, notifications, lastNotifications);
				}
				lastNotifications = notifications;
				CommonUtils.saveActiveNotifications(cx, notifications);
			}
		};

		/**
		 * used to transfer notification via ActionConsumer
		 */
		public static final class NotyEntry {
			/**
			 * Holds the package name of the posted notification.
			 */
			public String tag;

			public long postTime;

			// -- pool mechanism --

			public static Pools.SimplePool<NotyEntry> pool = new Pools.SimplePool<>(4);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CommonUtils.postNotification(this, "NotyListenerSrvc created");
		synchronized (NotyListenerSrvc.class) {
			// instance and the handler are published together under the lock that
			// fetchActiveNotifications also takes.
			instance = this;
			notyHandler = new NotyHandler();
		}
	}

	@Override
	public void onDestroy() {
		CommonUtils.postNotification(this, "NotyListenerSrvc destroy");
		synchronized (NotyListenerSrvc.class) {
			// Clearing both makes fetchActiveNotifications return null and lets a pending
			// refreshTask exit early.
			instance = null;
			connected = false;
		}
		super.onDestroy();
	}

	@Override
	public void onListenerConnected() {
		synchronized (NotyListenerSrvc.class) {
			connected = true;
		}
		CommonUtils.postNotification(this, "NotyListenerSrvc connected");
		MainRecv.sendNotificationListenerConnectionChanged(this);

		final SimpleStatusBarNotification[] act;
		if (PrefWnd.isNotyLogEnabled(this)) {
			act = fetchActiveNotifications();
			final SimpleStatusBarNotification[] last;
			final NotyListenerSrvc cx = this;
			// The saved snapshot stores a count under "n" and one encoded parcel per index under
			// "i0", "i1", and so on. An empty or unreadable slot stays null: with n=2 and "i1"
			// failing, last becomes [entry0, null], and syncNotifications skips the null.
			final PrefStore prefs = PrefsCache.getPrefs(cx, "last_active_notys");
			int lastCnt = prefs.getInt("n", 0);
			if (lastCnt == 0) {
				last = null;
			} else {
				last = new SimpleStatusBarNotification[lastCnt];
			}
			for (int i = 0; i < lastCnt; ++i) {
				SimpleStatusBarNotification ret = null;
				final String v = prefs.getString("i" + i, null);
				if (!TextUtils.isEmpty(v)) {
					try {
						byte[] bytes = ByteDecoder.decode(v);
						final Parcel parcel = Parcel.obtain();
						parcel.unmarshall(bytes, 0, bytes.length);
						parcel.setDataPosition(0);
						ret = SimpleStatusBarNotification.CREATOR.createFromParcel(parcel);
					} catch (Exception err) {
						CommonUtils.logError(AppContext2.getInstance(), "load saved notification err", err);
					}
				}
				last[i] = ret;
			}
			// Diffing against the saved snapshot dispatches notifications that appeared or
			// vanished while the listener was disconnected.
			syncNotifications(cx, act, last);
			lastNotifications = act;
		} else {
			// With logging off, only the baseline is refreshed.
			act = lastNotifications = fetchActiveNotifications();
		}
		CommonUtils.saveActiveNotifications(this, act);
	}

	@Override
	public void onListenerDisconnected() {
		synchronized (NotyListenerSrvc.class) {
			connected = false;
		}
		CommonUtils.postNotification(this, "NotyListenerSrvc disconnected");
		MainRecv.sendNotificationListenerConnectionChanged(this);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		final NotyHandler handler = notyHandler;
		if (handler != null) {
			// Removing the pending task first means a burst of callbacks yields one refresh, run
			// 350 ms after the last callback.
			GlobalWorkerHandler.INSTANCE.removeCallbacks(handler.refreshTask);
			GlobalWorkerHandler.INSTANCE.postDelayed(handler.refreshTask, 350);
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		final NotyHandler handler = notyHandler;
		if (handler != null) {
			GlobalWorkerHandler.INSTANCE.removeCallbacks(handler.refreshTask);
			GlobalWorkerHandler.INSTANCE.postDelayed(handler.refreshTask, 350);
		}
	}

	/**
	 * Ignored entries are those with an empty package name, an icon of 0, or a group summary flag
	 * combined with isGroup.
	 */
	public static boolean shouldIgnore(SimpleStatusBarNotification sbn, boolean logging) {
		if (TextUtils.isEmpty(sbn.packageName)) {
			return true;
		}

		// A null notification maps to -1, so it passes the icon check.
		final int icon = sbn.notification != null ? sbn.notification.icon : -1;

		if (icon == 0) {
			return true;
		}

		boolean groupSummary;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			groupSummary = false;
		} else if (sbn.notification == null) {
			groupSummary = false;
		} else {
			groupSummary = (sbn.notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
		}

		// group summaries of grouped notifications are skipped
		boolean discardSystem;
		if (!groupSummary) {
			discardSystem = false;
		} else {
			if (!sbn.isGroup) {
				discardSystem = false;
			} else {
				discardSystem = true;
			}
		}
		if (discardSystem) {
			return true;
		}

		return false;
	}

	/**
	 * Dispatch notification post and removal activities.
	 *
	 * @param post true for posted; false for removed
	 */
	public final void dispatchNotification(SimpleStatusBarNotification sbn, boolean post) {
		if (sbn == null || shouldIgnore(sbn, true)) {
			return;
		}

		// On Lollipop and above, each post raises a debug notification showing the title from its
		// extras, truncated to 6, plus package and id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && post) {
			String tip = null;
			if (Build.VERSION.SDK_INT >= 18) {
				final CharSequence title;
				final Bundle bd = sbn.notification != null ? NotificationCompat.getExtras(sbn.notification) : null;
				if (bd != null && (title = bd.getCharSequence(Notification.EXTRA_TITLE)) != null) {
					tip = title.toString();
				}
			}
			CommonUtils.postNotification(this,
					(post ? "post" : "remove") + " [" + (tip == null ? "null" : AppThemeUtils.truncateWithEllipsis(tip, 6))
					+ "], " + sbn.packageName + ", #" + sbn.id);
		}

		final NotyHandler handler = notyHandler;
		if (handler != null) {
			if (post) {
				final String packageName = sbn.packageName;
				long postTime = sbn.postTime;
				// A zero postTime is replaced with the current wall-clock time.
				if (postTime == 0L) {
					postTime = System.currentTimeMillis();
				}
				// acquire returns null when the pool is empty; a fresh entry is then created, and
				// it joins the pool after postQueue handles it.
				NotyHandler.NotyEntry entry = NotyHandler.NotyEntry.pool.acquire();
				if (entry == null) {
					entry = new NotyHandler.NotyEntry();
				}
				entry.tag = packageName;
				entry.postTime = postTime;
				GlobalWorkerHandler.INSTANCE.execute(handler.postQueue, entry);
			} else {
				GlobalWorkerHandler.INSTANCE.execute(handler.removeQueue, sbn.packageName);
			}
		}
	}

	/**
	 * dispatch unique post and removal notification
	 */
	public static void syncNotifications(NotyListenerSrvc cx, SimpleStatusBarNotification[] notifications,
	                                      SimpleStatusBarNotification[] last) {
		// Example: last {A#1, B#2} and current {B#2, C#3} dispatch C#3 as posted and A#1 as
		// removed. A null current set marks every non-null saved entry as removed.
		if (notifications == null) {
			if (last != null) {
				for (SimpleStatusBarNotification it : last) {
					if (it != null) {
						cx.dispatchNotification(it, false);
					}
				}
			}
		} else {
			for (SimpleStatusBarNotification it : notifications) {
				if (it != null
						&& !containsNotification(cx, it, last)) {
					cx.dispatchNotification(it, true);
				}
			}
			if (last != null) {
				for (SimpleStatusBarNotification it : last) {
					if (it != null
							&& !containsNotification(cx, it, notifications)) {
						cx.dispatchNotification(it, false);
					}
				}
			}
		}
	}

	/**
	 * Matches by package name and id. An entry that shouldIgnore rejects never counts as a match.
	 */
	public static boolean containsNotification(Context cx, SimpleStatusBarNotification it, SimpleStatusBarNotification[] notifications) {
		if (notifications != null) {
			for (SimpleStatusBarNotification n : notifications) {
				if (n != null
						&& n.packageName.equals(it.packageName)
						&& n.id == it.id
						&& !shouldIgnore(n, false)) {
					return true;
				}
			}
		}
		return false;
	}

}
