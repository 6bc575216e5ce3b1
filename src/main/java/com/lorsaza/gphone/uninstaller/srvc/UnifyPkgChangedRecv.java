/*
 * Turns package add, remove and replace broadcasts into update types 1, 2 and 3. onReceive() takes
 * the package name from the intent data and skips add and remove events flagged as replacing. For
 * each remaining event it starts PkgUpdateSrvc and sends a local ACTION_PKG_CHANGED broadcast
 * carrying "pn" and "tp". For adds and replaces it also posts an install notification that opens
 * the app's install log. When isLogPkg is on, a text describing the event is first passed to
 * UsageDao.isAppRestricted.
 */
package com.lorsaza.gphone.uninstaller.srvc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.Locale;

import unnamed.AppContext2;
import unnamed.AppThemeUtils;
import unnamed.AppUtils;
import unnamed.AutoEmailHelper;
import unnamed.ComponentToggleReceiver;
import unnamed.MuaCache;
import unnamed.StartupActivity;
import unnamed.StringUtils2;
import unnamed.UsageDao;

public final class UnifyPkgChangedRecv extends ComponentToggleReceiver {
	public static final String ACTION_PKG_CHANGED = StringUtils2.concatClassName(UnifyPkgChangedRecv.class, new StringBuilder(), ".ActionPkgChanged");

	public static void showNotification(final Context context, final String resultPackage) {
		// Nothing is shown when the install-notification preference is off.
		if (!PrefWnd.isNotyAppInstall(context)) {
			return;
		}
		final PackageManager packageManager = context.getPackageManager();
		final String appLabel = AppUtils.getAppLabel(context, resultPackage);
		String version;
		// A failed lookup, for example when the package is already gone, ends without a
		// notification; a null versionName becomes "".
		try {
			version = packageManager.getPackageInfo(resultPackage, 0).versionName;
			if (null == version) {
				version = "";
			}
		} catch (@NonNull final Exception e) {
			// abort
			return;
		}
		final Intent showLogIntent = new Intent(context, AppContext2.getInstance().installLogActivity);
		showLogIntent.putExtra(StartupActivity.EXTRA_TYPE, 2);
		showLogIntent.putExtra(InstallLogOfAppWnd.EXTRA_PACKAGE_NAME, resultPackage);
		showLogIntent.putExtra(InstallLogOfAppWnd.EXTRA_APP_NAME, appLabel);
		StringUtils2.putFlaggedExtra(showLogIntent, StartupActivity.srcExtraKey, 2, 1);
		// The package name's hash serves as both request code and notification id, so a later
		// event for the same package replaces its notification, and FLAG_UPDATE_CURRENT refreshes
		// the intent extras.
		final PendingIntent appIntent = PendingIntent.getActivity(context, resultPackage.hashCode(), showLogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Resources res = context.getResources();
		String instTime;
		try {
			// The time shown is the moment of posting, not a time read from the package; a
			// formatting failure leaves it empty.
			instTime = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		} catch (@NonNull final Exception e) {
			instTime = "";
		}
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AutoEmailHelper.getAppInstallChannelId(context));
		builder.setColor(AppThemeUtils.getAccentColor(context));
		builder.setSmallIcon(R.drawable.ic_new);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		builder.setContentTitle(res.getString(R.string.app_install_noty_title, appLabel, AppContext2.getInstance().getAppName()));
		builder.setContentText(String.format("%s - %s", res.getString(R.string.prm_ver_lbl, version, res.getString(R.string.prm_actual_ver_lbl)), instTime));
		builder.setContentIntent(appIntent);
		builder.setWhen(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			builder.setGroup("app_install");
		}
		AutoEmailHelper.postNotification(context, builder, resultPackage.hashCode(), resultPackage);
	}

	public static void broadcastChange(final Context context, final String packageName, final int updateType) {
		final Intent broadcastIntent = new Intent(ACTION_PKG_CHANGED);
		broadcastIntent.putExtra("pn", packageName);
		broadcastIntent.putExtra("tp", updateType);
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Any missing piece (context, resources, action, data or package name) ends the call with
		// nothing done.
		if ((null == context) || (null == context.getResources())) {
			// abort
			return;
		}
		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		final Uri pkg = intent.getData();
		if (null == pkg) {
			return;
		}
		// For a data Uri such as "package:com.example.app", the scheme-specific part is
		// "com.example.app".
		final String packageName = pkg.getSchemeSpecificPart();
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		final boolean fromUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		String versionName;
		final boolean saUsage = PrefWnd.isLogPkg(context);

		if (action.equals("com.lorsaza.gphone.uninstaller.PACKAGE_ADDED")) {
			// An add flagged with EXTRA_REPLACING does nothing in this branch.
			if (!fromUpdate) {
				versionName = getVersionName(context, packageName);
				if (saUsage) {
					UsageDao.isAppRestricted(context, "pkg_add(" + packageName + "), v" + versionName);
				}
				PkgUpdateSrvc.startUpdate(context, packageName, versionName, 1);
				broadcastChange(context, packageName, 1);
				showNotification(context, packageName);
			}
		} else if (action.equals("com.lorsaza.gphone.uninstaller.PACKAGE_REMOVED")) {
			if (!fromUpdate) {
				if (saUsage) {
					UsageDao.isAppRestricted(context, "pkg_del(" + packageName + ")");
				}
				// A removal has no version, so null goes to the service, which also skips the icon
				// and label lookup for type 2.
				PkgUpdateSrvc.startUpdate(context, packageName, null, 2);
				broadcastChange(context, packageName, 2);
				MuaCache.getInstance().startLoad(true);
			}
		} else if (action.equals("com.lorsaza.gphone.uninstaller.PACKAGE_REPLACED")) {
			// Replace events are handled whatever EXTRA_REPLACING holds.
			versionName = getVersionName(context, packageName);
			if (saUsage) {
				UsageDao.isAppRestricted(context, "pkg_rep(" + packageName + "), v" + versionName);
			}
			PkgUpdateSrvc.startUpdate(context, packageName, versionName, 3);
			broadcastChange(context, packageName, 3);
			showNotification(context, packageName);
		}
	}

	/**
	 * Returns "" when the package has no versionName. When the package is not found, it returns
	 * the uninstalled string in parentheses, formatted with Locale.US. Other exceptions are not
	 * caught.
	 */
	public static String getVersionName(final Context context, final String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		String versionName;
		try {
			versionName = packageManager.getPackageInfo(packageName, 0).versionName;
			if (null == versionName) {
				versionName = "";
			}
		} catch (@NonNull final PackageManager.NameNotFoundException e) {
			versionName = String.format(Locale.US, "(%s)", context.getString(R.string.instpkg_uninstalled));
		}
		return versionName;
	}
}
