package unnamed;

import android.app.Activity;

/**
 * Creates the ad loaders whose ad units are not registered yet.
 */
public final class AdPresenter extends ActivityTask {
	public AdPresenter(Activity activity) {
		super(activity);
	}

	@Override
	public void perform(Activity activity) {
		// No loader is created when ads should not show.
		boolean show = AdManager.shouldShow(activity);
		if (!show) {
			return;
		}
		
		// Each loader is created only when its ad unit has no entry, so repeated runs skip units
		// already registered.
		if (!AdRequestQueue.hasEntry("YOUR_AD_UNIT_ID_1")) {
			new AdOverlayLoader(activity, null);
		}
		
		if (!AdRequestQueue.hasEntry("YOUR_AD_UNIT_ID_2")) {
			new AdInterstitialLoader(activity, null);
		}
	}
}
