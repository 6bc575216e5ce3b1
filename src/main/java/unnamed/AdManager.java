package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * A window's banner ads (AdBannerManager); ads are shown in the free version only, that is while
 * no PRO licence is active.
 */
public final class AdManager extends AdBannerManager {

	/** Loads the window's banner; the ad id names the window in the ad reports (e.g. "/Ad/Log"). */
	public final void showAd(Activity activity, String adId) {
		Request request = new Request();
		request.adId = adId;
		request.owner = this;
		lastRequest = request;
		loadBanner(activity, request);
	}

	/** The window's last banner request, reloaded by attach. */
	public Request lastRequest;

	/** Reloads the window's last banner once a page of the window has shown its own ad. */
	public final void attach(Activity activity) {
		if (lastRequest != null) {
			loadBanner(activity, lastRequest);
		}
	}

	/** The inline native banner is used on tall screens while ads are enabled. */
	public static boolean isNativeBannerEnabled(Activity activity) {
		return isAdsEnabled(activity);
	}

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
