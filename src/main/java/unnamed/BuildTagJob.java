/*
 * Logs a build_tag analytics event once per app version code, remembering the last reported code
 * under lvc in the _Analytics preferences.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lorsaza.gphone.base.util.blBaseAnalytics;

public class BuildTagJob extends TaskExecutor.NoErrorListener {
	public final blBaseAnalytics analytics;
	
	public BuildTagJob(blBaseAnalytics analytics) {
		this.analytics = analytics;
	}

	@Override
	public void run() {
		Context context = AppContext.getInstance();
		PackageInfo info = DumpWriter.getPackageInfo(context, context.getPackageName());
		int versionCode;
		if (info != null) {
			versionCode = info.versionCode;
		} else {
			// Missing package info counts as version 0, which equals the default for an unset lvc,
			// so nothing is logged in that case.
			versionCode = 0;
		}
		// Report the build tag once for each new version code
		PrefStore prefs = PrefsCache.getPrefs(context, "_Analytics");
		if (prefs.getInt("lvc", 0) != versionCode) {
			// The new code is stored before the event is logged, so a failure while logging does
			// not make the next run report again; for example, stored 41 and running 42 stores 42
			// and logs action v42 with value 1.
			PrefStore.PrefEditor editor = prefs.edit();
			editor.putInt("lvc", versionCode);
			editor.apply();
			String action = "v" + versionCode;
			String label = DumpWriter.getBuildTag(context);
			Long value = 1L;
			analytics.isReady();
			AnalyticsEvents.logEvent(context, "build_tag", action, label, value);
		}
	}
}
