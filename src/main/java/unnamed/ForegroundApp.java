/*
 * Polling is a chain of posts: start clears lastPackage and queues one poll at once, and each poll
 * made while running queues the next one. stop clears running and removes the pending post. The
 * fields are guarded by the instance lock. poll releases that lock while it looks up the package
 * and while it calls the listener, then checks running again, so a stop made during the lookup
 * ends the chain.
 */
package unnamed;

import android.content.Context;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.Collections;
import java.util.List;

/**
 * Watches the foreground app while started: polls it every sPollingInterval ms on the global worker
 * thread and tells the listener each time another app comes to the front. The foreground app comes
 * from the usage events, or with mUseProcPid from the processes in /proc.
 */
public final class ForegroundApp {
	/**
	 * Read each time the next poll is queued, so a new value applies from the following poll.
	 */
	public static long sPollingInterval = 1000L;

	public static final class Holder {
		public static final ForegroundApp sInstance = new ForegroundApp();
	}

	public interface Listener {
		void onTopAppChanged(String packageName);
	}

	/**
	 * Volatile because getForegroundPackage reads it on the worker thread without the lock.
	 */
	public volatile boolean mUseProcPid;
	public Context context;
	public Listener listener;
	/**
	 * Null after start, so the first package found afterwards is always reported.
	 */
	public String lastPackage;
	public boolean running;

	public final Action pollTask = new Action() {
		@Override
		public void run() {
			poll();
		}
	};

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void start(Context context, Listener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
		lastPackage = null;
		running = true;
		// Removing first keeps a second start from running two poll chains at once.
		GlobalWorkerHandler.INSTANCE.removeCallbacks(pollTask);
		GlobalWorkerHandler.INSTANCE.postDelayed(pollTask, 0L);
	}

	public synchronized void stop(Context context) {
		running = false;
		listener = null;
		lastPackage = null;
		GlobalWorkerHandler.INSTANCE.removeCallbacks(pollTask);
	}

	public String getForegroundPackage(Context context) {
		if (mUseProcPid) {
			try {
				final List<AndroidAppProcess> apps = AndroidProcesses.getRunningForegroundApps(context);
				if (apps != null && !apps.isEmpty()) {
					// The first process after sorting by ProcessOomComparator counts as the front
					// app. A null or empty list, or any exception, gives null, and poll then
					// reports nothing.
					Collections.sort(apps, new PackageUtils.ProcessOomComparator());
					return apps.get(0).getPackageName();
				}
			} catch (Exception e) {
				CommonUtils.logError(context, "foreground app from /proc", e);
			}
			return null;
		}
		return UsageStatsHelper.getCurrentPackage(context);
	}

	public final void poll() {
		final Context ctx;
		synchronized (this) {
			if (!running) {
				return;
			}
			ctx = context;
		}
		final String pkg = getForegroundPackage(ctx);
		Listener changed = null;
		synchronized (this) {
			if (!running) {
				return;
			}
			if (pkg != null && !pkg.equals(lastPackage)) {
				lastPackage = pkg;
				changed = listener;
			}
			GlobalWorkerHandler.INSTANCE.postDelayed(pollTask, sPollingInterval);
		}
		if (changed != null) {
			changed.onTopAppChanged(pkg);
		}
	}
}
