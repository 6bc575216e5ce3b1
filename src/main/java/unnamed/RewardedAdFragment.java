/*
 * Keeps a rewarded video ad in a retained fragment with no view and passes the ad's lifecycle on
 * to a listener. attachTo or attachToFragment adds at most one instance per activity under
 * FRAGMENT_TAG and passes the autoLoad flag as an argument. onCreate restores flags and counters
 * from saved state, and onActivityCreated requests the ad through the subclass's
 * RewardedAdManager. The manager calls back through the RewardCallbacks methods, which update
 * isLoading and isRewardReady and forward to the target fragment or the activity. showAd and
 * dismiss record timestamps in the helper's preferences, and onDestroy detaches the helper.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public abstract class RewardedAdFragment extends ResultFragment implements RewardedAdManager.RewardCallbacks {

	/**
	 * The same tag is used to find an existing instance and to add a new one, which keeps one
	 * instance per fragment manager.
	 */
	public static final String FRAGMENT_TAG = RewardedAdFragment.class.getName() + ".frg";
	public static final String PACKAGE_NAME = RewardedAdFragment.class.getName();
	/**
	 * Keys for saved instance state, read back in onCreate.
	 */
	public static final String KEY_FLAG_SHOWN = PACKAGE_NAME + ".al";
	public static final String KEY_FLAG_LOADING = PACKAGE_NAME + ".ai";
	public static final String KEY_COUNT_OPEN = PACKAGE_NAME + ".ar";
	public static final String KEY_COUNT_DISMISS = PACKAGE_NAME + ".ae";
	public static final String KEY_COUNT_LOAD = PACKAGE_NAME + ".aar";
	public static final String KEY_ARGS_AUTO = PACKAGE_NAME + ".alaoac";

	/**
	 * openCount rises on each request start and each request error, dismissCount on each reward,
	 * and loadCount on each close without reward; all three survive recreation through
	 * onSaveInstanceState.
	 */
	public int openCount;
	public int dismissCount;
	public int loadCount;
	/**
	 * Created through the subclass during this class's field initialization, before the subclass's
	 * own fields are set. It may be null, in which case onActivityCreated does nothing.
	 */
	public RewardedAdManager adHelper = createHelper();
	public boolean isLoading;
	public boolean isRewardReady;
	public boolean autoLoad = true;

	public static RewardedAdFragment attachTo(FragmentActivity act, Class<? extends RewardedAdFragment> cls, boolean autoLoad) {
		// The activity must implement the callbacks or nothing is attached; an instance already
		// under FRAGMENT_TAG is returned as is, keeping its original autoLoad argument.
		if (!(act instanceof RewardedAdManager.RewardCallbacks)) {
			return null;
		}
		RewardedAdFragment f = findIn(act);
		if (f != null) {
			return f;
		}
		try {
			// Needs an accessible no-argument constructor; any failure returns null before the
			// fragment manager is touched.
			f = cls.newInstance();
		} catch (Exception e) {
			return null;
		}
		// Retained so that the fragment and its helper survive configuration changes.
		f.setRetainInstance(true);
		Bundle args = new Bundle();
		args.putBoolean(KEY_ARGS_AUTO, autoLoad);
		f.setArguments(args);
		FragmentManager fragMan = act.getSupportFragmentManager();
		FragmentTransaction ft = fragMan.beginTransaction();
		ft.add(f, FRAGMENT_TAG);
		PermissionUtils.commitTransactionSafely(act, ft);

		return f;
	}

	public static RewardedAdFragment findIn(FragmentActivity act) {
		FragmentManager fragMan = act.getSupportFragmentManager();
		Fragment f = fragMan.findFragmentByTag(FRAGMENT_TAG);
		return (f != null && (f instanceof RewardedAdFragment)) ? (RewardedAdFragment) f : null;
	}

	public static RewardedAdFragment attachToFragment(Fragment frag, Class<? extends RewardedAdFragment> cls, boolean autoLoad) {
		if (!(frag instanceof RewardedAdManager.RewardCallbacks)) {
			return null;
		}
		FragmentActivity act = frag.getActivity();
		if (act == null) {
			return null;
		}
		RewardedAdFragment f = findIn(act);
		if (f != null) {
			return f;
		}
		try {
			f = cls.newInstance();
		} catch (Exception e) {
			return null;
		}
		// Setting a target makes getListener send callbacks to that fragment instead of to the
		// activity.
		f.setTargetFragment(frag, -1);
		f.setRetainInstance(true);
		Bundle args = new Bundle();
		args.putBoolean(KEY_ARGS_AUTO, autoLoad);
		f.setArguments(args);
		FragmentManager fragMan = act.getSupportFragmentManager();
		FragmentTransaction ft = fragMan.beginTransaction();
		ft.add(f, FRAGMENT_TAG);
		PermissionUtils.commitTransactionSafely(act, ft);

		return f;
	}

	public abstract RewardedAdManager createHelper();

	public abstract boolean canDismiss();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (adHelper == null) {
			return;
		}
		// Reads the autoLoad field, while the KEY_ARGS_AUTO argument goes to adHelper.retryOnClose
		// in onCreate.
		boolean retryOnClose = autoLoad;
		final FragmentActivity ctx = getActivity();
		// A request restored from saved state as still loading is not started again.
		if (isLoading) {
			return;
		}
		// Stored before the enabled check; showAd and dismiss later key their timestamps on adKey.
		adHelper.adKey = adHelper.getAdUnitId(ctx);
		if (!adHelper.isRewardEnabled(ctx)) {
			onRequestError();
			return;
		}
		AdBannerManager.initializeAds(ctx);
		adHelper.listener = this;
		boolean started = false;
		try {
			if ((adHelper.rewardedAd = MobileAds.getRewardedVideoAdInstance(AppContext.getInstance())) == null) {
				onRequestError();
				return;
			}
			// Without retry on close, an ad that is already ready with at least one entry is
			// reported as an error instead of being requested again.
			if (!retryOnClose && adHelper.isAdReady() && RewardedAdManager.countAdEntries(adHelper.rewardedAd) >= 1) {
				onRequestError();
				return;
			}
			if (!RewardedAdManager.registerAd(ctx, adHelper.rewardedAd)) {
				onRequestError();
				return;
			}
			RewardedVideoAdListener previousListener = adHelper.rewardedAd.getRewardedVideoAdListener();
			adHelper.rewardedAd.setRewardedVideoAdListener(adHelper);
			boolean requested = adHelper.requestAd(adHelper.adKey);
			if (requested) {
				RewardedAdManager.bindAdToActivity(adHelper.rewardedAd, ctx);
			} else {
				// Restore the listener that was there before the request.
				adHelper.rewardedAd.setRewardedVideoAdListener(previousListener);
			}
			started = requested;
		} catch (Throwable e) {
			onRequestError();
		}
		// Reached only when requestAd returned false or something threw; the early returns above
		// skip this cleanup.
		if (!started) {
			RewardedAdManager.removeActivityAd(ctx);
		}
	}

	@Override
	public final void onRequestError() {
		isLoading = false;
		isRewardReady = false;
		++openCount;
		RewardedAdManager.RewardCallbacks cb = getListener();
		if (cb != null) {
			cb.onRequestError();
		}
	}

	@Override
	public final void onRewarded2(String type, int amount) {
		++dismissCount;
		RewardedAdManager.RewardCallbacks cb = getListener();
		if (cb != null) {
			cb.onRewarded2(type, amount);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLoading = false;
		isRewardReady = false;
		openCount = 0;
		dismissCount = 0;
		loadCount = 0;
		if (savedInstanceState != null) {
			isLoading = savedInstanceState.getBoolean(KEY_FLAG_LOADING, false);
			// Each value falls back to the reset value set just above when its key is absent.
			isRewardReady = savedInstanceState.getBoolean(KEY_FLAG_SHOWN, isRewardReady);
			openCount = savedInstanceState.getInt(KEY_COUNT_OPEN, openCount);
			dismissCount = savedInstanceState.getInt(KEY_COUNT_DISMISS, dismissCount);
			loadCount = savedInstanceState.getInt(KEY_COUNT_LOAD, loadCount);
		}

		Bundle args = getArguments();
		if (args != null) {
			// A missing argument counts as true.
			boolean autoLoad = args.getBoolean(KEY_ARGS_AUTO, true);
			if (null != adHelper) {
				adHelper.retryOnClose = autoLoad;
			}
		}
	}

	@Override
	public void onDestroy() {
		if (adHelper != null) {
			// Unhooks the helper from this fragment and from the ad before dropping it; later
			// calls to showAd, isAdReady and dismiss then see a null adHelper.
			getActivity();
			adHelper.listener = null;
			adHelper.rewardedAd = null;
			adHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * When getTargetFragment() returns a fragment, that is the only candidate. If it lacks the callbacks, this
	 * returns null without trying the activity.
	 */
	public final RewardedAdManager.RewardCallbacks getListener() {
		Fragment frag = getTargetFragment();
		if (frag != null) {
			return (frag instanceof RewardedAdManager.RewardCallbacks) ? (RewardedAdManager.RewardCallbacks) frag : null;
		}
		FragmentActivity act = getActivity();
		return (act != null && (act instanceof RewardedAdManager.RewardCallbacks)) ? (RewardedAdManager.RewardCallbacks) act : null;
	}

	public final boolean isAdReady() {
		// True only after onLoaded and before any later error, failed load, new request or close
		// without reward, and only while the helper also reports ready.
		return isRewardReady && adHelper != null && adHelper.isAdReady();
	}

	public final boolean showAd() {
		RewardedAdManager helper = adHelper;
		boolean shown = false;
		if (helper != null && helper.isAdReady()) {
			if (helper.adKey != null) {
				SharedPreferences.Editor editor = helper.getPrefs().edit();
				// The key is "_lsat" followed by the ad unit id, and it holds the show time in
				// epoch milliseconds.
				editor.putLong("_lsat" + helper.adKey, System.currentTimeMillis());
				DumpWriter.applyEditor(editor);
			}
			// Shows whenever the helper reports ready, without checking isRewardReady.
			helper.rewardedAd.show();
			shown = true;
		}
		return shown;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys onCreate reads; KEY_FLAG_SHOWN carries isRewardReady.
		outState.putBoolean(KEY_FLAG_LOADING, isLoading);
		outState.putBoolean(KEY_FLAG_SHOWN, isRewardReady);
		outState.putInt(KEY_COUNT_OPEN, openCount);
		outState.putInt(KEY_COUNT_DISMISS, dismissCount);
		outState.putInt(KEY_COUNT_LOAD, loadCount);
	}

	public final boolean dismiss() {
		if (null != adHelper) {
			getActivity();
			if (adHelper.adKey != null) {
				SharedPreferences.Editor editor = adHelper.getPrefs().edit();
				// Records the dismiss time under "_lsadt" plus the unit id, whatever canDismiss
				// then returns.
				editor.putLong("_lsadt" + adHelper.adKey, System.currentTimeMillis());
				DumpWriter.applyEditor(editor);
			}
		}

		return canDismiss();
	}

	@Override
	public final void onRequestStarted() {
		isLoading = true;
		isRewardReady = false;
		++openCount;
		RewardedAdManager.RewardCallbacks cb = getListener();
		if (cb != null) {
			cb.onRequestStarted();
		}
	}

	@Override
	public final void onClosed(boolean rewarded) {
		// Only forwards; flags and counters stay unchanged.
		RewardedAdManager.RewardCallbacks cb = getListener();
		if (cb != null) {
			cb.onClosed(rewarded);
		}
	}

	@Override
	public final void onLoaded() {
		isLoading = false;
		isRewardReady = true;
		RewardedAdManager.RewardCallbacks cb = getListener();
		if (cb != null) {
			cb.onLoaded();
		}
	}

	@Override
	public final void onLoadFailed() {
		isLoading = false;
		isRewardReady = false;
		RewardedAdManager.RewardCallbacks cb = getListener();
		if (cb != null) {
			cb.onLoadFailed();
		}
	}

	@Override
	public final void onClosedWithoutReward() {
		// A close without reward adds to loadCount and clears readiness, but leaves isLoading as
		// it is.
		++loadCount;
		isRewardReady = false;
		RewardedAdManager.RewardCallbacks cb = getListener();
		if (cb != null) {
			cb.onClosedWithoutReward();
		}
	}

}
