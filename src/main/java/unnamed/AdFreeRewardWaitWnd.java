/*
 * Hosts a rewarded-ad offer in an empty window that finishes with result code 2 or 3, depending on
 * how the offer ends. onCreate attaches the reward dialog fragment. The ad callbacks then run a
 * 5-second load timeout through mTimeoutHandler, and mTimedOut makes a late onLoaded do nothing.
 * The static timing fields start at built-in defaults and can be replaced by applyRemoteConfig.
 * RewardDialogFragment reads them for the hours shown in its prompt, and RewardAdGate reads them
 * for its cooldowns when it decides whether the offer is made at all.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.wnd.blBaseWnd;
import com.lorsaza.gphone.uninstaller.wnd.AdFreeRewardedVideoWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdFreeRewardWaitWnd extends blBaseGgFrgWnd implements RewardedAdManager.RewardCallbacks {
    public RewardDialogFragment rewardFragment;

    static final long DAY_ms = 24 * 3600 * 1000L;
    static final long HOUR_ms = 3600 * 1000L;

    // Remote config — defaults (overridden by applyRemoteConfig)
    public static long rewardCooldownMs = 7 * DAY_ms; // 7 days default
    public static int adFreeHours = 1;
    public static long rewardDialogCooldownMs = 24 * HOUR_ms; // 24 hours between dialogs
    /**
     * Derived from adFreeHours once at class load; applyRemoteConfig must recompute it whenever
     * adFreeHours changes, or the two drift apart.
     */
    public static long adFreeDurationMs = adFreeHours * HOUR_ms;

    /**
     * Leaves every field unchanged when the SDK is older than Lollipop, the config is null, or the
     * string is not valid JSON. A missing key falls back to the same default as the field. Each
     * value is clamped before use: {"ad_free_period": 30} becomes 24 hours, so adFreeDurationMs =
     * 24 * 3,600,000 = 86,400,000.
     */
    public static void applyRemoteConfig(String config) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (config != null) {
            try {
                JSONObject json = new JSONObject(config);
                int dialogHours = json.optInt("no_reward_dlg_after_loaded", 24);
                if (dialogHours < 0) dialogHours = 0;
                else if (dialogHours > 720) dialogHours = 720; // max 30 days
                // The multiplication is done in long, because HOUR_ms is long. The 720-hour cap
                // gives 2,592,000,000 ms, which would overflow an int.
                rewardDialogCooldownMs = dialogHours * HOUR_ms;

                int cooldownDays = json.optInt("no_reward_after_rewarded", 7);
                if (cooldownDays < 0) cooldownDays = 0;
                else if (cooldownDays > 365) cooldownDays = 365;
                rewardCooldownMs = cooldownDays * DAY_ms;

                int hours = json.optInt("ad_free_period", 1);
                if (hours < 0) hours = 0;
                else if (hours > 24) hours = 24;
                adFreeHours = hours;
                adFreeDurationMs = adFreeHours * HOUR_ms;
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public final AdBannerManager CreateAdManager() {
        return null; // No banner in reward wait
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets result 2 up front, so any finish that does not set another code reports 2.
        setResult(2);
        setContentView(new FrameLayout(this));
        mTimeoutHandler = new RewardTimeoutHandler(this);
        // Casts this to AdFreeRewardedVideoWnd, so the concrete window must be that subclass. If
        // attaching yields null, the window closes at once with result 2.
        rewardFragment = (AdFreeRewardedVideoWnd.AdFreeRewardAdFactory) RewardedAdFragment.attachTo(
                (AdFreeRewardedVideoWnd) this, AdFreeRewardedVideoWnd.AdFreeRewardAdFactory.class, false);
        if (rewardFragment == null){
            finishWithResult();
        }
        SetBackPressToCloseWndDisabled(true);
    }

    @Override
    public void onDestroy() {
        rewardFragment = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (rewardFragment != null) {
            // When the window comes back to the foreground after the dialog was dismissed at least
            // once and no ad is open, it closes with result 3.
            final boolean rewardClosed = rewardFragment.dismissCount > 0;
            final boolean playClosed = (rewardFragment.adHelper == null || !rewardFragment.adHelper.adOpened);
            if (rewardClosed && playClosed) {
                setResult(3);
                finish();
            }
        }
    }

    @Override
    public final void onRequestStarted() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeMessages(100);
            // Each request restarts a single 5000 ms timeout: the pending message 100 is dropped
            // before the new one is queued, so at most one is ever waiting.
            mTimeoutHandler.sendEmptyMessageDelayed(100, 5000L);
        }
    }

    public final void finishWithResult() {
        setResult(2);
        finish();
    }

    @Override
    public final void onRequestError() {
        onClosedWithoutReward();
    }

    @Override
    public final void onClosedWithoutReward() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeMessages(100);
        }
        finishWithResult();
    }

    @Override
    public final void onClosed(boolean complete) {
        // A completed close does nothing here; only an incomplete one finishes the window, with
        // result 3.
        if (!complete) {
            setResult(3);
            finish();
        }
    }

    @Override
    public final void onRewarded2(String userId, int amount) {
    }

    /**
     * Set only by the timeout handler. onLoaded reads it so that an ad that arrives after the
     * timeout is ignored.
     */
    public boolean mTimedOut;
    public RewardTimeoutHandler mTimeoutHandler;

    public static final class RewardTimeoutHandler extends blBaseWnd.WndHandler {
        public RewardTimeoutHandler(AdFreeRewardWaitWnd wnd) {
            super(wnd, true);
        }

        @Override
        public void processMessage(Message msg) {
            // When the timeout fires, the window is marked timed out and closes through the same
            // path as an error, with result 2. A window already gone from the handler is skipped.
            if (msg.what == 100) {
                final AdFreeRewardWaitWnd wnd = (AdFreeRewardWaitWnd) getActivity();
                if (wnd != null) {
                    wnd.mTimedOut = true;
                    wnd.onClosedWithoutReward();
                }
            }
        }
    }

    @Override
    public final void onLoaded() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeMessages(100);
        }
        // Cancels the timeout first. Then, only on the first load (loadCount 0) and only if the
        // fragment's dismiss() reports false, the window finishes with result 2.
        if (!mTimedOut) {
            if (rewardFragment != null && rewardFragment.loadCount == 0 && !rewardFragment.dismiss()) {
                finishWithResult();
            }
        }
    }

    @Override
    public final void onLoadFailed() {
        onClosedWithoutReward();
    }

    /**
     * Reward dialog fragment shown before ad plays.
     */
    public abstract static class RewardDialogFragment extends RewardedAdFragment implements ConfirmDialogFragment3.ResultCallback {
        public static final String dialogTag = StringUtils2.joinClassName(RewardDialogFragment.class, new StringBuilder(), ".dlg");

        @Override
        public final boolean canDismiss() {
            // Shows the confirmation dialog under dialogTag, with adFreeHours filled into the
            // message, and returns whatever show reports.
            return ConfirmDialogFragment3.show(this, dialogTag,
                    getString(2131820939), getString(2131820938, adFreeHours),
                    null, getString(2131820947), getString(android.R.string.cancel));
        }

        @Override
        public final void onPositive(String tag) {
        }

        @Override
        public final void onCancelled(String tag) {
            // Cancelling the dialog closes the host without reward, but only if the host
            // implements RewardCallbacks.
            final FragmentActivity activity = (FragmentActivity) getHostActivity();
            if (activity instanceof RewardedAdManager.RewardCallbacks) {
                ((RewardedAdManager.RewardCallbacks) activity).onClosedWithoutReward();
            }
        }

        @Override
        public final void onNeutral(String tag) {
            if (getHostActivity() == null) {
                return;
            }
            // The ad is played only from the neutral button of this fragment's own dialog, and
            // only while a host is attached.
            if (tag.equals(dialogTag)) {
                showAd();
            }
        }
    }

    // Decides whether the rewarded ad may be offered
    public abstract static class RewardAdGate extends RewardedAdManager {
        public Boolean cachedResult;

        /**
         * The checks run cheapest first. The SDK level, the adFreeHours switch and the
         * guard/use-count condition are re-evaluated on every call; only the time-based answer
         * after them is cached for the life of this instance.
         */
        @Override
        public final boolean isRewardEnabled(Context context) {
            AdFreeRewardWaitWnd.getMinSdkLevel();
            // Check minimum SDK level for AdMob rewarded ads
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }

            // Remote switch: ad_free_period=0 disables ad-free feature entirely
            if (adFreeHours <= 0) {
                return false;
            }

            // Only offered when the guard is not ready, fallback is set and the app was used more than 10 times
            final ProcessGuard guard = ProcessGuard.getInstance();
            if (!(!guard.isReady && guard.fallback && PrefWnd.getAppUseCount(context) > 10)) {
                return false;
            }

            // Cached decision
            if (cachedResult != null) {
                return cachedResult;
            }

            final long now = System.currentTimeMillis();

            // Time the reward dialog was last shown
            if (adKey == null) {
                adKey = "ca-app-pub-0000000000000000/0000000000";
            }
            final long lastDialogShown = (adKey != null)
                    ? getPrefs().getLong(StringUtils2.newBuilder("_lsadt").append(adKey).toString(), 0) : 0;
            // Zero means the dialog was never shown. With a 24-hour cooldown, a dialog shown 10
            // hours ago keeps this false.
            final boolean dialogCooledDown = (lastDialogShown == 0) || (lastDialogShown + rewardDialogCooldownMs <= now);

            // Time of the last ad request; blocks the offer for 10 minutes
            if (adKey == null) {
                adKey = "ca-app-pub-0000000000000000/0000000000";
            }
            final long lastReqTime = (adKey != null)
                    ? getPrefs().getLong(StringUtils2.newBuilder("_lart").append(adKey).toString(), 0) : 0;
            // An ad request stored less than 600,000 ms (10 minutes) ago blocks the offer; zero
            // means none was stored.
            final boolean recentlyLoadedAd = (lastReqTime != 0) && (lastReqTime + 600000L > now);
            if (recentlyLoadedAd || !dialogCooledDown) {
                return cachedResult = false;
            }

            // Check when user last watched (and got ad-free)
            final long lastAdFreeAt = getLastRewardTime(context);

            // With the 7-day default, a reward 8 days ago gives 8 >= 7, so the offer is available;
            // 3 days ago gives false. A time of zero means never rewarded.
            final boolean available = (lastAdFreeAt == 0) || (lastAdFreeAt + rewardCooldownMs) <= now;

            return cachedResult = available;
        }
    }

    public static int getMinSdkLevel() {
        return Build.VERSION_CODES.LOLLIPOP;
    }
}
