/*
 * A foreground service that follows the screen's on/off and lock state and, while the screen is
 * on, polls the foreground app to drive usage accounting and the high phone usage check. Screen
 * on, screen off and user present broadcasts arrive through onIntentReceived, which posts messages
 * to a ServiceHandler on its own HandlerThread. That thread updates the shared ScreenState, keeps
 * on/off timestamps in the "bg_srvc" preferences and starts or stops monitoring. The static sThis
 * and sState let other code reach the live instance; they are set in onCreate and cleared in
 * onDestroy. TopAppNotifier passes foreground app changes to AppUsageTracker and out as a
 * permission-guarded broadcast.
 */
package com.lorsaza.gphone.uninstaller.bg;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.os.MessageCompat;
import androidx.core.util.Pair;

import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppInfoUtil;
import unnamed.AppUsageTracker;
import unnamed.AppUtils;
import unnamed.AppContext2;
import unnamed.AutoEmailHelper;
import unnamed.BatteryReceiver;
import unnamed.CommonUtils;
import unnamed.DelayedFinishTask;
import unnamed.DelayedTask2;
import unnamed.DumpWriter;
import unnamed.ForegroundApp;
import unnamed.ForegroundService;
import unnamed.GlobalWorkerHandler;
import unnamed.PermissionUtils;
import unnamed.PowerStateReceiver;
import unnamed.PowerStateReceiver2;
import unnamed.ProcessGuard;
import unnamed.ServiceReceiver;
import unnamed.StartupHook;
import unnamed.TaskExecutor;
import unnamed.ThreadPool;
import unnamed.UsageCheckAlarms;
import unnamed.UsageDao;

public final class BgSrvc extends ForegroundService
{
	/**
	 * Posted once by ServiceHandler.create as the handler's first message; handling it only calls
	 * AppUsageTracker.getInstance() on the handler thread.
	 */
	private static final int MSG_RESTORE_STATE = 100;

	/**
	 * Message codes handled by ServiceHandler.handleMessage. onIntentReceived removes any queued
	 * copy of a code before posting it again, so each code has at most one pending message.
	 */
	private static final int MSG_NOTY = 300;
	private static final int MSG_SCR_ON = 200;
	private static final int MSG_SCR_OFF = 201;
	private static final int MSG_USER_PRESENT = 202;
	private static final int MSG_MID_BREAK = 301;
	private static final int MSG_BATTERY_LEVEL = 302;

	/**
	 * Notification ids kept in notificationId; applyForeground compares the current id with the
	 * wanted one to decide whether to replace the notification.
	 */
	private static final int NOTY_DEFAULT = 101;
	private static final int NOTY_USAGE = 102;
	private static final int NOTY_TODAY_USAGE = 103;

	/**
	 * Values of sState, which starts at STATE_EXIT (0). Only STATE_CREATED lets enterForeground,
	 * setForeground and onIntentReceived act.
	 */
	private static final int STATE_CREATED = 2;
	private static final int STATE_EXIT = 0;
	public static final AtomicInteger sState = new AtomicInteger(0);
	/**
	 * Volatile so threads other than the main thread see the current instance. It is written under
	 * the BgSrvc.class lock and is null before onCreate and after onDestroy.
	 */
	public static volatile BgSrvc sThis;

	/**
	 * true if in high phone usage checking 
	 */
	public boolean mHighPhoneChecking;
	/**
	 * Created in onCreate and set to null in onDestroy; callers check for null before posting to
	 * it.
	 */
	public ServiceHandler mHandler;
	public BroadcastReceiver mScrOnOffReceiver;
	public BroadcastReceiver mBatUsgReceiver;
	/**
	 * Tracks whether mBatUsgReceiver is currently registered, so startMonitoring and
	 * stopMonitoring register and unregister it at most once each.
	 */
	public boolean mBatUsgRegistered;
	public BroadcastReceiver mIoBoPwrReceiver;
	public TopAppNotifier mTopAppNotifier;
	public int mLastScrState = -1;

	public BgSrvc()
	{
		redeliver = false;
		sticky = true;
	}

	public static String getTopAppStatic(BgSrvc bgSrvc)
	{
		return bgSrvc.getTopApp();
	}

	/**
	 * True when the device runs an API level below 23 or the app targets one. In that case
	 * applyForeground, enterForeground and setForeground do nothing, and onCreate schedules a
	 * DelayedTask2 five seconds later.
	 */
	public static boolean isUnsupported(Context ctx)
	{
		return Build.VERSION.SDK_INT < 23
			|| AppInfoUtil.getTargetSdkVersion(ctx) < 23;
	}
	
	/**
	 * Reads the shared ForegroundApp instance and can return null; the midnight break handler
	 * checks for that.
	 */
	public final String getTopApp()
	{
		return ForegroundApp.Holder.sInstance.getForegroundPackage(this);
	}

	/**
	 * Holds the service weakly so a queued message does not keep a destroyed service alive.
	 * onDestroy clears the reference, so any message handled afterwards returns at once.
	 */
	public static final class ServiceHandler extends Handler
	{
		public final AtomicBoolean mDoingSomething = new AtomicBoolean(false);
		public final WeakReference<BgSrvc> mService;

		public ServiceHandler(BgSrvc srvc, Looper looper)
		{
			super(looper);
			mService = new WeakReference<BgSrvc>(srvc);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final BgSrvc srvc = mService.get();
			if (srvc == null)
				return;
			// Battery level is forwarded before the readiness check, so it is delivered even while
			// AppUsageTracker is not ready.
			if (msg.what == MSG_BATTERY_LEVEL)
			{
				MainRecv.sendBatteryLevel(srvc.getApplicationContext(), msg.arg1);
				return;
			}
			if (msg.what == MSG_NOTY)
			{
				// Every message below except MSG_RESTORE_STATE is dropped, not requeued, while the
				// tracker is not ready.
				if (!AppUsageTracker.isReady())
					return;

				@SuppressWarnings("unchecked")
				final Pair<String, Long> pair = (Pair<String, Long>) msg.obj;
				final String pkgName = pair.first;
				final long usageTime = pair.second == null ? 0 : pair.second;
				
				if (PrefWnd.isNotyEnabled(srvc))
					CommonUtils.insertSearchRecord(srvc, pkgName, usageTime, 0, false);
			}
			else if (msg.what == MSG_SCR_ON)
			{
				if (!AppUsageTracker.isReady())
					return;
				updateScreenState(srvc);
			}
			else if (msg.what == MSG_SCR_OFF)
			{
				if (!AppUsageTracker.isReady())
					return;

				// The flag is true only while the screen-off update runs on this thread.
				mDoingSomething.set(true);
				updateScreenState(srvc);
				mDoingSomething.set(false);
			}
			else if (msg.what == MSG_USER_PRESENT)
			{
				if (!AppUsageTracker.isReady())
					return;
				toggleScreenState(srvc);
			}
			else if (msg.what == MSG_MID_BREAK)
			{
				if (!AppUsageTracker.isReady())
					return;
				// The break is skipped when the screen is off or the top app is unknown. Otherwise
				// the tracker's active app is switched to "android" without a broadcast, a record
				// may be inserted, and the active app is then switched back to the same top app.
				final int scrState = ScreenState.getScreenState(srvc);
				final boolean scrOff = scrState == ScreenState.OFF_AND_UNLOCKED || scrState == ScreenState.OFF_BUT_LOCKED;
				if (scrOff)
					return;

				final String topApp = getTopAppStatic(srvc);
				if (topApp == null)
					return;

				CommonUtils.postNotification(srvc, "midnight break for " + topApp);
				TopAppNotifier.notifyTopAppChanged("android", false);

				if (PrefWnd.isNotyEnabled(srvc))
				{
					CommonUtils.isCategoryNineAllowed(srvc);
					CommonUtils.insertRecordNow(srvc, 8);
				}

				TopAppNotifier.notifyTopAppChanged(topApp, false);
			}
			else if (msg.what == MSG_RESTORE_STATE)
			{
				AppUsageTracker.getInstance();
			}
		}

		/**
		 * Starts a dedicated thread named "BgSrvc" and builds the handler on its looper.
		 * MSG_RESTORE_STATE is queued before the handler is returned, so it runs ahead of any
		 * screen message.
		 */
		public static ServiceHandler create(BgSrvc service)
		{
			final HandlerThread handlerThread = new HandlerThread("BgSrvc", -1);
			handlerThread.start();
			final ServiceHandler handler = new ServiceHandler(service, handlerThread.getLooper());
			DumpWriter.postMessage(handler, MSG_RESTORE_STATE, true, 0);
			return handler;
		}
	}

	/**
	 * On create it publishes a blank Notification under NOTY_DEFAULT if none is set, runs the base
	 * onCreate, then stops itself at once. Errors while building or posting the notification are
	 * ignored, so super.onCreate still runs.
	 */
	public static final class MySrvc extends ForegroundService
	{
		@Override
		public void onCreate()
		{
			try
			{
				final Notification noty = new Notification();
				if (notification == null)
				{
					notificationId = NOTY_DEFAULT;
					notification = noty;
					notifier.notify(NOTY_DEFAULT, noty);
				}
			}
			catch (Throwable ignored)
			{
			}
			
			super.onCreate();
			stopSelf();
		}
	}

	/**
	 * Main-looper handler that carries the application context. onCreate uses it to post
	 * DelayedTask2 when isUnsupported is true.
	 */
	public static final class ContextHandler extends Handler
	{
		public final Context appContext;
		public boolean delayed;
		
		public ContextHandler(Context srvc, boolean delayed)
		{
			super(Looper.getMainLooper());
			
			this.appContext = srvc.getApplicationContext();
			this.delayed = delayed;
		}
	}

	/**
	 * Process-wide last known screen state, guarded by the class lock. One of the four codes
	 * below, or 0 when unknown. It is null until first read, and getScreenState then sets it to 0.
	 */
	public static final class ScreenState
	{
		public static final int OFF_BUT_LOCKED = 272;
		public static final int OFF_AND_UNLOCKED = 528;
		public static final int ON_BUT_LOCKED = 257;
		public static final int ON_AND_UNLOCKED = 513;

		public static Integer sScreenState;

		public static int getScreenState(Context ctx)
		{
			synchronized (ScreenState.class)
			{
				if (sScreenState == null)
				{
					sScreenState = 0;
					CommonUtils.postNotification(ctx, "restore last screen status, " + 
							(sScreenState == ScreenState.ON_BUT_LOCKED ? "ON_BUT_LOCKED" :
							(sScreenState == ScreenState.ON_AND_UNLOCKED ? "ON_AND_UNLOCKED" :
							(sScreenState == ScreenState.OFF_AND_UNLOCKED ? "OFF_AND_UNLOCKED" : 
							(sScreenState == ScreenState.OFF_BUT_LOCKED ? "OFF_BUT_LOCKED" : "UNKNOWN(" + sScreenState + ")")))));
				}
				
				return sScreenState;
			}
		}

		/**
		 * Replaces the stored state under the same lock used by getScreenState.
		 */
		public static void setScreenState(Context ctx, int newState)
		{
			synchronized (ScreenState.class)
			{
				sScreenState = newState;
			}
		}
	}

	/**
	 * Reports changes of the top-most application.
	 */
	public static final class TopAppNotifier implements ForegroundApp.Listener
	{
		public TopAppNotifier()
		{
		}

		/**
		 * Called by ForegroundApp polling when the foreground package changes; these calls always
		 * broadcast.
		 */
		@Override
		public void onTopAppChanged(String packageName)
		{
			notifyTopAppChanged(packageName, true);
		}

		/**
		 * Notify the top-most application has been changed.
		 * 
		 * @param topAppPkgName 
		 * 			the top-most application.
		 */
		public static void notifyTopAppChanged(String topAppPkgName, boolean shouldBroadcast)
		{
			// Nothing happens when no application context is available yet.
			final Context appCtx = AppContext2.getContext();
			if (appCtx == null)
				return;
			
			// The tracker is updated before any broadcast, so listeners reacting to the broadcast
			// already see the new active app.
			AppUsageTracker.getInstance().switchActiveApp(appCtx, topAppPkgName, false, false);
			if (!shouldBroadcast)
				return;

			// notify the broadcast event
			final Intent topAppChanged = new Intent("com.lorsaza.gphone.uninstaller.ActionTopAppChanged",
					Uri.fromParts("package", topAppPkgName, null));
			// The implicit broadcast carries a "package:" data Uri, and only receivers holding the
			// given permission get it. A failed send is ignored.
			try
			{
				appCtx.sendBroadcast(topAppChanged,
						"com.lorsaza.gphone.uninstaller.permission.ReceiveTopAppChangedAction");
			}
			catch (Throwable e)
			{
			}

			// on Android O or later, also send explicit broadcasts to receivers targeting O+
			if (Build.VERSION.SDK_INT >= 26)
			{
				// Android O and later do not deliver most implicit broadcasts to manifest
				// receivers of apps targeting O. So each matching receiver whose app targets API
				// 26 or higher also gets an explicit copy addressed to its component. Receivers of
				// older-target apps rely on the implicit send above.
				final PackageManager packageMgr = appCtx.getPackageManager();
				final List<ResolveInfo> filters = packageMgr.queryBroadcastReceivers(topAppChanged, 0);
				if (filters != null && filters.size() > 0)
				{
					for (ResolveInfo info : filters)
					{
						if (info == null)
							continue;
						if (info.activityInfo.applicationInfo.targetSdkVersion >= 26)
						{
							final Intent broadcast = new Intent(topAppChanged);
							broadcast.setComponent(new ComponentName(info.activityInfo.packageName,
									info.activityInfo.name));
							try
							{
								appCtx.sendBroadcast(
										broadcast,
										"com.lorsaza.gphone.uninstaller.permission.ReceiveTopAppChangedAction");
							}
							catch (Throwable ignored)
							{
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only while the service is created and its instance is published; it always asks for
	 * foreground mode.
	 */
	public static void enterForeground(Context ctx)
	{
		if ((sState.get() == STATE_CREATED) && sThis != null)
		{
			if (isUnsupported(ctx)) {
				return;
			}

			sThis.applyForeground(true);
		}
	}
	
	public static void setForeground(Context ctx, boolean foreground)
	{
		if ((sState.get() == STATE_CREATED) && sThis != null)
		{
			if (isUnsupported(ctx)) {
				return;
			}

			sThis.applyForeground(foreground);
		}
	}

	/**
	 * Decides whether the user "entered" the phone. When isCheckyOnScreenOn is set, entry means
	 * the screen is on; otherwise it means the keyguard is not locked. If not entered, it returns
	 * false and leaves the preferences untouched.
	 */
	public static boolean recordScreenOn(Context context) {
		final boolean entered;
		if (PrefWnd.isCheckyOnScreenOn(context))
			entered = AppUtils.isScreenOn(context);
		else
			entered = !AppUtils.isKeyguardLocked(context);

		if (!entered) {
			return false;
		}

		final long now = System.currentTimeMillis();

		final SharedPreferences prefs = context.getSharedPreferences("bg_srvc", Context.MODE_PRIVATE);
		final long lastOff = prefs.getLong("scr_off", 0);

		// A record is posted only when a previous screen-off time exists and at least 3000 ms have
		// passed. Example: off at t=10000, on at t=12500 gives 2500 ms, so no record. Either way
		// scr_on becomes now and scr_off is reset to 0.
		final boolean shouldTrackUsage = (lastOff != 0) && ((now - lastOff) >= 3000);

		boolean result = false;

		if (shouldTrackUsage) {
			result = UsageDao.postCheckyRecord(context, 1, 0, now);
			MainRecv.sendShowTodayUsage(context, true);
		}

		final SharedPreferences.Editor editor = context.getSharedPreferences("bg_srvc", Context.MODE_PRIVATE).edit();
		editor.putLong("scr_on", now);
		editor.putLong("scr_off", 0);
		DumpWriter.commitEditor(editor);

		return result;
	}

	/**
	 * Posts the on-session length, then clears scr_on and stores now as scr_off for the next
	 * recordScreenOn. Example: scr_on at t=0 and now t=300000 posts a 300000 ms session. A zero or
	 * negative difference, as after the clock moves back, is not posted.
	 */
	public static void recordScreenOff(Context context) {
		final long now = System.currentTimeMillis();

		final SharedPreferences prefs = context.getSharedPreferences("bg_srvc", Context.MODE_PRIVATE);
		final long lastOn = prefs.getLong("scr_on", 0);

		if (lastOn != 0) {
			final long sessionDuration = now - lastOn;
			if (sessionDuration > 0) {
				UsageDao.postCheckyRecord(context, 0, sessionDuration, now);
			}
		}

		final SharedPreferences.Editor editor = context.getSharedPreferences("bg_srvc", Context.MODE_PRIVATE).edit();
		editor.putLong("scr_on", 0);
		editor.putLong("scr_off", now);
		DumpWriter.commitEditor(editor);
	}

	public static long getAppUsageTime(Context context, String pkgName) {
		return AppUsageTracker.getInstance().getAppUsageTime(context, pkgName);
	}

	public static long getUsageTime(Context context, int daysSince) {
		return AppUsageTracker.getInstance().getUsageTimeSince(context, daysSince);
	}

	/**
	 * Foreground mode picks NOTY_TODAY_USAGE when the today-usage reminder may be shown, otherwise
	 * NOTY_USAGE. If that id is already showing, nothing changes. Otherwise the old notification
	 * is cancelled and the new one is built and posted, falling back to the default typed
	 * notification when the builder returns null. Background mode cancels any current
	 * notification. Both modes tell MainRecv the result.
	 */
	public final void applyForeground(boolean foreground)
	{
		if (isUnsupported(this))
		{
			return;
		}

		final int oldNoty = notificationId;
		Notification note = null;
		if (foreground)
		{
			int noty;
			if (isUnsupported(this) || PrefWnd.canShowTodayUsageReminder(this))
				noty = NOTY_TODAY_USAGE;
			else
				noty = NOTY_USAGE;

			if (noty != oldNoty)
			{
				if (notification != null)
				{
					notifier.cancel(oldNoty);
					notificationId = 0;
					notification = null;
				}

				if (noty == NOTY_TODAY_USAGE)
				{
					note = AutoEmailHelper.buildTodayUsageNotification(this);
				}
				else if (noty == NOTY_USAGE)
				{
					note = AutoEmailHelper.buildUsageNotification(this);
				}
				if (note == null)
				{
					note = AutoEmailHelper.buildTypedNotification(this, NOTY_DEFAULT, false);
				}

				if (notification == null)
				{
					notificationId = noty;
					notification = note;
					notifier.notify(noty, note);
				}

				// notify main activity
				MainRecv.sendBgServiceForeground(this, true);

				// debug
				CommonUtils.postNotification(this, "set bg srvc in fg mode, chg noty from " +
						ProcessGuard.describeCode(oldNoty) + " to " + ProcessGuard.describeCode(noty));
			}
			else
			{
				// debug
				CommonUtils.postNotification(this, "set bg srvc in fg mode, same noty, ignored");
			}
		}
		else
		{
			if (notification != null)
			{
				notifier.cancel(oldNoty);
				notificationId = 0;
				notification = null;
			}

			// notify main activity
			MainRecv.sendBgServiceForeground(this, false);
			CommonUtils.postNotification(this, "set bg srvc in non-fg mode");
		}
	}

	@Override
	public void onCreate()
	{
		// sThis and sState are set first. That way the synthetic screen intent dispatched below
		// passes the state check in onIntentReceived.
		synchronized (BgSrvc.class)
		{
			sThis = this;
			final long startAt = System.currentTimeMillis();
		}
		sState.set(STATE_CREATED);
		
		final boolean supported = !isUnsupported(this);
		// The default notification is filled in before super.onCreate() runs; any error while
		// building it is ignored.
		try
		{
			if (supported)
			{
				final Notification note = AutoEmailHelper.buildTypedNotification(this, NOTY_DEFAULT, false);
				notificationId = NOTY_DEFAULT;
				notification = note;
			}
			else
			{
				final Notification note = AutoEmailHelper.buildTypedNotification(this, NOTY_DEFAULT, false);
				notificationId = NOTY_DEFAULT;
				notification = note;
			}
		}
		catch (Throwable ignored)
		{
		}

		super.onCreate();

		// The handler must exist before the synthetic screen intent is dispatched, because
		// onIntentReceived returns when mHandler is null.
		mHandler = ServiceHandler.create(this);
		reportRunState(true, true, notificationId);

		mTopAppNotifier = new TopAppNotifier();
		mScrOnOffReceiver = new ServiceReceiver(this);
		IntentFilter screenOnOffFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		screenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		PermissionUtils.registerReceiverSafely(this, mScrOnOffReceiver, screenOnOffFilter);
		// Feeds the current screen state through the normal path so the initial ScreenState and
		// monitoring are set up without waiting for a broadcast. The null receiver means no
		// goAsync is taken.
		final Intent screenDummy = new Intent(AppUtils.isScreenOn(this) ? Intent.ACTION_SCREEN_ON
				: Intent.ACTION_SCREEN_OFF);
		onIntentReceived(screenDummy, null);

		// Registers for shutdown, plus power-save and device-idle changes on API levels that
		// define them; the null check keeps it to a single registration.
		if (mIoBoPwrReceiver == null)
		{
			mIoBoPwrReceiver = new PowerStateReceiver2(this);
			final IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
			if (Build.VERSION.SDK_INT >= 21)
				filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
			if (Build.VERSION.SDK_INT >= 23)
				filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
			PermissionUtils.registerReceiverSafely(this, mIoBoPwrReceiver, filter);
		}
		
		if (!supported) {
			final ContextHandler handler = new ContextHandler(this, false);
			handler.postDelayed(new DelayedTask2(handler), 5000);
		}
		
		TaskExecutor.executeOn(new StartupHook(), ThreadPool.EXECUTOR);
	}
	
	/**
	 * Does something only while monitoring is active. It stops foreground polling, sets the
	 * tracker's active app to the current top app, removes the pending tick task, reschedules all
	 * usage alarms and cancels the high phone check alarm. stopMonitoring calls it with notifyUi
	 * true and onDestroy with false.
	 */
	public final void stopHighPhoneCheck(boolean notifyUi)
	{
		if (mHighPhoneChecking)
		{
			ForegroundApp.Holder.sInstance.stop(this);
			
			final String topApp = getTopApp();
			final AppUsageTracker tracker = AppUsageTracker.getInstance();
			tracker.switchActiveApp(this, topApp, true, notifyUi);
			GlobalWorkerHandler.INSTANCE.removeCallbacks(tracker.usageCallbacks.tickTask);
			
			final UsageCheckAlarms usageAlarms = UsageCheckAlarms.getInstance();
			usageAlarms.scheduleAll(this);
			
			usageAlarms.cancelAlarm(this, usageAlarms.createAlarm(this,
					"com.lorsaza.gphone.uninstaller.ActionCheckHighPhoneCheck"), "high phone check");
			
			mHighPhoneChecking = false;
		}
	}

	public static void dispatchIntent(BgSrvc srvc, Context context, Intent intent, BroadcastReceiver receiver)
	{
		srvc.onIntentReceived(intent, receiver);
	}

	/**
	 * Ignored when the action is empty or the service is not live.
	 */
	public final void onIntentReceived(Intent intent, BroadcastReceiver receiver)
	{
		final String action = intent.getAction();
		if (TextUtils.isEmpty(action))
		{
			return;
		}
		if (sThis == null || sState.get() != STATE_CREATED)
		{
			return;
		}

		long elapse;

		if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF))
		{
			if (mHandler == null)
			{
				return;
			}

			int what = 0;
			final boolean screenOn = action.equals(Intent.ACTION_SCREEN_ON);

			if (screenOn)
				what = MSG_SCR_ON;
			else
				what = MSG_SCR_OFF;
			
			// Removing the same code before posting collapses bursts of identical broadcasts into
			// one pending state update.
			mHandler.removeMessages(what);
			DumpWriter.postMessage(mHandler, what, true, 0);

			if (!screenOn)
			{
				// cancel the pending midnight break
				mHandler.removeMessages(MSG_MID_BREAK);
				// goAsync keeps the broadcast open while DelayedFinishTask runs on the thread
				// pool. Only real receiver deliveries reach here; the synthetic intent from
				// onCreate passes null.
				if (receiver != null)
				{
					// keep the broadcast pending while the task runs
					final DelayedFinishTask asyn = new DelayedFinishTask(new WeakReference<BgSrvc>(this),
							receiver.goAsync());
					TaskExecutor.executeOn(asyn, ThreadPool.EXECUTOR);
				}
				return;
			}

			// schedule a break MSG at the next midnight
			final long now = System.currentTimeMillis();
			final Calendar midNight = Calendar.getInstance();
			midNight.setTimeInMillis(now);
			midNight.set(Calendar.HOUR_OF_DAY, 0);
			midNight.set(Calendar.MINUTE, 0);
			midNight.set(Calendar.SECOND, 0);
			midNight.set(Calendar.MILLISECOND, 0);
			// make it tomorrow
			midNight.add(Calendar.DAY_OF_YEAR, 1);
			// elapsed
			elapse = midNight.getTimeInMillis() - now;
			if (elapse < 0)
				elapse = 0;
			// translate time
			final long at = SystemClock.uptimeMillis() + elapse;
			
			final Handler handler = mHandler;
			handler.removeMessages(MSG_MID_BREAK);

			final Message msg = Message.obtain();
			msg.what = MSG_MID_BREAK;
			// An asynchronous message is not held back by synchronization barriers on the looper.
			MessageCompat.setAsynchronous(msg, true);
			handler.sendMessageAtTime(msg, at);
		}
		else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_USER_PRESENT);
				DumpWriter.postMessage(mHandler, MSG_USER_PRESENT, true, 0);
			}
		}
	}

	/**
	 * Runs on user present and only moves a locked state to its unlocked form with the same screen
	 * on/off value. States already unlocked, or unknown (0), return without any change.
	 */
	public static void toggleScreenState(BgSrvc srvc)
	{
		// check screen status
		final int scrOldState = ScreenState.getScreenState(srvc);
		int scrNewState = 0;

		if (scrOldState == ScreenState.OFF_BUT_LOCKED)
		{
			scrNewState = ScreenState.OFF_AND_UNLOCKED;
		}
		else if (scrOldState == ScreenState.ON_BUT_LOCKED)
		{
			scrNewState = ScreenState.ON_AND_UNLOCKED;
		}
		else
		{
			// already unlocked or unknown
			return;
		}

		if (scrNewState == ScreenState.ON_AND_UNLOCKED)
		{
			ScreenState.setScreenState(srvc, ScreenState.ON_AND_UNLOCKED);
		}
		else
		{
			ScreenState.setScreenState(srvc, ScreenState.OFF_AND_UNLOCKED);
		}

		final boolean scrOn = (scrOldState == ScreenState.ON_BUT_LOCKED && scrNewState == ScreenState.ON_AND_UNLOCKED);
		final boolean scrOff = (scrOldState == ScreenState.OFF_BUT_LOCKED && scrNewState == ScreenState.OFF_AND_UNLOCKED);
		if (scrOn)
		{
			// With isCheckyOnScreenOn set, recordScreenOn already ran at screen on, so it is
			// skipped here and false is passed. Otherwise unlocking counts as entry and its result
			// is passed along.
			CommonUtils.insertRecordIfEnabled(srvc, false, !PrefWnd.isCheckyOnScreenOn(srvc) ? recordScreenOn(srvc) : false);
		}
		else if (scrOff)
		{
			CommonUtils.insertRecordNowIfEnabled(srvc, false);
		}
	}
	
	/**
	 * Reads the real screen and keyguard state and writes a new ScreenState only when it differs
	 * from the stored one. Example: stored ON_BUT_LOCKED with the screen now off and locked
	 * becomes OFF_BUT_LOCKED. That inserts a locked off record, closes the on-session and stops
	 * monitoring.
	 */
	public static void updateScreenState(BgSrvc srvc)
	{
		// check screen status
		final int scrOldState = ScreenState.getScreenState(srvc);
		int scrNewState = 0;
		boolean scrStateChanged = false;

		final boolean locked = AppUtils.isKeyguardLocked(srvc);
		final boolean isScrOn = AppUtils.isScreenOn(srvc);
		if (isScrOn)
		{
			if (locked && scrOldState != ScreenState.ON_BUT_LOCKED)
			{
				// only notify if changed
				scrNewState = ScreenState.ON_BUT_LOCKED;
				ScreenState.setScreenState(srvc, scrNewState);
				scrStateChanged = true;
			}
			else if (!locked && scrOldState != ScreenState.ON_AND_UNLOCKED)
			{
				scrNewState = ScreenState.ON_AND_UNLOCKED;
				ScreenState.setScreenState(srvc, scrNewState);
				scrStateChanged = true;
			}
		}
		else
		{
			if (locked && scrOldState != ScreenState.OFF_BUT_LOCKED)
			{
				scrNewState = ScreenState.OFF_BUT_LOCKED;
				ScreenState.setScreenState(srvc, scrNewState);
				scrStateChanged = true;
			}
			else if (!locked && scrOldState != ScreenState.OFF_AND_UNLOCKED)
			{
				scrNewState = ScreenState.OFF_AND_UNLOCKED;
				ScreenState.setScreenState(srvc, scrNewState);
				scrStateChanged = true;
			}
		}

		// now, screen locked/unlocked, on/off state has determined
		scrNewState = ScreenState.getScreenState(srvc);
		final boolean scrOn = (scrNewState == ScreenState.ON_AND_UNLOCKED || scrNewState == ScreenState.ON_BUT_LOCKED);
		final boolean scrOff = (scrNewState == ScreenState.OFF_AND_UNLOCKED || scrNewState == ScreenState.OFF_BUT_LOCKED);

		// With no change, only monitoring is brought in line with the screen. startMonitoring and
		// stopMonitoring are both safe to repeat.
		if (!scrStateChanged)
		{
			// state unchanged, just keep monitoring in line with it
			if (scrOn)
			{
				srvc.startMonitoring();
			}
			else if (scrOff)
			{
				srvc.stopMonitoring();
			}

			return;
		}

		// don't record when the previous state was unknown
		final boolean prevValueInit = scrOldState != 0;

		if (scrOn)
		{
			final boolean lockedOnScr = (scrNewState == ScreenState.ON_BUT_LOCKED);
			// recordScreenOn must run before the insert because its result is passed in; on screen
			// off the insert comes first, then the timestamps are updated.
			final boolean recorded = recordScreenOn(srvc);

			if (prevValueInit) {
				CommonUtils.insertRecordIfEnabled(srvc, lockedOnScr, recorded);
			}
			srvc.startMonitoring();
		}
		else if (scrOff)
		{
			final boolean lockedOffScr = (scrNewState == ScreenState.OFF_BUT_LOCKED);
			if (prevValueInit)
				CommonUtils.insertRecordNowIfEnabled(srvc, lockedOffScr);
			
			recordScreenOff(srvc);

			srvc.stopMonitoring();
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Closes the current on-session, then removes both timestamps. After a restart, the first
		// screen on then finds no scr_off and posts no record.
		recordScreenOff(this);

		final SharedPreferences.Editor editor = getSharedPreferences("bg_srvc", Context.MODE_PRIVATE).edit();
		editor.remove("scr_off");
		editor.remove("scr_on");
		DumpWriter.commitEditor(editor);

		if (mIoBoPwrReceiver != null)
		{
			unregisterReceiver(mIoBoPwrReceiver);
			mIoBoPwrReceiver = null;
		}

		if (mHandler != null)
		{
			// The weak reference is cleared first, so a message already running sees no service.
			// The queue is then emptied and the looper quit, which ends the handler thread.
			mHandler.mService.clear();
			mHandler.removeCallbacksAndMessages(null);
			mHandler.getLooper().quit();
			mHandler = null;
		}

		unregisterReceiver(mScrOnOffReceiver);
		mScrOnOffReceiver = null;

		stopHighPhoneCheck(false);
		mTopAppNotifier = null;
		
		if (mBatUsgReceiver != null && mBatUsgRegistered) {
			unregisterReceiver(mBatUsgReceiver);
			mBatUsgRegistered = false;
		}
		mBatUsgReceiver = null;
		
		reportRunState(false, false, -1);
		HighUsageBubbleSrvc.stopBubble(this);
		
		MainRecv.sendShowTodayUsage(this, false);
		PowerStateReceiver.unregister(this);

		// The instance is cleared and the state reset before the base class tears down, so intents
		// arriving later are ignored.
		synchronized (BgSrvc.class)
		{
			sThis = null;
		}
		sState.set(STATE_EXIT);

		super.onDestroy();
	}

	/**
	 * Posts a debug status line and tells MainRecv whether the service runs. The notification name
	 * is added only for a positive id; onDestroy passes -1.
	 */
	public final void reportRunState(boolean running, boolean foreground, int noty)
	{
		if (running)
		{
			String texty = "bg srvc created in " + (foreground ? "fg mode" : "non-fg mode") +
					(AppUtils.isScreenOn(this) ? ", scr on" : ", scr off");
			if (noty > 0)
				texty += ", use noty " + ProcessGuard.describeCode(noty);
			CommonUtils.postNotification(this, texty);
		}
		else
		{
			CommonUtils.postNotification(this, "bg srvc stopped");
		}

		// tell it to main activity if exists
		MainRecv.sendBgServiceState(this, running);
	}

	/**
	 * The mHighPhoneChecking flag makes the monitoring part run once per session. The 700 ms
	 * polling interval is set only when polling is not already running. The tick task is removed
	 * before being posted 1000 ms later, so only one stays pending. The high phone check alarm is
	 * scheduled with delay 0 only when the screen is on and the remind delay is not negative.
	 */
	public final void startMonitoring()
	{
		if (!mHighPhoneChecking && !mHighPhoneChecking)
		{
			mHighPhoneChecking = true;
			
			final boolean useProcPid = PrefWnd.isUseProcPid(this);
			final ForegroundApp foreground = ForegroundApp.Holder.sInstance;
			foreground.mUseProcPid = useProcPid;
			if (!foreground.isRunning())
			{
				ForegroundApp.sPollingInterval = 700L;
				foreground.start(this, mTopAppNotifier);
			}
			
			final String topApp = getTopApp();
			final AppUsageTracker.UsageCallbacks countDown = AppUsageTracker.getInstance().usageCallbacks;
			final GlobalWorkerHandler worker = GlobalWorkerHandler.INSTANCE;
			worker.removeCallbacks(countDown.tickTask);
			worker.postDelayed(countDown.tickTask, 1000L);

			final UsageCheckAlarms usageAlarms = UsageCheckAlarms.getInstance();
			usageAlarms.startChecker(this, topApp);

			if (AppUtils.isScreenOn(this))
			{
				if (usageAlarms.getPhoneCheckRemindDelay(this) >= 0)
				{
					usageAlarms.scheduleAlarm(this, usageAlarms.createAlarm(this,
							"com.lorsaza.gphone.uninstaller.ActionCheckHighPhoneCheck"), 0, "high phone check");
				}
			}
		}

		// The battery receiver is handled apart from the flag above, so it is registered once even
		// when monitoring was already active.
		if (!mBatUsgRegistered)
		{
			if (mBatUsgReceiver == null)
			{
				mBatUsgReceiver = new BatteryReceiver(this);
			}

			if (!mBatUsgRegistered)
			{
				final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				PermissionUtils.registerReceiverSafely(this, mBatUsgReceiver, filter);
				mBatUsgRegistered = true;
			}
		}
	}

	/**
	 * Reverses startMonitoring. The battery receiver object is kept after unregistering so the
	 * next startMonitoring can reuse it.
	 */
	public final void stopMonitoring()
	{
		if (mHighPhoneChecking)
		{
			stopHighPhoneCheck(true);
		}

		if (mBatUsgRegistered)
		{
			if (mBatUsgReceiver != null)
			{
				if (mBatUsgRegistered)
				{
					unregisterReceiver(mBatUsgReceiver);
					mBatUsgRegistered = false;
				}
			}
		}
	}
}
