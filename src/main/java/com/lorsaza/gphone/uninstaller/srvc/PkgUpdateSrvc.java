/*
 * Records a single package change in the background. startUpdate() packs the package name, version
 * name and an update type into an intent for this service. onHandleIntent() checks them, backs up
 * the icon and reads label, flags and category for types 1 and 3. It then posts the record to
 * NonUiHandler as message 40, or, while BatchedContentOps reports batching, writes it at once
 * through UsageDao.
 */
package com.lorsaza.gphone.uninstaller.srvc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import unnamed.AppInfoUtil;
import unnamed.AutoEmailHelper;
import unnamed.BatchedContentOps;
import unnamed.CommonUtils;
import unnamed.IconRestorer;
import unnamed.NonUiHandler;
import unnamed.NotifyingService;
import unnamed.RequestHandler;
import unnamed.StringUtils2;
import unnamed.UsageDao;

public final class PkgUpdateSrvc extends NotifyingService {
	public static final String
	EXTRA_PKG_NAME = StringUtils2.concatClassName(PkgUpdateSrvc.class, new StringBuilder(), ".pn"),
	EXTRA_VERSION_NAME = StringUtils2.concatClassName(PkgUpdateSrvc.class, new StringBuilder(), ".vn"),
	EXTRA_UPDATE_TYPE = StringUtils2.concatClassName(PkgUpdateSrvc.class, new StringBuilder(), ".ut");

	public PkgUpdateSrvc() {
		super(PkgUpdateSrvc.class.getSimpleName());
	}

	public static void startUpdate(final Context context, final String packageName, final String versionName, final int updateType) {
		final Intent i = new Intent(context, PkgUpdateSrvc.class);
		// onHandleIntent drops intents with an empty action, so this action has to stay set.
		i.setAction("com.lorsaza.gphone.uninstaller.ACTION_PKG_UPDATED");
		i.putExtra(EXTRA_PKG_NAME, packageName);
		i.putExtra(EXTRA_VERSION_NAME, versionName);
		i.putExtra(EXTRA_UPDATE_TYPE, updateType);
		ContextCompat.startForegroundService(context, i);
	}

	@Override
	public void onCreate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				notification = AutoEmailHelper.buildReminderNotification(this);
				notificationId = 205;
			} catch (@NonNull final Throwable e) {
				// ignore
			}
		}
		super.onCreate();
	}

	@Override
	public void onHandleIntent(final Intent intent) {
		// Each guard drops the request silently: no intent, no action, no package name, or update
		// type 0, which is also the default when the extra is absent.
		if (null == intent) {
			return;
		}
		if (TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		final String packageName = intent.getStringExtra(EXTRA_PKG_NAME);
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		final String versionName = intent.getStringExtra(EXTRA_VERSION_NAME);
		final int updateType = intent.getIntExtra(EXTRA_UPDATE_TYPE, 0);
		if (0 == updateType) {
			return;
		}

		if ((1 == updateType) || (3 == updateType)) {
			// backup icon if necessary
			final PackageManager packageManager = getPackageManager();
			// A failed icon backup is only logged, and the record is still written.
			try {
				IconRestorer.backupIcon(this, packageName, packageManager.getApplicationInfo(packageName, 0));
			} catch (@NonNull final Exception e) {
				CommonUtils.logError(this, "backup icon fail for " + packageName, e);
			}
		}

		String label = null;
		int pkgFlags = 0;
		// Type 2 (removal) keeps these defaults: a null label, flags 0 and category -1.
		int pkgCat = -1;
		if ((1 == updateType) || (3 == updateType)) {
			// get label
			final PackageManager packageManager = getPackageManager();
			try {
				final ApplicationInfo pkg = packageManager.getApplicationInfo(packageName, 0);
				label = pkg.loadLabel(packageManager).toString();
				pkgFlags = pkg.flags;
				pkgCat = AppInfoUtil.getCategory(pkg);
			} catch (@NonNull final Exception e) {
				CommonUtils.logError(this, "_UpdateDB(), pkg=" + packageName + ", update type=" + updateType, e);
				// Unlike the icon backup, a failed lookup here drops the whole record, for example
				// when the package is already gone by the time the intent is handled.
				return;
			}
		}

		if (!BatchedContentOps.isBatching()) {
			final int con = 40;
			RequestHandler.PooledParams params = RequestHandler.getInstance().pool.acquire();
			// The pool may be empty, and then a fresh params object is created.
			if (null == params) {
				params = new RequestHandler.PooledParams();
			}
			// Fields map as key=package, value=label, name=version, level=update type,
			// flags=flags, count=category.
			params.key = packageName;
			params.value = label;
			params.name = versionName;
			params.level = updateType;
			params.flags = pkgFlags;
			params.count = pkgCat;
			final Message msg = Message.obtain();
			msg.what = con;
			msg.obj = params;
			NonUiHandler.post(msg);
		} else {
			UsageDao.insertPkgRecord(this, packageName, label, versionName, updateType, pkgFlags, pkgCat);
		}
	}
}
