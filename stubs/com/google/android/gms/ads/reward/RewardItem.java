// Stand-in for the AdMob SDK's RewardItem (ads are not rebuilt): the reward an ad grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
