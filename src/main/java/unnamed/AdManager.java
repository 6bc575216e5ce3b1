package unnamed;

import android.content.Context;

/**
 * A window's banner ads (AdBannerManager); ads are shown in the free version only, that is while
 * no PRO licence is active.
 */
public final class AdManager extends AdBannerManager {

	public static boolean isAdsEnabled(Context context) {
		return !ProcessGuard.getInstance().isReady;
	}

	public static boolean isAdEnabled(Context context) {
		return isAdsEnabled(context);
	}

	public static boolean isAdAllowed(Context context) {
		return isAdsEnabled(context);
	}

	public static boolean canShowAds(Context context) {
		return isAdsEnabled(context);
	}

	public static boolean shouldShow(Context context) {
		return isAdsEnabled(context);
	}
}
