/*
 * Manages an optional rewarded ad that grants an ad-free period. Static thresholds start with
 * defaults and are replaced, clamped to set ranges, by parseConfig from a JSON string. On creation
 * the fragment attaches an AdFreeDialogFragment. Ad load and request callbacks become requestAd
 * calls, and reward or close outcomes become showOffer calls, both defined by subclasses.
 * RewardedAdPolicy decides eligibility from the SDK level, process state, session count and time
 * since the last reward, and caches the session-based answer.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RewardAdFragment extends ResultFragment implements RewardedAdManager.RewardCallbacks {
    /**
     * Minimum session count before rewards are offered; parseConfig uses 40 when the key is
     * absent.
     */
    public static int sessionThreshold = 10;
    /**
     * Four hours: 4 × 3,600,000 ms = 14,400,000 ms.
     */
    public static long noRewardAfterRewardedMs = 14400000L;
    public static int adFreeHours = 1;
    /**
     * parseConfig updates this together with adFreeHours so that the two stay consistent.
     */
    public static long adFreeMs = 1 * 3600000L;
    public AdFreeDialogFragment dialog;
    /** Set while an offer of the reward ad waits to be shown. */
    public boolean offerPending;

    public static int minSdkVersion() {
        return Build.VERSION_CODES.LOLLIPOP;
    }

    public static void parseConfig(String config) {
        final int minSdkVersion = minSdkVersion();
        if (Build.VERSION.SDK_INT < minSdkVersion) {
            return;
        }
        if (null == config) {
            return;
        }
        // Only the JSONObject constructor can throw here, so a malformed string leaves every
        // threshold unchanged.
        try {
            JSONObject json = new JSONObject(config);
            int value = json.optInt("session", 40);
            if (value < 0) {
                value = 0;
            }
            sessionThreshold = value;

            // Clamped to between 0 and 168 hours; for example, 200 becomes 168, which gives
            // 604,800,000 ms.
            value = json.optInt("no_reward_after_rewarded_hour", 4);
            if (value < 0) {
                value = 0;
            } else if (value > 7 * 24) {
                value = 7 * 24;
            }
            noRewardAfterRewardedMs = value * 3600000L;

            // Clamped to between 0 and 24 hours; 0 makes isRewardEnabled return false.
            value = json.optInt("ad_free_period", 1);
            if (value < 0) {
                value = 0;
            } else if (value > 24) {
                value = 24;
            }
            adFreeHours = value;
            adFreeMs = value * 3600000L;
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = (AdFreeDialogFragment) RewardedAdFragment.attachToFragment(this, AdFreeDialogFragment.class, false);
    }

    /**
     * With the dialog cleared, a later maybeShowRewardAd returns early and leaves only
     * offerPending set.
     */
    public void onAdReleased() {
        dialog = null;
        offerPending = true;
    }

    @Override
    public final void onLoaded() {
        requestAd(true);
    }

    @Override
    public final void onLoadFailed() {
        requestAd(false);
    }

    public abstract void requestAd(boolean loadAhead);

    @Override
    public final void onRequestStarted() {
    }

    @Override
    public final void onRequestError() {
        requestAd(false);
    }

    @Override
    public final void onRewarded2(String type, int amount) {
        showOffer(true);
    }

    @Override
    public final void onClosedWithoutReward() {
        showOffer(false);
    }

    @Override
    public final void onClosed(boolean byUser) {
    }

    /**
     * offerPending is set first, so the request is recorded even on the early return. showOffer is
     * skipped only when an ad exists, is not flagged and is bound to this activity. A flagged ad,
     * a missing ad or an ad bound elsewhere all fall through to showOffer(false).
     */
    public void maybeShowRewardAd() {
        offerPending = true;
        final FragmentActivity act = this.getActivity();
        if (null == dialog) {
            return;
        }

        final RewardedAdManager adHelper = dialog.adHelper;
        boolean isBound;
        isBound = null != adHelper &&
                null != adHelper.rewardedAd &&
                RewardedAdManager.isAdFlagged(adHelper.rewardedAd);
        if (!isBound) {
            isBound = null != adHelper &&
                    null != adHelper.rewardedAd &&
                    RewardedAdManager.isAdBoundTo(adHelper.rewardedAd, act);
            if (isBound) {
                return;
            }
        }
        showOffer(false);
    }

    public abstract void showOffer(boolean fromPending);

    /**
     * Dialog host for the reward ad. It does not load on its own, asks for confirmation before
     * dismissing, and plays the ad from the neutral callback.
     */
    public abstract static class AdFreeDialogFragment extends RewardedAdFragment implements ConfirmDialogFragment3.ResultCallback {
        public static final String TAG = AdFreeDialogFragment.class.getName() + ".dlg";

        public AdFreeDialogFragment() {
            autoLoad = false;
        }

        @Override
        public final void onNeutral(String tag) {
            final FragmentActivity act = this.getActivity();
            if (null == act) {
                return;
            }
            // Only the confirmation with this dialog's tag starts the ad.
            if (tag.equals(TAG)) {
                showAd();
            }
        }

        @Override
        public final boolean canDismiss() {
            return ConfirmDialogFragment3.show(this,
                    TAG,
                    this.getString(R.string.ask_reward_ad),
                    this.getString(R.string.ask_reward_ad_msg, adFreeHours),
                    null,
                    this.getString(R.string.yes),
                    this.getString(android.R.string.cancel));
        }

        @Override
        public final void onPositive(String tag) {
        }

        @Override
        public final void onCancelled(String tag) {
            final FragmentActivity act = this.getActivity();
            // The cancel is forwarded as a close without reward only when the activity implements
            // the reward callbacks.
            if (act instanceof RewardedAdManager.RewardCallbacks) {
                ((RewardedAdManager.RewardCallbacks) act).onClosedWithoutReward();
            }
        }
    }

    public static abstract class RewardedAdPolicy extends RewardedAdManager {
        public Boolean cachedResult;

        @Override
        public final boolean isRewardEnabled(Context context) {
            final int minSdkVersion = minSdkVersion();
            if (Build.VERSION.SDK_INT < minSdkVersion) {
                return false;
            }

            if (adFreeHours <= 0) {
                return false;
            }
            final ProcessGuard pg = ProcessGuard.getInstance();
            if (pg.fallback || !pg.isReady) {
                return false;
            }

            // The SDK, ad-free-hours and process-guard checks run on every call; only the session
            // and time part is cached, once per policy instance.
            if (null != cachedResult) {
                return cachedResult;
            }
            final long now = System.currentTimeMillis();

            final AppContext appCtx = AppContext.getInstance();
            appCtx.loadSession();
            if (appCtx.sessionCount >= sessionThreshold) {
                final long lastRewardTime = getLastRewardTime(context);
                // A stored time of 0 means no reward has been recorded. A reward at time T makes
                // rewards eligible again from T + noRewardAfterRewardedMs, so by default
                // 14,400,000 ms later.
                if (0 == lastRewardTime
                        || lastRewardTime + noRewardAfterRewardedMs <= now) {
                    cachedResult = true;
                } else {
                    cachedResult = false;
                }
            } else {
                cachedResult = false;
            }

            return cachedResult;
        }
    }
}
