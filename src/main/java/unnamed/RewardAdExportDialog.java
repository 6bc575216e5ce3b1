/*
 * Fragment that, when asked whether it may be dismissed, logs an event, sets adShown and shows a
 * confirm dialog offering to watch a rewarded ad, buy a license or cancel. The choice returns
 * through the ResultCallback methods, each of which logs a "reward_ad"/"export" event. Watching
 * shows the ad, buying opens the license screen, and both buying and cancelling may finish the
 * activity. adShown survives recreation through the saved-state bundle under radsKey.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.base.util.blBaseAnalytics;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class RewardAdExportDialog extends RewardedAdFragment implements
        ConfirmDialogFragment3.ResultCallback {
    /**
     * Both keys are the class tag plus a suffix; dialogTag lets the callbacks ignore results from
     * any other dialog.
     */
    public static final String dialogTag = StringUtils2.classTag(RewardAdExportDialog.class,
            new StringBuilder(), ".dlg");
    public static final String radsKey = StringUtils2.classTag(RewardAdExportDialog.class,
            new StringBuilder(), ".rads");

    public static RewardAdExportDialog find(FragmentActivity ctx) {
        return (RewardAdExportDialog) attachTo(ctx, RewardAdExportDialog.class, false);
    }

    @Override
    public void onNeutral(String tag) {
        final FragmentActivity activity = getActivity();
        // Each callback returns early when the fragment has no activity, since logging and
        // navigation need one.
        if (activity == null) {
            return;
        }
        if (tag.equals(dialogTag)) {
            blBaseAnalytics analytics = ScreenAnalytics.getInstance();
            Long value = 1L;
            analytics.isReady();
            AnalyticsEvents.logEvent(activity, "reward_ad", "export", "watch", value);
            showAd();
        }
    }

    @Override
    public RewardedAdManager createHelper() {
        return new AdPolicy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(radsKey, adShown);
    }

    @Override
    public boolean canDismiss() {
        FragmentActivity activity = getActivity();
        blBaseAnalytics analytics = ScreenAnalytics.getInstance();
        Long value = 1L;
        analytics.isReady();
        AnalyticsEvents.logEvent(activity, "reward_ad", "export", "show_dlg", value);
        // Set before the confirm dialog is shown. The value is saved in onSaveInstanceState and
        // restored in onCreate, so recreation keeps it.
        adShown = true;
        // Returns whatever ConfirmDialogFragment3.show returns; the user's choice arrives later
        // through onNeutral, onPositive or onCancelled.
        return ConfirmDialogFragment3.show(
                this,
                dialogTag,
                getString(2131820933),
                getString(2131820940),
                getString(2131820914),
                getString(2131820947),
                getString(android.R.string.cancel));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every create and then overwritten from the bundle when restoring, so a new
        // fragment starts with false.
        adShown = false;
        if (null != savedInstanceState) {
            adShown = savedInstanceState.getBoolean(radsKey, false);
        }
    }

    @Override
    public void onPositive(String tag) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (tag.equals(dialogTag)) {
            blBaseAnalytics analytics = ScreenAnalytics.getInstance();
            Long value = 1L;
            analytics.isReady();
            AnalyticsEvents.logEvent(activity, "reward_ad", "export", "purchase", value);
            // When finishOnDone is set, the activity is finished before launchLicense is called
            // with it.
            if (finishOnDone) {
                activity.finish();
            }
            LicenseActivity.launchLicense(activity);
        }
    }

    @Override
    public void onCancelled(String tag) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (tag.equals(dialogTag)) {
            blBaseAnalytics analytics = ScreenAnalytics.getInstance();
            Long value = 1L;
            analytics.isReady();
            AnalyticsEvents.logEvent(activity, "reward_ad", "export", "cancel", value);
            // Cancelling only logs and, if finishOnDone is set, finishes the activity; no ad is
            // shown.
            if (finishOnDone) {
                activity.finish();
            }
        }
    }

    public static final class AdPolicy extends RewardedAdManager {

        @Override
        public String getAdUnitId(Context ctx) {
            return "ca-app-pub-0000000000000000/0000000000";
        }

        /**
         * The reward is offered only outside the secondary process, while guard.isReady is false,
         * and from the 11th app use onward.
         */
        @Override
        public boolean isRewardEnabled(Context ctx) {
            ProcessGuard guard = ProcessGuard.getInstance();
            // Short-circuits, so getAppUseCount is read only when the first two checks pass.
            return !guard.isSecondaryProcess(ctx)
                    && !guard.isReady
                    && PrefWnd.getAppUseCount(ctx) > 10;
        }

    }

    public boolean adShown;
    public boolean finishOnDone;

}
