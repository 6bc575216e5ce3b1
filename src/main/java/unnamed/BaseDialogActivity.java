package unnamed;

import android.os.Bundle;

public abstract class BaseDialogActivity extends BaseAdActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Flag must be set before the base class runs its onCreate.
		restored = true;
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
	}
	
	/**
	 * Final and always null, so no dialog activity gets an ad manager.
	 */
	@Override
	public final AdBannerManager CreateAdManager() {
		return null;
	}
}
