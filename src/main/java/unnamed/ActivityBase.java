/*
 * Base fragment activity that tracks whether it is destroyed or has saved its state, and posts
 * tasks to its own handler only while alive. It forwards pause, resume and destroy to an ad
 * manager created in onCreate and wraps its base context through LocaleManager. Values from
 * onActivityResult are held until onResumeFragments, which replays them once through
 * onDeferredResume. Static helpers decide whether any context's underlying activity is gone, even
 * on API levels without Activity.isDestroyed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.base.wnd.blBaseWnd;

import java.lang.reflect.Method;

public abstract class ActivityBase extends FragmentActivity implements RunnableScheduler {
	/**
	 * Set only at the very end of onDestroy, and Post and PostDelayed check it, so no task is
	 * queued after teardown.
	 */
	public boolean mDestroyed;
	/**
	 * True from onSaveInstanceState until the next onStart, onResume or onRestoreInstanceState
	 * clears it.
	 */
	public boolean mInstanceStateSaved;
	public final Handler mHandler = new Handler();
	public AdBannerManager mAdManager;
	public int mResumeCount;
	public int mResumeFragmentsCount;
	/**
	 * -1 means no pending result; onActivityResult sets it and onResumeFragments consumes it and
	 * resets it to -1.
	 */
	public int mRequestCode = -1;
	public int mResultCode;
	public Intent mResult;

	public abstract AdBannerManager CreateAdManager();

	public boolean IsDestroyed() {
		return mDestroyed;
	}

	public boolean IsInstanceStateSaved() {
		return mInstanceStateSaved;
	}

	/**
	 * A null context counts as invalid. Other non-activity contexts are unwrapped, and if no
	 * Activity is found underneath, for example with an application context, the result is false.
	 */
	public static boolean IsWndInvalid(Context wnd) {
		if (wnd == null) {
			return true;
		} else if (wnd instanceof Activity) {
			return isActivityDestroyed((Activity) wnd);
		} else {
			final Context ctx = unwrapContext(wnd);
			if (ctx instanceof Activity) {
				return isActivityDestroyed((Activity) ctx);
			} else {
				return false;
			}
		}
	}

	public boolean IsWndInvalid() {
		return IsWndInvalid(this);
	}

	/**
	 * Once destroyed, the task is silently dropped rather than queued.
	 */
	@Override
	public void Post(ActivityTask r) {
		if (!IsDestroyed()) {
			mHandler.post(r);
		}
	}

	@Override
	public void PostDelayed(ActivityTask r, long delayMillis) {
		if (!IsDestroyed()) {
			mHandler.postDelayed(r, delayMillis);
		}
	}

	/**
	 * Not gated on the destroyed flag, since removing callbacks from the handler has no effect on
	 * a dead activity.
	 */
	@Override
	public void RemovePostedRunnable(ActivityTask r) {
		mHandler.removeCallbacks(r);
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// Runs before super, so any change it makes to the configuration is in place when super
		// applies it.
		LocaleManager.applyActivityConfig(this, overrideConfiguration);
		super.applyOverrideConfiguration(overrideConfiguration);
	};

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleManager.wrapContext(base));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kept for onResumeFragments, which runs after this and decides whether to call
		// onDeferredResume.
		mRequestCode = requestCode;
		mResultCode = resultCode;
		mResult = data;
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.init(this);
		// Created only after super.onCreate and DisplayUtils.init. A subclass may return null, so
		// every later use checks for null.
		mAdManager = CreateAdManager();
		blBaseWnd.setTitleFromManifest(this);
	}

	@Override
	public void onDestroy() {
		if (mAdManager != null) {
			mAdManager.destroy();
			mAdManager = null;
		}
		try {
			// Exceptions from super are logged, not rethrown, so the flag, the handler cleanup and
			// the release below still run.
			super.onDestroy();
		} catch (Throwable e) {
			AppContext.logError(e, "error", true);
		}
		mDestroyed = true;
		// A null token removes every pending callback and message, including delayed ones.
		mHandler.removeCallbacksAndMessages(null);
		blBaseWnd.releaseInputMethodWindow(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the window is invalid, false is returned and the key is not consumed.
		if (IsWndInvalid()) {
			return false;
		} else {
			try {
				return super.onKeyDown(keyCode, event);
			} catch (IllegalStateException e) {
				// treat the key as handled
				return true;
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (IsWndInvalid()) {
			return false;
		} else {
			try {
				return super.onKeyUp(keyCode, event);
			} catch (IllegalStateException e) {
				// treat the key as handled
				return true;
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		// Paused before super.onPause, and resumed in onResume only after super.onResume,
		// mirroring the lifecycle order.
		if (mAdManager != null) {
			mAdManager.pause();
		}
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mInstanceStateSaved = false;
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Throwable e) {
			AppContext.logError(e, "onRestoreInstanceState err:", true);
		}
	}

	@Override
	public void onResume() {
		++mResumeCount;
		mInstanceStateSaved = false;
		super.onResume();
		if (mAdManager != null) {
			mAdManager.resume();
		}
	}

	@Override
	public void onResumeFragments() {
		++mResumeFragmentsCount;
		// Replays a stored result once: onDeferredResume runs before fragments resume, then the
		// request code and intent are cleared so a later resume does not repeat it. mResultCode
		// keeps its last value.
		if (mRequestCode != -1) {
			onDeferredResume();
			mRequestCode = -1;
			mResult = null;
		}
		super.onResumeFragments();
	}

	/**
	 * Hook for subclasses, which can read mRequestCode, mResultCode and mResult here before they
	 * are reset.
	 */
	public void onDeferredResume() {
	}

	@Override
	@Deprecated
	public Object onRetainCustomNonConfigurationInstance() {
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Set before super so the flag is true even if super throws, since that error is swallowed
		// below.
		mInstanceStateSaved = true;
		// Workaround for bug 19917
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		try {
			super.onSaveInstanceState(outState);
		} catch (Throwable e) {
			// ignored
		}
	}

	@Override
	public void onStart() {
		mInstanceStateSaved = false;
		super.onStart();
	}

	@Override
	public void setTheme(int resid) {
		try {
			super.setTheme(resid);
		} catch (Throwable e) {
			AppContext.logError(e, "blBaseFrgWnd.setTheme()", true);
		}
		// Called even when super.setTheme threw.
		blBaseWnd.fixTranslucentWindow(this);
	}

	public static Context unwrapContext(Context ctx) {
		// Stops at an Activity, at a non-wrapper, or at a null base. For example, a wrapper around
		// a wrapper around an Activity yields the Activity after two steps.
		while (!(ctx instanceof Activity) && (ctx instanceof ContextWrapper)) {
			Context baseCtx = ((ContextWrapper) ctx).getBaseContext();
			if (baseCtx == null) {
				break;
			} else {
				ctx = baseCtx;
			}
		}

		return ctx;
	}

	/**
	 * Filled lazily on first need. If the lookup fails it stays null, so each later call retries
	 * the lookup and posts the notification again.
	 */
	public static Method destroyedMethod;

	public static boolean isActivityDestroyed(Activity activity) {
		// A finishing or windowless activity counts as destroyed on every API level.
		if (activity.isFinishing() || (activity.getWindow() == null)) {
			return true;
		}
		// API 17 and up use the platform flag; older levels fall back to each known base class's
		// own flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return activity.isDestroyed();
		} else {
			if (activity instanceof ActivityBase) {
				return ((ActivityBase) activity).IsDestroyed();
			} else if (activity instanceof BaseListActivity) {
				return ((BaseListActivity) activity).isDestroyed();
			} else if (activity instanceof BaseExpandableListActivity) {
				return ((BaseExpandableListActivity) activity).isDestroyed();
			} else if (activity instanceof BasePreferenceActivity) {
				return ((BasePreferenceActivity) activity).isDestroyedFlag();
			} else if (activity instanceof blBaseWnd) {
				return ((blBaseWnd) activity).isDestroyed();
			} else {
				// Matches by name suffix anywhere in the superclass chain, so no compile-time
				// reference to that class is needed.
				Class<?> clazz = activity.getClass();
				boolean handled = false;
				while (clazz != null) {
					if (clazz.getName().endsWith(".blBaseGgFrgWnd")) {
						handled = true;
						break;
					}
					clazz = clazz.getSuperclass();
				}
				if (handled) {
					// look up blBaseGgFrgWnd.IsDestroyed() by reflection and cache it
					try {
						if (destroyedMethod == null) {
							try {
								final Class<?> cls = Class
										.forName("com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd");
								destroyedMethod = cls.getMethod("IsDestroyed");
							} catch (Exception e) {
								CommonUtils.postNotification(AppContext.getInstance(),
										"blBaseGgFrgWnd.IsDestroyed() cannot be found!");
							}
						}
						if (destroyedMethod != null) {
							// Any reflection failure is caught below and ends in false.
							return (Boolean) destroyedMethod.invoke(activity);
						}
					} catch (Exception e) {
						// ignored
					}
				}
			}
		}
		return false;
	}
}
