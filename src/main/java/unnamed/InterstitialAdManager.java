/*
 * Manages a single full-screen ad shared by a stack of AdCallback screens, and the ad's listener
 * events arrive on this same object. AdShowingActivity.perform pushes the calling activity onto
 * the callback stack and starts a load when none exists. tryShowAd later shows the loaded ad only
 * when usage, session-timing and a five-minute cooldown checks pass, stamping the show time into
 * preferences. Opening the ad lowers music volume and closing it restores that volume, clears the
 * ad and notifies the top callback. A memory callback drops an idle ad under memory pressure when
 * no activity is alive.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InterstitialAdManager extends AdListener {
	/**
	 * Read and cleared by InterstitialMemoryCallback; nothing in this class assigns it.
	 */
	public static volatile InterstitialAdManager instance;
	public InterstitialAd interstitialAd = null;
	/**
	 * True between loadAd and the load or failure event; the memory callback will not drop the ad
	 * while it is set.
	 */
	public boolean loading = false;
	/**
	 * Music volume saved when the ad opened, or -1 when nothing needs restoring.
	 */
	public int savedVolume = -1;
	/**
	 * Used as a stack: the last element is the screen that receives ad events.
	 */
	public ArrayList<AdCallback> callbacks = new ArrayList<>();

	public InterstitialAdManager() {
		CrashHandler2.installIfAllowed();
		AppContext ctx = AppContext.getInstance();
		if (ctx != null) {
			ctx.addListener(new InterstitialMemoryCallback());
		}
	}

	@Override
	public void onAdClosed() {
		// The callback is read before the ad is cleared, so the screen on top when the ad closed
		// gets onAdDismissed.
		AdCallback top = getTopCallback();
		//restore volume
		Context app = AppContext.getInstance();
		if (app != null) {
			try {
				AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
				if (am != null && savedVolume >= 0) {
					am.setStreamVolume(
							AudioManager.STREAM_MUSIC, savedVolume, 0);
					// Resetting to -1 lets the next onAdOpened save a fresh volume.
					savedVolume = -1;
				}
			} catch (Throwable ignore) {}
		}
		InterstitialAd iad = this.interstitialAd;
		if (iad != null) {
			// Detaching the listener stops a discarded ad from calling back into this manager.
			iad.setAdListener(null);
		}
		this.interstitialAd = null;
		if (top != null) {
			top.onAdDismissed();
		}
	}
	@Override
	public void onAdFailedToLoad(int errorCode) {
		this.loading = false;
		InterstitialAd iad = this.interstitialAd;
		if (iad != null) {
			iad.setAdListener(null);
		}
		this.interstitialAd = null;
	}
	@Override
	public void onAdLoaded() {
		this.loading = false;
		AdCallback top = getTopCallback();
		if (top != null) {
			// The top screen gets false here, so a pending flag set in perform is cleared once a
			// load finishes.
			top.setPendingAd(false);
		}
	}
	@Override
	public void onAdLeftApplication() {
	}
	@Override
	public void onAdOpened() {
		//lower the volume
		Context app = AppContext.getInstance();
		if (app != null) {
			try {
				AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
				// Saves only when no earlier value is held. For example, volume 8 is saved and
				// lowered to 1, and onAdClosed restores 8. At 0 or 1 nothing is changed and the
				// saved value goes back to -1.
				if (am != null && savedVolume < 0) {
					savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					if(savedVolume > 1) {
						am.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								1, 0);
					} else {
						savedVolume = -1;
					}
				}
			} catch (Throwable ignore) {}
		}
	}

	public final boolean shouldShowAd(Context context) {
		//not the secondary process
		//app used more than 5 times
		ProcessGuard pl = ProcessGuard.getInstance();
		// Requires a non-secondary process, both ProcessGuard flags false and more than five
		// recorded app uses.
		return !pl.isSecondaryProcess(context) && !pl.isReady
				&& !pl.isChecked
				&& PrefWnd.getAppUseCount(context) > 5;
	}
	public void removeCallback(AdCallback callback) {
		// Removes only the occurrence nearest the top; an earlier duplicate of the same object
		// stays.
		if (indexOfCallback(callback) >= 0) {
			int i = indexOfCallback(callback);
			if (i >= 0) {
				callbacks.remove(i);
			}
		}
	}

	public final int indexOfCallback(AdCallback callback) {
		// Searches from the top down and compares by identity, not equals.
		for (int i = callbacks.size() - 1; i >= 0; --i) {
			if (callbacks.get(i) == callback) {
				return i;
			}
		}
		return -1;
	}

	@SuppressLint("ObsoleteSdkInt")
	public boolean hasEmptyBackStack(Activity activity) {
		if (activity instanceof FragmentActivity) {
			// Support-library activities are checked through their own fragment manager; other
			// activities use the framework one.
			int count = ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount();
			return count == 0;
		} else {
			FragmentManager manager = activity.getFragmentManager();
			return manager != null && manager.getBackStackEntryCount() == 0;
		}
	}

	/**
	 * When check is false, only shouldShowAd gates the show. When makeSure is true and there are
	 * at least 10 sessions, session timing can decide before the five-minute cooldown is reached.
	 */
	public final boolean tryShowAd(Context ctx, boolean check, boolean makeSure) {
		if (this.interstitialAd == null || getTopCallback() == null) {
			return false;
		}
		if (ctx instanceof Activity && ActivityBase.IsWndInvalid(ctx)) {
			return false;
		}
		boolean okay;
		decide: {
			if (!this.shouldShowAd(ctx)) {
				okay = false;
			} else if (!check) {
				okay = true;
			} else {
				//valid interval
				if (makeSure) {
					AppContext app = AppContext.getInstance();
					if (app != null) {
						app.loadSession();
						if (app.sessionCount >= 10) {
							app.loadSession();
							long avg = app.avgSessionTime;
							// With avg=45000: max=45000 and min=30000. elp=50000 shows only if
							// idle is at least 60000. elp=35000 with idle=32000 shows. elp=15000
							// is refused. Any other case falls through to the cooldown.
							long max = Math.max(30000L, avg);
							long elp = app.onBackground();
							app.onBackground();
							long idle = app.pendingTime;
							if (elp > max) {
								okay = idle >= Math.max(60000L, avg);
								break decide;
							}
							long min = 2 * max / 3;
							if (elp >= min && idle >= min) {
								//has good reason to display ads
								okay = true;
								break decide;
							}
							if (elp <= 20000L) {
								okay = false;
								break decide;
							}
						}
					}
				}
				// "lst" holds the last show time, and 0 when it was never shown.
				long ts = getPrefs(ctx).getLong("lst", 0);
				ts = System.currentTimeMillis() - ts;
				// A negative difference, meaning the stored time lies in the future, also allows
				// the show. Otherwise at least 300000 ms must have passed.
				okay = ts < 0 || ts >= 300000L;
			}
		}
		if (!okay) {
			return false;
		}
		try {
			//show ads if it is ok
			if (this.interstitialAd.isLoaded()) {
				// The timestamp is written before show, so the next cooldown check starts from
				// this attempt.
				PrefStore2.Editor editor = getPrefs(ctx).edit();
				editor.putLong("lst", System.currentTimeMillis());
				editor.apply();
				AppContext.getInstance().pendingTime = 0;
				this.interstitialAd.show();
				return true;
			}
		} catch (Throwable ignore) {}
		return false;
	}

	/**
	 * Returns the cached store once it has entries. While the "jpref" flag exists, it copies
	 * entries from the older "admob_iad" store and deletes the flag only if every non-null key was
	 * converted.
	 */
	public final LabeledEntry getPrefs(Context context) {
		LabeledEntry pref = SharedDataCache.get(context, "_AdmobIad");
		if (pref.size() != 0) {
			return pref;
		}
		PrefStore flag = new PrefStore(context, "jpref", "admob_iad");
		if (!flag.exists()) {
			return pref;
		}
		//migrate the old preferences
		PrefStore old = PrefsCache.getPrefs(context, "admob_iad");
		Set<String> keys = old.getKeys();
		boolean succ = true;
		if (keys.size() > 0) {
			Object value;
			PrefStore2.Editor e = pref.edit();
			for (String key : keys) {
				value = old.get(key);
				if (value == null) {
					continue;
				}
				//give default value of correct type based on key
				Class<?> claz = null;
				// Only "lst" has a known type. Any other key leaves succ false, so the flag stays
				// and migration runs again on a later call.
				if (key.equals("lst")) {
					claz = Long.class;
				}
				//copy
				if (claz == Integer.class) {
					e.putInt(key, (Integer) value);
				} else if (claz == Long.class) {
					if (value instanceof Integer) {
						// An old Integer timestamp is widened to long, for example 5000 becomes
						// 5000L.
						e.putLong(key, (Integer) value); //auto convert
					} else {
						e.putLong(key, (Long) value);
					}
				} else if (claz == Float.class) {
					if (value instanceof Integer) {
						e.putFloat(key, (Integer) value); //auto convert
					} else if (value instanceof Long) {
						e.putFloat(key, (Long) value); //auto convert
					} else {
						e.putFloat(key, (Float) value);
					}
				} else if (claz == Double.class) {
					if (value instanceof Integer) {
						e.putDouble(key, (Integer) value); //auto convert
					} else if (value instanceof Long) {
						e.putDouble(key, (Long) value); //auto convert
					} else if (value instanceof Float) {
						e.putDouble(key, (Float) value); //auto convert
					} else {
						e.putDouble(key, (Double) value);
					}
				} else if (claz == Boolean.class) {
					if (value instanceof Integer) {
						e.putBoolean(key, (Integer) value != 0); //auto convert
					} else {
						e.putBoolean(key, (Boolean) value);
					}
				} else if (claz == JSONObject.class) {
					e.putJSONObject(key, (JSONObject) value);
				} else if (claz == JSONArray.class) {
					e.putJSONArray(key, (JSONArray) value);
				} else if (claz == Collection.class) {
					e.putJSONArray(key, (JSONArray) value);
				} else if (claz == String.class) {
					e.putString(key, (String) value);
				} else {
					succ = false; //don't discard the setting
				}
			}
			e.apply();
		}
		if (succ) {
			flag.delete();
		}
		return pref;
	}

	public final AdCallback getTopCallback() {
		int size = callbacks.size();
		if (size > 0) {
			// The most recently pushed callback.
			return callbacks.get(size - 1);
		}
		return null;
	}

	/**
	 * Interface for sub-class registering pending action of view show.
	 */
	public interface AdCallback {
		void onAdDismissed();
		void setPendingAd(boolean bv);
	}

	/**
	 * Registers the given activity and requests an interstitial ad for it.
	 */
	public static abstract class AdShowingActivity extends ActivityTask {
		public static boolean enabled = true;

		public AdShowingActivity(Activity ctx) {
			super(ctx);
		}
		@SuppressLint("MissingPermission")
		@Override
		public final void perform(Activity context) {
			InterstitialAdManager manager = ActivityLauncher
					.getInstance();
			// The activity must implement AdCallback; otherwise the cast throws.
			AdCallback callback = (AdCallback) context;
			// Skips pushing only when the activity is already on top, so it can still appear again
			// lower in the stack.
			if (callback != manager.getTopCallback()) {
				manager.callbacks.add(callback);
			}
			//request an ad if none is loaded yet
			if (manager.shouldShowAd(context)) {
				AdBannerManager.canShowAds();
				if (manager.interstitialAd != null) {
					// An ad that is already loaded is only flagged as pending on this screen and
					// is not reloaded.
					if (manager.interstitialAd.isLoaded()) {
						callback.setPendingAd(true);
					}
				} else {
					try {
						Context appContext = context.getApplicationContext();
						manager.interstitialAd = new InterstitialAd(appContext);
						manager.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
						manager.interstitialAd.setAdListener(manager);
						AdRequest.Builder builder = new AdRequest.Builder();
						int consent = AdsConsentHelper.getConsentCode(appContext);
						// Consent codes 2 and -1 request non-personalized ads through the "npa"
						// extra.
						if (consent == 2 || consent == -1) {
							//non-personalized ads
							Bundle extras = new Bundle();
							// Requests non-personalized ads without consent to personalised ones.
							extras.putString("npa", "1");
							builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
						}
						manager.interstitialAd.loadAd(builder.build());
						// Set after loadAd returns, so an exception thrown by loadAd leaves
						// loading false.
						manager.loading = true;
					} catch (Throwable ignore) {}
				}
			}
		}
	}

	public static final class InterstitialMemoryCallback extends AppContext.AppListener {
		@Override
		public void onBackground() {
		}
		@Override
		public void onTrimMemory2(int level) {
			// Acts only for trim levels 10 or 15, and only when no activity is counted as alive.
			if ((level == 10
					|| level == 15
					) && AppContext.getInstance().activityCount <= 0) {
				if (InterstitialAdManager.instance == null
						|| InterstitialAdManager.instance.loading) {
					return;
				}
				//drop the ad and let the system GC
				InterstitialAdManager.instance.interstitialAd = null;
				System.gc();
			}
		}
	}
}
