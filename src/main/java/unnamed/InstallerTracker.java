/*
 * Startup step for StartupActivity. On a first, non-recreated launch it reports the installer
 * package to analytics. When ProcessGuard's fallback flag is set, it may also fetch the ad-free
 * status and show the startup notice. Every path ends by finishing the splash.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorsaza.gphone.base.util.blBaseAnalytics;
import com.lorsaza.gphone.uninstaller.wnd.AdFreeRewardedVideoWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class InstallerTracker extends ActivityTask
{
	public InstallerTracker(final Activity activity) {
		super(activity);
	}

	@Override
	public void perform(Activity activity)
	{
		// The task must be run with a StartupActivity; any other activity throws
		// ClassCastException here.
		final StartupActivity startupActivity = (StartupActivity) activity;

		if( !startupActivity.IsReCreated() && PrefWnd.getAppUseCount(startupActivity) == 0 ) {
			final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
			analytics.isReady();
			final PackageManager packageManager = startupActivity.getPackageManager();
			final String label = packageManager.getInstallerPackageName(startupActivity.getPackageName());
			// A null or empty installer name is reported as the string "null", so the event always
			// carries a label, with value 1.
			final String labelNotNull = (!TextUtils.isEmpty(label)) ? label : "null";
			final Long value = 1L;
			analytics.isReady();
			AnalyticsEvents.logEvent(startupActivity, "info", "installer", labelNotNull, value);
		}

		if( ProcessGuard.getInstance().fallback ) {
			if( AppContext2.getInstance().isAdFreeOfferEnabled() ) {
				AdFreeRewardedVideoWnd.getAdFreeStatus(startupActivity);
			}
			if( AppContext2.getInstance().isStartupPromptEnabled() ) {
				StartupActivity.NoticeDialogFragment.showIfNeeded(startupActivity);
			}
		}

		// Runs on every path, including when no event or dialog was produced.
		startupActivity.finishSplash(startupActivity.splashTask);
	}
}
