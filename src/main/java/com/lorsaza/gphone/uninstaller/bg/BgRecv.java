/*
 * Handles the app's own broadcasts for starting, stopping and foregrounding BgSrvc, for high-usage
 * reminder checks, for seeding the usage history database, and for boot, package suspension and a
 * remote-control query interface. Static helpers build explicit or package-scoped intents and pass
 * them to PermissionUtils.sendBroadcastSafely, so the work runs later in onReceive, which
 * dispatches on the action string. onShutdown and handleBootCompleted work as a pair: the first
 * saves AppUsageTracker's open session to a private file, and the second commits it to the
 * database and resets the tracker. InitDbTask rebuilds usage history off the main thread and
 * broadcasts its status and progress.
 */
package com.lorsaza.gphone.uninstaller.bg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.uninstaller.MyBackupAgent;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import unnamed.AbstractPreferencesProvider;
import unnamed.AppContext2;
import unnamed.AppUsageTracker;
import unnamed.BatchedContentOps;
import unnamed.CleanupTask;
import unnamed.CommonUtils;
import unnamed.DateHelper;
import unnamed.DelegatingTask;
import unnamed.DumpWriter;
import unnamed.ForegroundApp;
import unnamed.GlobalWorkerHandler;
import unnamed.PermissionUtils;
import unnamed.PowerHistory;
import unnamed.ProcessHelper;
import unnamed.ProgressCallback;
import unnamed.ThreadPool;
import unnamed.Region;
import unnamed.StringUtils2;
import unnamed.TaskExecutor;
import unnamed.UsageCheckAlarms;
import unnamed.UsageDao;
import unnamed.UsageMonitor;
import unnamed.UsageStatsHelper;

public final class BgRecv extends BroadcastReceiver {

	/**
	 * The helpers in this class address the actions they send to this class or to the app's own
	 * package; the check actions and the remote-control action are received here but never sent
	 * here.
	 */
	private static final String ACTION_START_BG_SRVC = "com.lorsaza.gphone.uninstaller.ActionStartBgSrvc";
	private static final String ACTION_INIT_ACTIVITY_DB = "com.lorsaza.gphone.uninstaller.ActionInitActivityDb";
	private static final String ACTION_INIT_ACTIVITY_DB_STATUS_UPDATE = "com.lorsaza.gphone.uninstaller.ActionInitActivityDbStatusUpdate";
	private static final String ACTION_START_FOREGROUND_MODE_OF_BG_SRVC = "com.lorsaza.gphone.uninstaller.ActionStartForegroundModeOfBgSrvc";
	private static final String ACTION_HIGH_USAGE_SET_LAST_REMIND_TIME = "com.lorsaza.gphone.uninstaller.ActionHighUsageSetLastRemindTime";
	private static final String ACTION_CHECK_HIGH_APP_USAGE = "com.lorsaza.gphone.uninstaller.ActionCheckHighAppUsage";
	private static final String ACTION_CHECK_HIGH_CATEGORY_USAGE = "com.lorsaza.gphone.uninstaller.ActionCheckHighCategoryUsage";
	private static final String ACTION_CHECK_HIGH_TOTAL_USAGE = "com.lorsaza.gphone.uninstaller.ActionCheckHighTotalUsage";
	private static final String ACTION_CHECK_HIGH_PHONE_CHECK = "com.lorsaza.gphone.uninstaller.ActionCheckHighPhoneCheck";
	private static final String REMOTE_CONTROL_ACTION = "com.lorsaza.gphone.uninstaller.RemoteControlAction";

	/**
	 * Extra key for the integer command. Its values are read per action, so CMD_START_REQUEST_APP
	 * and CMD_FORCE_FOREGROUND can both be 1 without clashing, and CMD_UNKNOWN is the default when
	 * the extra is absent.
	 */
	private static final String CMD_NAME = "s";
	private static final int CMD_UNKNOWN = 0;
	private static final int CMD_START_REQUEST_APP = 1;
	private static final int CMD_START_REQUEST_LEGACY = 2;
	private static final int CMD_FORCE_FOREGROUND = 1;
	private static final int CMD_DISABLE_FOREGROUND = 2;
	private static final int CMD_EXEC_FOREGROUND_MODE_DEFERRED = 3;

	/**
	 * Extra keys and command names of the remote-control protocol handled in onReceive; the reply
	 * Bundle reuses INTENT_CMD and carries the answer under INTENT_VALUE and INTENT_VALUE2.
	 */
	private static final String INTENT_CMD = "cmd";
	private static final String INTENT_PKG_NAME = "pkg_name";
	private static final String INTENT_APP_NAME = "app_name";
	private static final String INTENT_VALUE = "val";
	private static final String INTENT_VALUE2 = "val2";
	private static final String INTENT_SWITCH = "switch";
	private static final String CMD_APP = "app";
	private static final String CMD_GET_TOP_APP = "get_top_app";
	private static final String CMD_GET_TOP_APP_AND_TIME = "get_top_app_and_time";
	private static final String STR_ENABLED = "enabled";
	private static final String STR_DISABLED = "disabled";

	/**
	 * Private file that carries the open usage session across a reboot: onShutdown writes a UTF
	 * package name followed by two longs, and handleBootCompleted reads them in that same order.
	 */
	private static final String USE_INFO_FILE_NAME = "au.dat";

	public static void onShutdown(Context ctx) {
		// The marker file is created empty in the no-backup directory; a failure to create it is
		// ignored so the rest of shutdown handling still runs.
		final File dir = ContextCompat.getNoBackupFilesDir(ctx);
		if (dir != null) {
			final File f = new File(dir, "shutdown_flag");
			try {
				f.createNewFile();
			} catch (Exception ignored) {
			}
		}

		// Only a session with a package and a nonzero start is saved. Duration is elapsedRealtime
		// minus activeStartTime, e.g. a start at 1,000,000 and a current value of 1,090,000 give
		// 90,000 ms.
		final AppUsageTracker tracker = AppUsageTracker.getInstance();
		if (!TextUtils.isEmpty(tracker.lastPackage)
				&& tracker.activeStartTime != 0) {
			final long duration = SystemClock.elapsedRealtime() - tracker.activeStartTime;
			// A nonpositive duration skips the file, but the tracker is still reset below.
			if (duration > 0) {
				final String pkg = tracker.lastPackage;
				final long lastMapMillis = tracker.lastOpenTime;
				DataOutputStream dos = null;
				try {
					dos = new DataOutputStream(new BufferedOutputStream(
							ctx.openFileOutput(USE_INFO_FILE_NAME, Context.MODE_PRIVATE),
							512));
					dos.writeUTF(pkg);
					dos.writeLong(duration);
					dos.writeLong(lastMapMillis);
				} catch (Exception ignored) {
				} finally {
					if (dos != null) {
						DumpWriter.closeQuietly(dos);
					}
				}
			}
			// The tracker is cleared and persisted so no session stays open across the shutdown;
			// the saved duration reaches the database only through handleBootCompleted.
			tracker.setLastPackage(null);
			tracker.activeStartTime = 0;
			tracker.lastOpenTime = 0;
			tracker.lastStopTime = 0;
			tracker.saveState(ctx, true);
		}

		// Removing the tick callback from the shared worker handler stops the periodic tracking
		// work posted there.
		final AppUsageTracker.UsageCallbacks callbacks = tracker.usageCallbacks;
		GlobalWorkerHandler.INSTANCE.removeCallbacks(callbacks.tickTask);

		// Record type 1 here pairs with type 2 written in handleBootCompleted; both are written
		// only when isNotyEnabled is true.
		if (PrefWnd.isNotyEnabled(ctx)) {
			CommonUtils.insertRecordNow(ctx, 1);
		}
		BgSrvc.recordScreenOff(ctx);

		PowerHistory.removeAt(2);

		UsageDao.isAppRestricted(ctx, "shutdown");
	}

	/**
	 * Does nothing when BgSrvc reports the device unsupported; otherwise command 3 makes onReceive
	 * call BgSrvc.enterForeground.
	 */
	public static void startForegroundModeDeferred(Context ctx) {
		if (BgSrvc.isUnsupported(ctx)) {
			return;
		}
		final Intent i = new Intent(ctx, BgRecv.class);
		i.setAction(ACTION_START_FOREGROUND_MODE_OF_BG_SRVC);
		i.putExtra(CMD_NAME, CMD_EXEC_FOREGROUND_MODE_DEFERRED);
		PermissionUtils.sendBroadcastSafely(ctx, i);
	}

	/**
	 * Packs the reminder result into the short extras p, c, t and a. onReceive reads c with
	 * Integer.MIN_VALUE as "no category" and a with false as its default, so a caller meaning
	 * total usage passes a null pkg.
	 */
	public static void setLastRemindTime(Context ctx, String pkg, int category,
			long lastTime, boolean nextCheck) {
		final Intent i = new Intent(ACTION_HIGH_USAGE_SET_LAST_REMIND_TIME);
		i.setPackage(ctx.getPackageName());
		i.putExtra("p", pkg);
		i.putExtra("c", category);
		i.putExtra("t", lastTime);
		i.putExtra("a", nextCheck);
		PermissionUtils.sendBroadcastSafely(ctx, i);
	}

	public static boolean started;

	/**
	 * With app usage V2 off, the legacy command is sent, and onReceive maps it to
	 * toggleBgSrvc(ctx, false), which stops a running service. With V2 on, allowToStart chooses
	 * between a broadcast that starts the service from onReceive and a direct toggleBgSrvc(ctx,
	 * true) call.
	 */
	public static void startService(Context ctx, boolean allowToStart) {
		if (!PrefWnd.isAppUsageV2(ctx)) {
			startBgService(ctx);
		} else {
			if (allowToStart) {
				final Intent i = new Intent(ctx, BgRecv.class);
				i.setAction(ACTION_START_BG_SRVC);
				i.putExtra(CMD_NAME, CMD_START_REQUEST_APP);
				PermissionUtils.sendBroadcastSafely(ctx, i);
			} else {
				toggleBgSrvc(ctx, true);
			}
		}
	}

	/**
	 * Returns whatever sendBroadcastSafely reports; the actual initialization runs at most once
	 * per process, in onReceive.
	 */
	public static boolean initActivityDb(Context ctx) {
		final Intent i = new Intent(ctx, BgRecv.class);
		i.setAction(ACTION_INIT_ACTIVITY_DB);
		return PermissionUtils.sendBroadcastSafely(ctx, i);
	}

	public static void startBgService(Context ctx) {
		final Intent startIntent = new Intent(ctx, BgRecv.class);
		startIntent.setAction(ACTION_START_BG_SRVC);
		startIntent.putExtra(CMD_NAME, CMD_START_REQUEST_LEGACY);
		PermissionUtils.sendBroadcastSafely(ctx, startIntent);
	}

	/**
	 * When the start flag is off and the caller is on the main thread, the start moves to the
	 * background pool with allowToStart false, which under V2 calls toggleBgSrvc directly there
	 * instead of broadcasting.
	 */
	public static void startBgServiceIfEnabled(final Context ctx) {
		final boolean enabled = AppContext2.get().bgStartAllowed;
		if (!enabled && ProcessHelper.isCurrentMainThread()) {
			TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
				@Override
				public void run() {
					startService(AppContext2.get(), false);
				}
			}, ThreadPool.BACKGROUND);
		} else {
			startService(ctx, enabled);
		}
	}

	/**
	 * Starts or stops BgSrvc based on its static sState, where 0 means not started. The retention
	 * cleanup is only considered on the call that actually starts the service.
	 */
	public static void toggleBgSrvc(Context ctx, boolean allowToStart) {
		if (allowToStart) {
			boolean gotStart = false;
			// sState is set to 1 before startForegroundService so that a later call made before
			// the service runs does not start it again.
			if (BgSrvc.sState.get() == 0) {
				BgSrvc.sState.set(1);
				ContextCompat.startForegroundService(ctx, new Intent(ctx, BgSrvc.class));
				gotStart = true;
			}
			if (gotStart) {
				// Cleanup task
				final long now = System.currentTimeMillis();
				final SharedPreferences prefs = ctx.getSharedPreferences(
						"data_cleaner",
						Context.MODE_PRIVATE);
				boolean allowCleanup = false;
				// "it" holds the first time this path ran; on that first run the time is only
				// stored and cleanup is skipped.
				final long installTime = prefs.getLong("it", 0);
				if (installTime == 0) {
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("it", now);
					DumpWriter.commitEditor(editor);
				} else if (now
						- prefs.getLong("lrt", installTime) >= 1296000000L) {
					allowCleanup = true;
				}
				if (allowCleanup) {
					final long cleanupNow = System.currentTimeMillis();
					final int keepDays = PrefWnd.getAppUsageDuration(ctx);
					// Keeps at least 1096 days of history. A setting of 30 days still cuts at the
					// start of the day 1096 days back, while 2000 days cuts 2000 days back.
					final long deleteTime = DateHelper.startOfDay(cleanupNow
							- Math.max(keepDays, 1096) * 86400000L);
					// CleanupTask runs through its delegate with the context and the cutoff time
					// as arguments.
					final DelegatingTask task = new CleanupTask();
					task.delegate.execute(ctx, deleteTime);
				}
			}
		} else {
			// Stopping is only requested when sState shows the service as started.
			if (BgSrvc.sState.get() != 0) {
				ctx.stopService(new Intent(ctx, BgSrvc.class));
			}
		}
	}

	/**
	 * Forces or disables foreground mode through onReceive, where commands 1 and 2 become
	 * BgSrvc.setForeground(ctx, true) or setForeground(ctx, false).
	 */
	public static void startForegroundMode(final Context ctx,
			boolean forceForeground) {
		if (BgSrvc.isUnsupported(ctx)) {
			return;
		}
		Intent i = new Intent(ctx, BgRecv.class);
		i.setAction(ACTION_START_FOREGROUND_MODE_OF_BG_SRVC);
		i.putExtra(CMD_NAME,
				forceForeground ? CMD_FORCE_FOREGROUND : CMD_DISABLE_FOREGROUND);
		PermissionUtils.sendBroadcastSafely(ctx, i);
	}

	/**
	 * When called from onReceive this runs on the background pool; it writes record type 2 and
	 * then commits the session saved by onShutdown.
	 */
	public static void handleBootCompleted(Context ctx) {
		CommonUtils.postNotification(ctx, "boot completed");

		if (PrefWnd.isNotyEnabled(ctx)) {
			CommonUtils.insertRecordNow(ctx, 2);
		}

		final AppUsageTracker tracker = AppUsageTracker.getInstance();
		// commit the usage saved at shutdown to the database
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new BufferedInputStream(
					ctx.openFileInput(USE_INFO_FILE_NAME), 512));
			// Fields are read in the order onShutdown wrote them; a file missing the third long
			// still commits, with lastOpenTime 0.
			final String pkg = dis.readUTF();
			final long duration = dis.readLong();
			long lastOpenTime = 0;
			try {
				lastOpenTime = dis.readLong();
			} catch (EOFException ignored) {
			}
			if (!TextUtils.isEmpty(pkg) && duration > 0) {
				UsageDao.isAppBlocked(ctx, "boot completed: inc " + duration
						+ " ms to " + pkg, lastOpenTime);
				AppUsageTracker.recordUsage(ctx, pkg, duration, 1, lastOpenTime);
			}
		} catch (FileNotFoundException ignored) {
		} catch (Exception e) {
			// Any other failure is logged; a missing file just means nothing was saved at
			// shutdown.
			CommonUtils.logError(ctx, "_ReadUseInfoFromStorageAndCommitToDb()", e);
		} finally {
			if (dis != null) {
				DumpWriter.closeQuietly(dis);
			}
		}
		// The file is deleted and the tracker reset even after a failed read, so a saved session
		// is committed at most once.
		ctx.deleteFile(USE_INFO_FILE_NAME);
		tracker.setLastPackage(null);
		tracker.activeStartTime = 0;
		tracker.lastOpenTime = 0;
		tracker.lastStopTime = 0;
		tracker.saveState(ctx, false);

		// removeAt(1) here pairs with removeAt(2) in onShutdown.
		PowerHistory.removeAt(1);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Returns early on a missing intent, context or resources, and on an empty action.
		if (intent == null || ctx == null || ctx.getResources() == null) {
			return;
		}

		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		// The check actions do their work on the background pool; their onError overrides are
		// empty, so failures are dropped.
		if (action.equals(ACTION_CHECK_HIGH_APP_USAGE)) {
			TaskExecutor.executeOn(new TaskExecutor.TaskListenerAdapter() {

				@Override
				public void run() {
					UsageCheckAlarms.getInstance().runAppCheck(AppContext2
							.get());
				}

				@Override
				public void onError(ThreadPool pool, Exception e) {
				}
			}, ThreadPool.BACKGROUND);
		} else if (action.equals(ACTION_CHECK_HIGH_CATEGORY_USAGE)) {
			TaskExecutor.executeOn(new TaskExecutor.TaskListenerAdapter() {

				@Override
				public void run() {
					UsageCheckAlarms.getInstance().runCategoryCheck(AppContext2
							.get());
				}

				@Override
				public void onError(ThreadPool pool, Exception e) {
				}
			}, ThreadPool.BACKGROUND);
		} else if (action.equals(ACTION_CHECK_HIGH_TOTAL_USAGE)) {
			TaskExecutor.executeOn(new TaskExecutor.TaskListenerAdapter() {

				@Override
				public void run() {
					UsageCheckAlarms alarms = UsageCheckAlarms.getInstance();
					AppContext2 ctx = AppContext2.get();
					// A negative delay ends the check without rescheduling.
					long delay = alarms.getTotalUsageDelay(ctx);
					if (delay < 0) {
						return;
					}

					long high = PrefWnd.getHighTotalUsageTime(ctx);
					long used = UsageDao.getTodayUsageTime(ctx);
					boolean reminded = false;
					// Reminds when today's usage is positive and at least the threshold, e.g. high
					// 7,200,000 and used 7,500,000. The time is then stored and backup notified;
					// otherwise the check is scheduled again after delay.
					if (used > 0 && used >= high) {
						MainRecv.sendTotalUsageReminder(ctx, high, used);
						reminded = true;
					}
					if (reminded) {
						long now = System.currentTimeMillis();
						AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor = PrefWnd.PrefWndFragment
								.getPrefs().edit2();
						editor.putLong("last_high_total_usage_remind_time", now);
						editor.apply();
						MyBackupAgent.notifyDataChanged(ctx);
					} else {
						alarms.scheduleTotalUsage(ctx, delay);
					}
				}

				@Override
				public void onError(ThreadPool pool, Exception e) {
				}
			}, ThreadPool.BACKGROUND);
		} else if (action.equals(ACTION_CHECK_HIGH_PHONE_CHECK)) {
			TaskExecutor.executeOn(new TaskExecutor.TaskListenerAdapter() {

				@Override
				public void run() {
					UsageCheckAlarms alarms = UsageCheckAlarms.getInstance();
					AppContext2 ctx = AppContext2.get();
					long delay = alarms.getPhoneCheckRemindDelay(ctx);
					if (delay < 0) {
						return;
					}

					// Unlike the total-usage check, used equal to high reminds even when both are
					// 0, and no later check is scheduled when no reminder is sent.
					int high = PrefWnd.getHighPhoneCheckCount(ctx);
					int used = UsageDao.getTodayAccessCount(ctx);
					boolean reminded = false;
					if (used >= high) {
						MainRecv.sendUsageCheckReminder(ctx, high, used);
						reminded = true;
					}
					if (reminded) {
						long now = System.currentTimeMillis();
						AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor = PrefWnd.PrefWndFragment
								.getPrefs().edit2();
						editor.putLong("last_phone_check_remind_time", now);
						editor.apply();
						MyBackupAgent.notifyDataChanged(ctx);
					}
				}

				@Override
				public void onError(ThreadPool pool, Exception e) {
				}
			}, ThreadPool.BACKGROUND);
		} else if (action.equals(ACTION_HIGH_USAGE_SET_LAST_REMIND_TIME)) {
			String pkg = intent.getStringExtra("p");
			int category = intent.getIntExtra("c", Integer.MIN_VALUE);
			long lastTime = intent.getLongExtra("t", 0);
			boolean nextCheck = intent.getBooleanExtra("a", false);

			// Type order matters: a null pkg means total usage even if c was sent, and category is
			// chosen only when c differs from the MIN_VALUE default, e.g. pkg "x" with c 4 gives
			// type 2.
			int type = 1; // app usage
			if (pkg == null) {
				type = 3; // total usage
			} else if (category != Integer.MIN_VALUE) {
				type = 2; // category usage
			}

			if (type == 3) {
				// For total usage, a lastTime of -1 turns the reminder off instead of storing a
				// time.
				if (lastTime == -1) {
					PrefWnd.setTotalUsageRemindEnabled(ctx, false);
				} else {
					PrefWnd.setTotalUsageRemindTime(ctx, lastTime);
				}
			} else if (type == 2) {
				UsageMonitor.getInstance(ctx).updateUidTime(ctx, category,
						lastTime);
			} else {
				UsageMonitor.getInstance(ctx).updateAppTime(ctx, pkg, lastTime);
			}

			// pkg is reused as a log label; each type reschedules only its own check, and only
			// when its delay is not negative.
			if (nextCheck) {
				final UsageCheckAlarms alarms = UsageCheckAlarms.getInstance();
				long delay;
				if (type == 3) {
					pkg = "total usage";
					delay = alarms.getTotalUsageDelay(ctx);
					if (delay >= 0) {
						alarms.scheduleTotalUsage(ctx, delay);
					}
				} else if (type == 2) {
					pkg = "category #" + category;
					delay = alarms.getCategoryUsageDelay(ctx);
					if (delay >= 0) {
						alarms.scheduleCategoryUsage(ctx, delay);
					}
				} else {
					delay = alarms.getAppUsageDelay(ctx);
					if (delay >= 0) {
						alarms.scheduleAppUsage(ctx, delay);
					}
				}
				if (lastTime == -1) {
					StringUtils2.logMessage(
							"remain no more check, ",
							pkg, ctx);
				} else {
					UsageDao.isAppBlocked(ctx,
							"remain next check, " + pkg, lastTime);
				}
			}
		} else if (action.equals(ACTION_START_BG_SRVC)) {
			// Command 1 starts the service and command 2 stops it; any other value is ignored.
			final int cmd = intent.getIntExtra(CMD_NAME, CMD_UNKNOWN);
			if (cmd == CMD_START_REQUEST_APP || cmd == CMD_START_REQUEST_LEGACY) {
				toggleBgSrvc(ctx, cmd == CMD_START_REQUEST_APP);
			}
		} else if (action.equals(ACTION_START_FOREGROUND_MODE_OF_BG_SRVC)) {
			// Same extra key as above, but here 1 and 2 force or disable foreground mode and 3
			// enters it deferred.
			final int cmd = intent.getIntExtra(CMD_NAME, CMD_UNKNOWN);
			if (cmd == CMD_FORCE_FOREGROUND) {
				BgSrvc.setForeground(ctx, true);
			} else if (cmd == CMD_DISABLE_FOREGROUND) {
				BgSrvc.setForeground(ctx, false);
			} else if (cmd == CMD_EXEC_FOREGROUND_MODE_DEFERRED) {
				BgSrvc.enterForeground(ctx);
			}
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Boot work runs on the background pool, while the service start is decided on the
			// receiving thread.
			TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
				@Override
				public void run() {
					handleBootCompleted(AppContext2.get());
				}
			}, ThreadPool.BACKGROUND);

			startBgServiceIfEnabled(ctx);
		} else if (action.equals(Intent.ACTION_MY_PACKAGE_SUSPENDED)) {
			UsageDao.isAppRestricted(ctx, "app suspended by the system");
		} else if (action.equals(Intent.ACTION_MY_PACKAGE_UNSUSPENDED)) {
			UsageDao.isAppRestricted(ctx, "app unsuspended by the system");
		} else if (action.equals(REMOTE_CONTROL_ACTION)) {
			// A request must name a command, an installed package and an app name; failing any of
			// these sets ok to false, and nothing is answered.
			final String cmd = intent.getStringExtra(INTENT_CMD);
			if (TextUtils.isEmpty(cmd)) {
				CommonUtils
						.postNotification(ctx,
								"remote_control_action: cmd not specified!");
			} else {
				boolean ok = true;
				final boolean isAppCmd = CMD_APP.equals(cmd);
				String myPkg = intent.getStringExtra(INTENT_PKG_NAME);
				if (TextUtils.isEmpty(myPkg)) {
					StringUtils2
							.logMessage("remote_control_action",
									": pkg_name not specified!", ctx);
					ok = false;
				} else {
					// getApplicationInfo throws for a package that is not installed; the empty
					// catch leaves info null.
					ApplicationInfo info = null;
					try {
						info = ctx.getPackageManager().getApplicationInfo(
								myPkg, 0);
					} catch (Exception e) {
					}
					if (info == null) {
						CommonUtils.postNotification(ctx,
								"remote_control_action: " + myPkg
										+ " is illegal!");
						ok = false;
					} else {
						String myName = intent
								.getStringExtra(INTENT_APP_NAME);
						if (TextUtils.isEmpty(myName)) {
							StringUtils2.logMessage("remote_control_action",
									": app_name not specified!", ctx);
							ok = false;
						} else if (isAppCmd) {
							StringUtils2.logMessage("remote_control_action"
									+ ": by " + myName + " (" + myPkg, ")",
									ctx);
						}
					}
				}
				if (ok) {
					// Replies go through setResult, which reaches the sender only when the
					// broadcast was sent as ordered.
					if (cmd.equals(CMD_GET_TOP_APP)) {
						final String ret = ForegroundApp.Holder.sInstance
								.getForegroundPackage(ctx);
						Bundle exts = new Bundle();
						exts.putString(INTENT_CMD, cmd);
						exts.putString(INTENT_VALUE, ret);
						setResult(Activity.RESULT_OK, null, exts);
					} else if (cmd.equals(CMD_GET_TOP_APP_AND_TIME)) {
						final AppUsageTracker tracker = AppUsageTracker
								.getInstance();
						// Uses the tracker's last package, not the ForegroundApp lookup of the
						// previous command, and returns its usage time as a long in val2.
						final String ret = tracker.lastPackage;
						final long useTime = tracker.getAppUsageTime(ctx, ret);
						Bundle exts = new Bundle();
						exts.putString(INTENT_CMD, cmd);
						exts.putString(INTENT_VALUE, ret);
						exts.putLong(INTENT_VALUE2, useTime);
						setResult(Activity.RESULT_OK, null, exts);
					} else if (cmd.equals(CMD_APP)) {
						// Without a switch extra the command reports the V2 state. With one, it
						// applies the requested state only when it differs from the current one;
						// otherwise it posts that the request was ignored.
						boolean b = intent.hasExtra(INTENT_SWITCH);
						if (!b) {
							b = PrefWnd.isAppUsageV2(ctx);
							Bundle exts = new Bundle();
							exts.putString(INTENT_CMD, cmd);
							exts.putBoolean(INTENT_VALUE, b);
							setResult(Activity.RESULT_OK, null, exts);
							StringUtils2.logMessage("remote_control_action"
									+ ": cmd " + cmd + " return ",
									b ? STR_ENABLED : STR_DISABLED, ctx);
						} else {
							b = intent.getBooleanExtra(INTENT_SWITCH, false);
							CommonUtils.postNotification(ctx,
									"remote_control_action" + ": cmd " + cmd
											+ " set " + (b ? "enable" : "disable"));
							boolean handled = true;
							final boolean statusChanged = PrefWnd
									.isAppUsageV2(ctx) != b;
							if (statusChanged) {
								PrefWnd.applyUsageEnabled(ctx, b, false);
							} else {
								handled = false;
							}
							if (!handled) {
								CommonUtils.postNotification(ctx,
										"remote_control_action" + ": cmd " + cmd
												+ " cur is "
												+ (b ? STR_ENABLED : STR_DISABLED) + ", ignored!");
							}
						}
					} else {
						CommonUtils.postNotification(ctx, "remote_control_action"
								+ ": unknown cmd [" + cmd + "]!");
					}
				}
			}
		} else if (action.equals(ACTION_INIT_ACTIVITY_DB)) {
			// initDone is set before the task runs, so later broadcasts in the same process never
			// start a second initialization, even after a cancellation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !InitDbTask.initDone) {
				AppUsageTracker.setState(false);
				InitDbTask.initDone = true;
				final DelegatingTask task = new InitDbTask();
				task.delegate.execute(new Void[0]);
			}
		}
	}

	/**
	 * Rebuilds the usage history database from system usage segments. Status is broadcast as us 2
	 * on start and finish and us 1 on cancel; progress is us 3 with ci and tt.
	 */
	public static final class InitDbTask extends DelegatingTask<Void, Void, Void> {

		public static boolean initDone;

		@Override
		public void onPreExecute() {
			AppUsageTracker.setState(true);
			sendInitStatus(false);
		}

		@Override
		public void onCancelled() {
			sendInitStatus(true);
		}

		@Override
		public Void doInBackground(Void... args) {
			final AppContext2 ctx = AppContext2.get();

			sendInitProgress(ctx, 1, 2);
			// The query window runs from the start of the day 13 days back (1123200000 ms) to 20
			// seconds past now.
			final long searchEndTime = System.currentTimeMillis() + 20000L;

			final long minDate = DateHelper.startOfDay(System.currentTimeMillis()
					- 1123200000L);

			CommonUtils.postNotification(ctx, "init usage history database from "
					+ DateHelper.formatDateAndTime(ctx, minDate) + " to "
					+ DateHelper.formatDateAndTime(ctx, searchEndTime));
			final ArrayList<Region> list = UsageStatsHelper
					.queryUsageSegments(ctx, minDate, searchEndTime);
			// With no segments, only the type-11 record at minDate is written and no old rows are
			// deleted.
			if (list == null || list.size() == 0) {
				CommonUtils.insertRecordOfType11(ctx, minDate);
			} else {
				// The deletes and inserts run inside one batch; deleteTime is 2 days (172800000
				// ms) past searchEndTime.
				BatchedContentOps.startBatch(ctx);
				final long deleteTime = searchEndTime + 172800000L;
				CommonUtils.deleteRecordsBefore(ctx, deleteTime);
				UsageDao.deleteOldUsage(ctx, deleteTime);
				UsageDao.deleteOldChecky(ctx, deleteTime);

				final int size = list.size();
				// Progress counts one step per segment plus one, e.g. 10 segments give a total of
				// 11, with the last report at 10 of 11 before the batch ends.
				final int total = size + 1;
				sendInitProgress(ctx, 0, total);
				CommonUtils.insertRecordOfType11(ctx, minDate);
				AppUsageTracker.restoreEvents(ctx, list, null,
						new ProgressCallback(this, size, ctx, total));

				sendInitProgress(ctx, total - 1, total);
				BatchedContentOps.endBatch(ctx, true);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void val) {
			AppUsageTracker.setState(true);
			sendInitStatus(false);
		}

		/**
		 * Progress broadcast with us 3, current step ci and total tt, limited to this app's
		 * package.
		 */
		public final void sendInitProgress(Context ctx, int cur, int total) {
			Intent intent = new Intent(ACTION_INIT_ACTIVITY_DB_STATUS_UPDATE);
			intent.setPackage(ctx.getPackageName());
			intent.putExtra("us", 3);
			intent.putExtra("ci", cur);
			intent.putExtra("tt", total);
			PermissionUtils.sendBroadcastSafely(ctx, intent);
		}

		/**
		 * us is 1 when finished is true and 2 otherwise; onPostExecute passes false, so completion
		 * and start share the value 2.
		 */
		public final void sendInitStatus(boolean finished) {
			final Context ctx = AppContext2.get();
			Intent intent = new Intent(ACTION_INIT_ACTIVITY_DB_STATUS_UPDATE);
			intent.setPackage(ctx.getPackageName());
			intent.putExtra("us", finished ? 1 : 2);
			PermissionUtils.sendBroadcastSafely(ctx, intent);
		}
	}
}
