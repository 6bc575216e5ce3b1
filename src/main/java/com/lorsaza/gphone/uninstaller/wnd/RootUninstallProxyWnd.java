/*
 * Uninstalls the package named in the launch intent by running "pm uninstall" through a root
 * command task, and reports the outcome to the caller as a result code. RESULT_OK means success,
 * 12 means a missing or invalid package name, and 11 means the fallback uninstaller did not return
 * OK. When the root command fails and the package is still installed, the standard uninstall
 * screen is opened with request code 100, and onActivityResult turns its answer into this window's
 * result.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.crashlytics.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.AdBannerManager;
import unnamed.BaseAdActivity;
import unnamed.CommonUtils;
import unnamed.DelegatingTask;
import unnamed.DumpWriter;
import unnamed.RootChecker;
import unnamed.StringUtils2;

/**
 * Uninstall other application with root privilege.
 */
public class RootUninstallProxyWnd extends BaseAdActivity {

	public static final String EXTRA_PACKAGE =
			StringUtils2.appendClassName(RootUninstallProxyWnd.class, new StringBuilder(), ".pkg");
	/**
	 * Only a letter-led name of dot-separated letter, digit and underscore segments matches, such
	 * as "com.example.app". "1abc", "a..b" or anything with spaces or semicolons fails, which
	 * matters because the name is concatenated into a shell command.
	 */
	private static final Pattern PACKAGE_NAME_PATTERN =
			Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)*");
	public TextView statusText;

	private static boolean isValidPackageName(String pkgName) {
		return PACKAGE_NAME_PATTERN.matcher(pkgName).matches();
	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 100 belongs to the fallback uninstall launched from onPostExecute. Any
		// result but OK becomes 11.
		if (requestCode == 100) {
			setResult(resultCode == RESULT_OK ? RESULT_OK : 11);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2131493035);
		statusText = (TextView) findViewById(R.id.summary);

		final Intent intent = getIntent();
		if (intent != null) {
			final String pkgName = intent.getStringExtra(EXTRA_PACKAGE);
			if (pkgName != null && isValidPackageName(pkgName)) {
				final DelegatingTask task = new RootUninstallTask(this, pkgName);
				final String[] commands = {"pm uninstall " + pkgName};
				// The command runs asynchronously, and the window stays open until onPostExecute
				// or onActivityResult finishes it.
				task.delegate.execute(commands);
				return;
			}
		}
		setResult(12);
		finish();
	}

	@Override
	public AdBannerManager CreateAdManager() {
		return null;
	}

	public static class RootUninstallTask extends RootChecker.CommandTask {

		/**
		 * A weak reference keeps the task from holding the window alive, and each callback skips
		 * its work once the window is gone.
		 */
		public WeakReference<Activity> activityRef;
		public String packageName;

		public RootUninstallTask(Activity activity, String packageName) {
			activityRef = new WeakReference<>(activity);
			this.packageName = packageName;
		}

		@Override
		public void onPreExecute() {
			final RootUninstallProxyWnd wnd = activityRef != null ? (RootUninstallProxyWnd) activityRef
					.get() : null;
			if (wnd != null) {
				wnd.statusText.setText(wnd.getString(2131821433, packageName));
			}
		}

		@Override
		public void onPostExecute(Object result) {
			final RootUninstallProxyWnd wnd = activityRef != null ? (RootUninstallProxyWnd) activityRef
					.get() : null;
			if (wnd != null) {
				// Success is detected only by "success" appearing anywhere in the lower-cased
				// command output.
				if (output.toString().toLowerCase(Locale.US).contains("success")) {
					CommonUtils.postNotification(wnd, "root uninstall " + packageName+ ", success");
					wnd.setResult(RESULT_OK);
				} else {
					CommonUtils.postNotification(wnd, "root uninstall " + packageName+ ", error");
					CommonUtils.postNotification(wnd, output.toString());
					final PackageManager pm = wnd.getPackageManager();
					ApplicationInfo appInfo;
					try {
						// The lookup throws when the package is not installed, and that is treated
						// as a null result.
						appInfo = pm.getApplicationInfo(packageName, 0);
					} catch (Exception e) {
						appInfo = null;
					}
					if (appInfo != null) { // still installed, fall back to the normal uninstaller
						if (CommonUtils.toContext(wnd) != null) {
							// Returns without finishing, since onActivityResult closes the window
							// once the fallback reports back.
							DumpWriter.startUninstallActivity(wnd, packageName, 100);
							return;
						}
					}
				}
				// Reached on success, or on failure when the package is gone or no context is
				// available. In that failure case no result was set, so the caller gets
				// RESULT_CANCELED.
				wnd.finish();
			}
		}
	}
}
