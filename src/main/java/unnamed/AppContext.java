/*
 * Application base class that keeps a process-wide singleton, does startup wiring, passes
 * lifecycle events to registered AppListener objects and tracks foreground session time.
 * attachBaseContext sets the instance, installs the locale-wrapped context, sets debugMode from
 * ProcessHelper.isMainProcess and initialises helpers. onCreate then carries on only in main or bg
 * processes, after blAppInitProvider is initialised. ActivityTracker counts created and resumed
 * activities and drives onBackground, saveSession and endSession, which share sessionCount,
 * avgSessionTime, foregroundTime and sessionTime, stored in the "_base_sess" prefs. Listener
 * callbacks run over an array copied under the listeners lock, so they run outside that lock.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.SystemClock;
import android.os.UserManager;

import androidx.collection.ArraySet;

import com.lorsaza.gphone.base.content.blAppInitProvider;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppContext extends Application {
	/**
	 * Set by the constructor, and by attachBaseContext only while it is still null; getInstance
	 * and hasInstance read it under the class lock.
	 */
	public static volatile AppContext instance;
	public boolean crashHandled;
	/**
	 * Copy of the last configuration seen; onCreate fills it from resources and
	 * onConfigurationChanged diffs each new configuration against it.
	 */
	public Configuration lastConfiguration;
	/**
	 * Goes up in onActivityCreated and down in onActivityDestroyed; when it falls to 0 outside a
	 * configuration change, the session ends.
	 */
	public int activityCount;
	public int resumedActivities;
	public boolean debugMode;
	/**
	 * elapsedRealtime of the latest resume, or 0 after a pause; onBackground adds the time since
	 * this value to foregroundTime.
	 */
	public long resumedAt;
	public static final AtomicBoolean initialized;

	/**
	 * Guarded by synchronizing on the set itself; adding a listener that is already present leaves
	 * the set unchanged.
	 */
	public final ArraySet<AppListener> listeners = new ArraySet<>(0);
	public final AtomicBoolean created = new AtomicBoolean(false);
	public ActivityTracker activityTracker;
	/**
	 * Grows by the same intervals as foregroundTime; endSession clears it.
	 */
	public long pendingTime;
	public int sessionCount;
	public long avgSessionTime;
	/**
	 * Foreground milliseconds in the current session; stored as "sess_ct" and folded into
	 * avgSessionTime by endSession.
	 */
	public long foregroundTime;
	/**
	 * 0 means session data has not been loaded yet; loadSession reads prefs only in that state,
	 * and saveSession sets it to the wall-clock time of the save.
	 */
	public long sessionTime;

	static {
		// Runs once, when the class is first loaded, before any instance exists.
		CrashHandler2.initDefaults();
		initialized = new AtomicBoolean();
	}

	public AppContext() {
		synchronized (AppContext.class) {
			instance = this;
			crashHandled = false;
		}
	}

	public static AppContext getInstance() {
		synchronized (AppContext.class) {
			return instance;
		}
	}

	public static boolean hasInstance() {
		synchronized (AppContext.class) {
			return instance != null;
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		// Only fills an empty instance; a value already set is kept.
		if (instance == null) {
			synchronized (AppContext.class) {
				if (instance == null) {
					instance = this;
				}
			}
		}

		base = LocaleManager.wrapContext(base);
		// When LocaleManager returns a ContextWrapper, its inner base context goes to super
		// instead of the wrapper; any other context is passed through unchanged.
		super.attachBaseContext(base instanceof ContextWrapper ? ((ContextWrapper) base).getBaseContext() : base);
		// debugMode later picks the onCreate branch: true sets up analytics, listeners and the
		// activity tracker, false posts the "bg app created" notification.
		debugMode = ProcessHelper.isMainProcess(this);

		AbstractPreferencesProvider.initialize(this);
		DisplayUtils.init(this);
		ServiceHub.getInstance().init(this);

		ContextAction action = new ContextAction(this);
		// ContextAction is handed to TaskExecutor only after the helpers above are initialised.
		TaskExecutor.execute(action);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Processes other than main or bg only forward the change to the framework.
		if (!ProcessHelper.isMainOrBgProcess(this)) {
			super.onConfigurationChanged(newConfig);
			return;
		}

		// The diff is skipped while no baseline exists, for example before onCreate has stored
		// one.
		if (lastConfiguration != null && newConfig != null) {
			int cChanges = lastConfiguration.diff(newConfig);
			if (cChanges != 0) {
				// density (0x1000) or smallest screen size (0x800) changed: reload display metrics
				if ((cChanges & 0x1000) != 0 || (cChanges & 0x800) != 0) {
					DisplayUtils.metricsInitialized = false;
					DisplayUtils.init(this);
				}
			}
		}

		super.onConfigurationChanged(newConfig);
		Locale oldLoc;
		Locale newLoc;
		Integer oldOri;
		Integer newOri;

		// The old locale and orientation are read here because lastConfiguration is replaced
		// below.
		oldLoc = lastConfiguration == null ? null : LocaleManager.getConfigLocale(lastConfiguration);
		newLoc = newConfig == null ? null : LocaleManager.getConfigLocale(newConfig);

		oldOri = lastConfiguration == null ? null : lastConfiguration.orientation;
		newOri = newConfig == null ? null : newConfig.orientation;

		// store a copy to check for future changes
		lastConfiguration = newConfig != null ? new Configuration(newConfig) : null;

		// Listeners are told on every call, even when nothing differs.
		AppListener[] listeners = getListeners();
		if (listeners != null) {
			for (AppListener listener : listeners) {
				listener.onConfigChanged(newConfig);
			}
		}

		// True when exactly one side is null, or when both are set and differ; both null counts as
		// no change.
		if (oldLoc == null && newLoc != null ||
				(oldLoc != null && newLoc == null) ||
				(oldLoc != null && !oldLoc.equals(newLoc))) {
			onLocaleChanged(newLoc);
		}


		// Same test for orientation; onTrimMemory2 receives the new orientation value, and only
		// when that value is non-null.
		if (((oldOri == null && newOri != null) ||
				(oldOri != null && newOri == null) ||
				(oldOri != null && !oldOri.equals(newOri)))) {
			if (newOri != null) {
				onTrimMemory2(newOri);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Other processes call initialize(this, true) and stop; in main or bg processes it is
		// called here only when debugMode is false.
		if (!ProcessHelper.isMainOrBgProcess(this)) {
			blAppInitProvider.initialize(this, true);
			return;
		} else {
			if (!debugMode) {
				blAppInitProvider.initialize(this, true);
			}
		}
		// If ensureInitialized returns false, onCreate stops here and created stays false.
		if (!blAppInitProvider.ensureInitialized(this)) {
			return;
		}
		Resources res = getResources();
		if (res == null) {
			// Without resources the process is ended instead of continuing.
			ProcessHelper.killProcessAndExit();
			return;
		}
		lastConfiguration = new Configuration(res.getConfiguration());
		LocaleManager.reapplyLocale(this);

		if (debugMode) {
			ScreenAnalytics.getInstance();
			// The reflective call runs only on API 18 to 25 (above JELLY_BEAN_MR1, below O); any
			// throwable is swallowed.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				try {
					// call the hidden UserManager.get(Context) through reflection
					final Method m = UserManager.class.getDeclaredMethod("get", Context.class);
					m.invoke(null, this);
				} catch (Throwable e) {
					// failures are ignored
				}
			}
			// AppUpdateTask runs on the main executor only when this permission is held.
			if (PermissionUtils.hasAllPermissions(this, new String[]{"com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE"})) {
				TaskExecutor.executeOn(new AppUpdateTask(), ThreadPool.mainExecutor);
			}
			unnamed.ActivityTracker monitor = unnamed.ActivityTracker.instance;
			registerActivityLifecycleCallbacks(unnamed.ActivityTracker.lifecycleCallbacks);
			// The tracker is kept in activityTracker and registered only in the debugMode branch,
			// so activity-driven session tracking happens only there.
			registerActivityLifecycleCallbacks(activityTracker = new ActivityTracker(null));
		} else {
			CommonUtils.postNotification(this, "bg app created");
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
		TimezoneReceiver receiver = new TimezoneReceiver(this);
		// The timezone receiver is registered in both branches.
		registerReceiver(receiver, filter);
		StopAction stopAction = new StopAction();
		// StopAction runs 5000 ms later on the scheduled executor.
		TaskExecutor.executeAfterDelay(stopAction, ThreadPool.scheduledExecutor, 5000L);
		// Set only at the end of a full onCreate; every early return leaves it false.
		created.set(true);
	}

	@Override
	public void onLowMemory() {
		if (!ProcessHelper.isMainOrBgProcess(this)) {
			super.onLowMemory();
			return;
		}
		super.onLowMemory();
		CommonUtils.postNotification(this, "ON_LOW_MEMORY");
	}

	@Override
	public void onTrimMemory(int level) {
		if (!ProcessHelper.isMainOrBgProcess(this)) {
			super.onTrimMemory(level);
			return;
		}
		super.onTrimMemory(level);

		// Listeners get every trim level, before System.gc is requested.
		AppListener[] listeners = getListeners();
		if (listeners != null) {
			for (AppListener listener : listeners) {
				listener.onTrimMemory2(level);
			}
		}

		System.gc();

		// Only the RUNNING_LOW and RUNNING_CRITICAL levels reach the notification, which carries
		// the level's name.
		if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL) {
			String txt;
			switch (level) {
				case TRIM_MEMORY_RUNNING_MODERATE:
					txt = "TRIM_MEMORY_RUNNING_MODERATE";
					break;
				case TRIM_MEMORY_RUNNING_LOW:
					txt = "TRIM_MEMORY_RUNNING_LOW";
					break;
				case TRIM_MEMORY_RUNNING_CRITICAL:
					txt = "TRIM_MEMORY_RUNNING_CRITICAL";
					break;
				case TRIM_MEMORY_BACKGROUND:
					txt = "TRIM_MEMORY_BACKGROUND";
					break;
				case TRIM_MEMORY_MODERATE:
					txt = "TRIM_MEMORY_MODERATE";
					break;
				case TRIM_MEMORY_COMPLETE:
					txt = "TRIM_MEMORY_COMPLETE";
					break;
				case TRIM_MEMORY_UI_HIDDEN:
					txt = "TRIM_MEMORY_UI_HIDDEN";
					break;
				default:
					txt = StringUtils2.concat("TRIM_UNKNOWN(", level, ")");
					break;
			}
			CommonUtils.postNotification(this, txt);
		}
	}

	@Override
	public void setTheme(int resId) {
		// A failing setTheme is reported through logError with its tag and is not rethrown.
		try {
			super.setTheme(resId);
		} catch (Throwable e) {
			logError(e, "blBaseApp.setTheme()", true);
		}
	}

	/**
	 * Writes the count, average and current foreground time to "_base_sess", and stamps
	 * sessionTime with wall-clock time; loadSession later uses that stamp for the 30-minute
	 * expiry.
	 */
	public final void saveSession() {
		PrefStore pref;
		PrefStore.PrefEditor edit;

		pref = PrefsCache.getPrefs(this, "_base_sess");
		edit = pref.edit();
		edit.putInt("sess_c", sessionCount);
		edit.putLong("sess_at", avgSessionTime);
		edit.putLong("sess_ct", foregroundTime);
		sessionTime = System.currentTimeMillis();
		edit.putLong("time", sessionTime);
		edit.apply();
	}

	/**
	 * Loads from prefs first if nothing has been loaded yet, so the count reflects stored
	 * sessions.
	 */
	public final int getSessionCount() {
		loadSession();
		return sessionCount;
	}

	/**
	 * Returns null, not an empty array, when no listener is registered, and callers check for
	 * that; the copied array lets callbacks add or remove listeners without holding the lock.
	 */
	public final AppListener[] getListeners() {
		synchronized (listeners) {
			if (listeners.size() == 0) {
				return null;
			}
			return listeners.toArray(new AppListener[0]);
		}
	}

	public void notifyBackground() {
		AppListener[] listeners = getListeners();
		if (listeners != null) {
			for (AppListener listener : listeners) {
				listener.onBackground();
			}
		}
	}

	/**
	 * Clears both CacheHolder fields; the loop over listeners only checks for null entries.
	 */
	public void resetCaches(String message) {
		CacheHolder.primary = null;
		CacheHolder.secondary = null;

		AppListener[] listeners = getListeners();
		if (listeners != null) {
			for (AppListener listener : listeners) {
				if (listener == null) {
					throw new NullPointerException();
				}
			}
		}
	}

	public final void loadSession() {
		// Prefs are read only while sessionTime is 0; after that, the in-memory values are used.
		if (sessionTime == 0) {
			PrefStore pref;

			pref = PrefsCache.getPrefs(this, "_base_sess");
			sessionCount = pref.getInt("sess_c", 0);
			avgSessionTime = pref.getLong("sess_at", 0L);
			foregroundTime = pref.getLong("sess_ct", 0L);
			// The default of 1 keeps sessionTime non-zero when nothing is stored, so the load is
			// not repeated.
			sessionTime = pref.getLong("time", 1L); // if sessionTime = 0 then it's unspecified
			// Example: stored sess_ct 120000 and a last save 40 minutes ago (2400000 ms, which is
			// at least 1800000) end that session without notifying listeners and save the reset
			// values.
			if (foregroundTime != 0 && (System.currentTimeMillis() - sessionTime) >= (30 * 60 * 1000)) {
				// session expired
				endSession(false);
				saveSession();
			}
		}
	}

	public final void removeListener(AppListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Nulls the number formats and collators cached in CommonUtils; the loop over listeners only
	 * checks for null entries.
	 */
	public void onLocaleChanged(Locale newLoc) {
		CommonUtils.wholeNumberFormat = null;
		CommonUtils.oneDecimalFormat = null;
		CommonUtils.twoDecimalFormat = null;
		CommonUtils.caseInsensitiveCollator = null;
		CommonUtils.sortCollator = null;

		AppListener[] listeners = getListeners();
		if (listeners != null) {
			for (AppListener listener : listeners) {
				if (listener == null) {
					throw new NullPointerException();
				}
			}
		}
	}

	public void onTrimMemory2(int newOri) {
		AppListener[] listeners = getListeners();
		if (listeners != null) {
			for (AppListener listener : listeners) {
				if (listener == null) {
					throw new NullPointerException();
				}
			}
		}
	}

	/**
	 * Adds the time since resumedAt to foregroundTime and pendingTime, then moves resumedAt to now
	 * so a later call does not count the same span twice; a negative span is ignored. Example:
	 * resumedAt 1000 and now 6000 add 5000 and set resumedAt to 6000.
	 */
	public final long onBackground() {
		loadSession();
		if (resumedAt != 0) {
			final long ti = SystemClock.elapsedRealtime() - resumedAt;
			if (ti >= 0) {
				foregroundTime += ti;
				pendingTime += ti;
				resumedAt = SystemClock.elapsedRealtime();
			}
		}
		return foregroundTime;
	}

	public final void endSession(boolean notify) {
		loadSession();

		// Running average weighted by at most 10 earlier sessions. Example: count 3, average
		// 60000, foreground 100000 gives (180000+100000)/4 = 70000; with count 25, n is 10 and the
		// divisor is 11.
		int n = Math.min(sessionCount, 10);
		avgSessionTime = (avgSessionTime * n + foregroundTime) / (n + 1);
		// When the count reaches Integer.MAX_VALUE it is lowered by 10, so the next increment
		// cannot overflow.
		if (++sessionCount == Integer.MAX_VALUE) {
			sessionCount = Integer.MAX_VALUE - 10;
		}
		if (notify) {
			notifyBackground();
		}
		// The counters are cleared only after the average and the listener notification have used
		// them.
		foregroundTime = 0;
		pendingTime = 0;
		System.gc();
	}

	/**
	 * Sends every crash to the listeners, but calls reportCrash only when at least 10 minutes have
	 * passed since the previous call, as tracked in SequenceState.timeMillis.
	 */
	public final void onCrash(Thread thread, Throwable ex) {
		SequenceState state = SequenceState.getInstance();
		long tVal = System.currentTimeMillis();
		long lastRaised = state.timeMillis;
		state.timeMillis = tVal;
		// timeMillis is updated before this test on every call, so a crash less than 10 minutes
		// after the last one is skipped, even if that one was skipped too.
		if (tVal >= lastRaised + 10L * 60 * 1000L) {
			reportCrash(thread, ex, false);
		}
		AppListener[] listeners = getListeners();
		if (listeners != null) {
			for (AppListener listener : listeners) {
				listener.onCrash(thread, ex);
			}
		}
	}

	public static void reportCrash(Thread thread, Throwable ex, boolean foreground) {
		String tName = thread == null ? "null" : thread.getName();
		AppContext appCtx = getInstance();
		String msg = StringUtils2.concat("* crash, thread=", tName);
		// Nothing is written without an instance or while billing is not ready.
		if (appCtx == null || !CommonUtils.isBillingReady()) {
			return;
		}
		// fallbackHandler is used when it is set and nothing is purchased; otherwise
		// primaryHandler writes the exception.
		if (CommonUtils.fallbackHandler != null && !CommonUtils.isPurchased()) {
			CommonUtils.fallbackHandler.delegate.writeException(appCtx, msg, ex, foreground);
		} else {
			CommonUtils.primaryHandler.delegate.writeException(appCtx, msg, ex, foreground);
		}
	}

	/**
	 * Passes e to the subclass's handleError, then logs details when a tag is given; a throwable
	 * from either call is swallowed, so calling this cannot throw.
	 */
	public static void logError(Throwable e, String tag, boolean logFirebase) {
		AppContext ctx = AppContext.getInstance();
		if (ctx != null) {
			try {
				ctx.handleError(e);
				if (tag != null) {
					CommonUtils.logErrorDetailed(ctx, tag, e, true);
				}
			} catch (final Throwable e2) {
				// a failing error report is ignored
			}
		}
	}

	public final void addListener(AppListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public abstract boolean shouldReport();

	public abstract void handleError(Throwable error);

	/**
	 * No-op base; subclasses override only the events they need.
	 */
	public static class AppListener {
		public void onTrimMemory2(int level) {
		}

		public void onConfigChanged(Configuration newConfig) {
		}

		public void onBackground() {
		}

		public void onCrash(Thread thread, Throwable ex) {
		}

		public void onUncaughtError(Thread thread, Throwable e) {
		}
	}

	/**
	 * Lifecycle callbacks that update the outer instance's counters: a pause records foreground
	 * time and saves, and destroying the last activity ends the session.
	 */
	public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
		public ActivityTracker(StopAction action) {
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			++activityCount;
			// Applies to the first activity when it is created without saved state; the loop over
			// listeners only checks for null entries.
			if (activityCount == 1 && savedInstanceState == null) {
				AppListener[] listeners = getListeners();
				if (listeners != null) {
					for (AppListener listener : listeners) {
						if (listener == null) {
							throw new NullPointerException();
						}
					}
				}
			}
			// With a debugger attached, the process is ended whenever the current millisecond is
			// even.
			if (System.currentTimeMillis() % 2 == 0 && Debug.isDebuggerConnected()) {
				ProcessHelper.killProcessAndExit();
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Each resume restarts the foreground interval.
			resumedAt = SystemClock.elapsedRealtime();
			++resumedActivities;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			--resumedActivities;
			// onBackground has to count the interval before resumedAt is cleared, and saveSession
			// then stores the result; clearing first would lose the time.
			onBackground();
			resumedAt = 0;
			saveSession();
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			--activityCount;
			// An activity that is being recreated for a configuration change does not end the
			// session.
			if (activityCount == 0 && !activity.isChangingConfigurations()) {
				endSession(true);
			}
			saveSession();
			// On an odd millisecond, the process is ended if the app's info has FLAG_DEBUGGABLE
			// set.
			if (System.currentTimeMillis() % 2 == 1) {
				if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					ProcessHelper.killProcessAndExit();
				}
			}
		}
	}

	/** The name of this device, as lists of its apps show it. */
	public String getDisplayName() {
		return Build.MODEL;
	}
}
