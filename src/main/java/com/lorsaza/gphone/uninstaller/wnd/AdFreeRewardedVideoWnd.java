/*
 * Hosts the rewarded-video screen that grants an ad-free period, supplying its dialog factory and
 * ad unit as nested types. getAdFreeStatus works out a status: 0 while a reward period is active,
 * 1 when none is active and rewards are enabled, and 2 otherwise or when the process guard has no
 * fallback.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import unnamed.AdFreeRewardWaitWnd;
import unnamed.AppContext;
import unnamed.AppThemeUtils;
import unnamed.CommonUtils;
import unnamed.DumpWriter;
import unnamed.ProcessGuard;
import unnamed.RewardedAdManager;

public final class AdFreeRewardedVideoWnd extends AdFreeRewardWaitWnd {

    public static final class AdFreeRewardAdFactory extends AdFreeRewardWaitWnd.RewardDialogFragment {

        @Override
        public RewardedAdManager createHelper() {
            return new AdFreeRewardAdUnit();
        }
    }

    public static final class AdFreeRewardAdUnit extends AdFreeRewardWaitWnd.RewardAdGate {

        public AdFreeRewardAdUnit() {
            // Remote config for the reward is applied only while activityCount is 0.
            if (AppContext.getInstance().activityCount == 0) {
                AdFreeRewardWaitWnd.applyRemoteConfig(AppThemeUtils.initConfig().getString("ad_free_reward"));
            }
        }

        @Override
        public String getAdUnitId(Context context) {
            return "ca-app-pub-0000000000000000/0000000000";
        }
    }

    public static int getAdFreeStatus(Context context) {
        ProcessGuard guard = ProcessGuard.getInstance();
        int status = 0;
        if (guard.fallback) {
            RewardedAdManager ad = new AdFreeRewardAdUnit();
            boolean active = false;
            if (Build.VERSION.SDK_INT >= 21) {
                // A reward is active when its time is non-zero, not in the future, and now is
                // below t plus the duration. Example: t=1,000 with a 3,600,000 ms duration stays
                // active until now reaches 3,601,000. Below API 21 it is never active.
                long t = ad.getLastRewardTime(context);
                long now;
                if ((t != 0L) && ((now = System.currentTimeMillis()) >= t)
                        && (now < t + AdFreeRewardWaitWnd.adFreeDurationMs)) {
                    active = true;
                }
            }
            if (active) {
                guard.isChecked = true;
            } else {
                guard.isChecked = false;
                if (ad.isRewardEnabled(context)) {
                    status = 1;
                } else {
                    status = 2;
                }
            }
        } else {
            status = 2;
        }
        // In release builds status 0 is kept only when the hash code of the signing certificate's
        // SHA-1 hex matches a fixed value; otherwise it becomes 2.
        if ((status == 0) && DumpWriter.isReleaseBuild()) {
            // the signing certificate must match the expected one
            String digest = CommonUtils.sha1Hex(DumpWriter.getSignatureBytes(context));
            return (digest.hashCode() == 559284713) ? status : 2;
        }
        return status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so views created there use it.
        setTheme(AppThemeUtils.getThemeStyleRes(this));
        super.onCreate(savedInstanceState);
    }
}
