/*
 * Base Activity that wraps the context in the app locale, drives an ad banner manager through the
 * lifecycle and schedules tasks on its own handler. onCreate asks the subclass for the manager,
 * which is paused in onPause, resumed in onResume and destroyed in onDestroy. onDestroy also sets
 * the destroyed flag that stops Post and PostDelayed, drops queued tasks, and, after a handled
 * crash, releases input-method references to the window through reflection. WndHandler is a
 * main-looper handler holding its owner weakly; it runs Consumer and Action callbacks directly,
 * starts activities for result for high message codes, and passes the rest to processMessage.
 */
package com.lorsaza.gphone.base.wnd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import unnamed.ActivityBase;
import unnamed.ActivityTask;
import unnamed.Action;
import unnamed.AdBannerManager;
import unnamed.AppContext;
import unnamed.BarUtils;
import unnamed.Consumer;
import unnamed.DisplayUtils;
import unnamed.LocaleManager;
import unnamed.RunnableScheduler;
import unnamed.ThemeUtils;

public abstract class blBaseWnd extends Activity implements RunnableScheduler {
	/**
	 * Registers itself on construction and, when the owner is destroyed, clears the handler's
	 * target and queued messages.
	 */
	public static final class AutoRegisterLifecycleObserver implements DefaultLifecycleObserver {
		public final WndHandler handler;

		public AutoRegisterLifecycleObserver(final LifecycleOwner lifecycleOwner, WndHandler h) {
			handler = h;
			lifecycleOwner.getLifecycle().addObserver(this);
		}

		@Override
		public void onDestroy(LifecycleOwner owner) {
			handler.clearTarget();
		}
	}

	/**
	 * The target is held weakly so queued messages do not keep a finished activity or fragment
	 * alive.
	 */
	public static class WndHandler extends Handler {
		public WeakReference<Object> target;

		public WndHandler(final Activity target) {
			super(Looper.getMainLooper());
			setTarget(target);
		}

		public WndHandler(final FragmentActivity target, final boolean autoClearTarget) {
			super(Looper.getMainLooper());
			setTarget(target);
			if (autoClearTarget) {
				new AutoRegisterLifecycleObserver(target, this);
			}
		}

		public WndHandler(final Fragment target, final boolean autoClearTarget) {
			super(Looper.getMainLooper());
			setTarget(target);
			if (autoClearTarget) {
				new AutoRegisterLifecycleObserver(target, this);
			}
		}

		@Override
		public boolean sendMessageAtTime(final Message msg, long uptimeMillis) {
			return super.sendMessageAtTime(msg, uptimeMillis);
		}

		@Override
		public void dispatchMessage(final Message msg) {
			// Consumer callbacks receive msg.obj and Action callbacks are run directly, bypassing
			// handleMessage; other messages follow the normal Handler path.
			final Runnable r = msg.getCallback();
			if (r instanceof Consumer) {
				((Consumer) r).accept(msg.obj);
			} else if (r instanceof Action) {
				((Action) r).run();
			} else {
				super.dispatchMessage(msg);
			}
		}

		@Override
		public final void handleMessage(final Message msg) {
			// 1048575 is 0xFFFFF: e.g. what 0x100005 starts the Intent with request code arg1,
			// while 0x200000 lacks the bit and is dropped silently.
			if (msg.what > 1048575) {
				// codes with bit 0x100000 start the Intent in obj for result, request code in arg1
				if ((msg.what & 0x100000) == 0x100000) {
					final Activity activity = getActivity();
					if (null != activity) {
						if (msg.obj instanceof Intent) {
							activity.startActivityForResult((Intent) msg.obj, msg.arg1);
						}
					}
				}
			} else {
				// Codes up to 0xFFFFF go to processMessage, which throws unless a subclass
				// overrides it.
				processMessage(msg);
			}
		}

		public Fragment getFragment() {
			if (null == target) {
				return null;
			}
			final Object obj = target.get();
			if (null == obj) {
				return null;
			}
			if (obj instanceof Fragment) {
				return (Fragment) obj;
			}
			return null;
		}

		public final void setTarget(final Object target) {
			this.target = new WeakReference<Object>(target);
		}

		public Activity getActivity() {
			if (null == target) {
				return null;
			}
			final Object obj = target.get();
			if (null == obj) {
				return null;
			}
			if (obj instanceof Activity) {
				return (Activity) obj;
			}
			if (obj instanceof Fragment) {
				// A fragment's host activity may be null when it is detached, so callers must
				// still check.
				return ((Fragment) obj).getActivity();
			}
			return null;
		}

		public void clearTarget() {
			// Queued messages go first, so nothing runs for the owner afterwards; getActivity and
			// getFragment then return null.
			removeCallbacksAndMessages(null);
			if (null == target) {
				return;
			}
			target.clear();
			target = null;
		}

		public void processMessage(final Message msg) {
			throw new NullPointerException();
		}
	}

	/**
	 * These reflective lookups are shared by all activities and run once each; the resolved flags
	 * are set before the lookup, so a failed lookup is not retried.
	 */
	public static Method windowDismissedMethod;
	public static boolean windowDismissedResolved;
	public static Method startGettingFocusMethod;
	public static boolean startFocusResolved;
	public AdBannerManager stateHelper;
	public final Handler handler;
	public boolean destroyed;
	public int resumeCount;

	public blBaseWnd() {
		super();
		// The no-argument Handler binds to the looper of the constructing thread.
		handler = new Handler();
	}

	@Override
	public void Post(final ActivityTask r) {
		// After onDestroy sets destroyed, new tasks are ignored; RemovePostedRunnable still works.
		if (!isWndDestroyed()) {
			handler.post(r);
		}
	}

	@Override
	public void PostDelayed(final ActivityTask r, final long delayMills) {
		if (!isWndDestroyed()) {
			handler.postDelayed(r, delayMills);
		}
	}

	@Override
	public void RemovePostedRunnable(final ActivityTask r) {
		handler.removeCallbacks(r);
	}

	@Override
	public void applyOverrideConfiguration(final Configuration overrideConfiguration) {
		LocaleManager.applyActivityConfig(this, overrideConfiguration);
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public void attachBaseContext(final Context base) {
		super.attachBaseContext(LocaleManager.wrapContext(base));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.init(this);

		// The subclass may return null; every lifecycle call on stateHelper checks for that.
		stateHelper = createStateHelper();
		setTitleFromManifest(this);
	}

	public abstract AdBannerManager createStateHelper();

	@Override
	public void onDestroy() {
		if (null != stateHelper) {
			// The banner manager is destroyed before super.onDestroy, and a Throwable from super
			// is only logged, so the flag and cleanup below still run.
			stateHelper.destroy();
			stateHelper = null;
		}
		try {
			super.onDestroy();
		} catch (final Throwable e) {
			AppContext.logError(e, "error", true);
		}
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		releaseInputMethodWindow(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returns false so an invalid window leaves the key unconsumed; an IllegalStateException
		// from super counts as consumed.
		if (isWndInvalid()) {
			return false;
		}
		try {
			return super.onKeyDown(keyCode, event);
		} catch (final IllegalStateException e) {
			return true;
		}
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (isWndInvalid()) {
			return false;
		}
		try {
			return super.onKeyUp(keyCode, event);
		} catch (final IllegalStateException e) {
			return true;
		}
	}

	@Override
	public void onPause() {
		if (null != stateHelper) {
			stateHelper.pause();
		}
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onResume() {
		// Counted before super.onResume, so the count already includes this resume while it runs.
		++resumeCount;
		super.onResume();
		if (null != stateHelper) {
			stateHelper.resume();
		}
	}

	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Added before super so the pair is in the bundle alongside the saved state.
		addWorkaroundState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Marks the bundle with the WORKAROUND_FOR_BUG_19917 key/value pair.
	 */
	public static void addWorkaroundState(final Bundle state) {
		state.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setTheme(final int resId) {
		try {
			super.setTheme(resId);
		} catch (final Throwable e) {
			AppContext.logError(e, "blBaseWnd.setTheme()", true);
		}
		// Runs even if setting the theme failed; a translucent theme gets a transparent status
		// bar.
		fixTranslucentWindow(this);
	}

	public boolean isWndInvalid() {
		return ActivityBase.IsWndInvalid(this);
	}

	public boolean isWndDestroyed() {
		return destroyed;
	}

	public static void fixTranslucentWindow(final Activity activity) {
		final boolean wndTranslucent = ThemeUtils.getThemeBoolean(activity, android.R.attr.windowIsTranslucent, false);
		if(wndTranslucent) {
			BarUtils.setStatusBarColor(activity, Color.TRANSPARENT);
		}
	}

	public static View getContentView(final Activity activity) {
		View ret = activity.findViewById(android.R.id.content);
		if (null != ret) {
			return ret;
		}
		// Falls back to searching the decor view when the activity lookup finds nothing.
		return activity.getWindow().getDecorView().findViewById(android.R.id.content);
	}

	/**
	 * Releases the input method's references to the activity's window through hidden
	 * InputMethodManager methods and clears the decor view.
	 */
	public static void releaseInputMethodWindow(final Activity activity) {
		final AppContext ag = AppContext.getInstance();
		if (null != ag) {
			// Runs only when no AppContext exists or a crash was handled; otherwise nothing is
			// released.
			if (!ag.crashHandled) {
				return;
			}
		}
		final Window w = activity.getWindow();
		if (null == w) {
			return;
		}
		final View decor = w.getDecorView();
		if (null == decor) {
			return;
		}
		final InputMethodManager imm = (InputMethodManager) w.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null == imm) {
			return;
		}
		if (!windowDismissedResolved) {
			windowDismissedResolved = true;
			try {
				windowDismissedMethod = InputMethodManager.class.getMethod("windowDismissed", IBinder.class);
			} catch (final Exception e) {
			}
		}
		if (!startFocusResolved) {
			startFocusResolved = true;
			// From M on, the focus method is never looked up and stays null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				startGettingFocusMethod = null;
			} else {
				try {
					startGettingFocusMethod = InputMethodManager.class.getMethod("startGettingWindowFocus", View.class);
				} catch (final Exception e) {
				}
			}
		}
		if (null != windowDismissedMethod) {
			try {
				// The window token is read from the decor while it still has its children, before
				// they are removed below.
				windowDismissedMethod.invoke(imm, decor.getWindowToken());
			} catch (final Exception e) {
			}
		}
		if (decor instanceof ViewGroup) {
			try {
				((ViewGroup) decor).removeAllViews();
			} catch (final Exception e) {
			}
		}
		if (null != startGettingFocusMethod) {
			try {
				startGettingFocusMethod.invoke(imm, (View) null);
			} catch (final Exception e) {
			}
		}
	}

	public static void setTitleFromManifest(final Activity activity) {
		try {
			final PackageManager pm = activity.getPackageManager();
			final ActivityInfo info = pm.getActivityInfo(new ComponentName(activity, activity.getClass()), 0);
			if (null != info) {
				// Applies only a label given as a resource; a literal label gives labelRes 0 and
				// leaves the title as it is. Lookup failures are ignored.
				if (info.labelRes != 0) {
					activity.setTitle(info.labelRes);
				}
			}
		} catch (final Exception ex) {
		}
	}
}
