/*
 * Rebuilds the package table from the installed-application list in a foreground service. start()
 * decides from stored preferences whether a rebuild is due, marks the table for init and launches
 * the service, whose onCreate() runs InitTask once. InitTask first sets every stored row to type
 * 2, then re-inserts each installed app with type 3 in bulk batches of up to 100, so rows left at
 * type 2 belong to apps no longer listed. Progress goes out as local ACTION_PROGRESS broadcasts
 * whose "s" extra is 1 at the start, 2 with a "t" message during the scan, and 3 at the end.
 */
package com.lorsaza.gphone.uninstaller.srvc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.List;

import unnamed.AppInfoUtil;
import unnamed.AppUtils;
import unnamed.AutoEmailHelper;
import unnamed.BackgroundTask;
import unnamed.BatchedContentOps;
import unnamed.CommonUtils;
import unnamed.ForegroundService;
import unnamed.IconRestorer;
import unnamed.PackageContract;
import unnamed.StringUtils2;
import unnamed.UsageDao;

public final class PkgInitSrvc extends ForegroundService {
	public static final String ACTION_PROGRESS = StringUtils2.concatClassName(PkgInitSrvc.class, new StringBuilder(), ".su");

	public PkgInitSrvc() {
		redeliver = true;
	}

	/**
	 * With fromResetData the rebuild starts unless the init state is already 2. Without it, the
	 * rebuild starts only once isInitPkgDbPending reports true.
	 */
	public static void start(final Context context, final boolean fromResetData) {
		if (fromResetData) {
			// already running
			if (2 == PrefWnd.getPkgDbInitState(context)) {
				return;
			}
			// A reset stores Long.MIN_VALUE as the init time before the table is marked for init.
			PrefWnd.setInitPkgDbTime(context, Long.MIN_VALUE);
		} else if (!PrefWnd.isInitPkgDbPending(context)) {
			return;
		}

		PrefWnd.markPkgTableInit(context);
		final Intent i = new Intent(context, PkgInitSrvc.class);
		ContextCompat.startForegroundService(context, i);
	}

	@Override
	public void onCreate() {
		// The notification fields are set only on O and later; any failure while building them is
		// swallowed, leaving the fields as they were.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				notification = AutoEmailHelper.buildMiscNotification(this);
				notificationId = 204;
			} catch (@NonNull final Throwable e) {
				// ignore
			}
		}
		super.onCreate();

		new InitTask().execute(new Void[0]);
	}

	public final class InitTask extends BackgroundTask {
		/**
		 * Assigned in onPreExecute; onProgressUpdate and onPostExecute use it and depend on that
		 * having run first.
		 */
		public LocalBroadcastManager broadcastManager;

		public InitTask() {
			super(-4);
		}

		@Override
		public void onProgressUpdate(final Object[] params) {
			final String[] args = (String[]) params;
			String msg = null;
			if ((null != args) && (args.length >= 1)) {
				msg = args[0];
			}
			// Only a non-null first argument is broadcast; a null or empty array sends nothing.
			if (null != msg) {
				final Intent i = new Intent(ACTION_PROGRESS);
				i.putExtra("s", 2);
				i.putExtra("t", msg);
				broadcastManager.sendBroadcast(i);
			}
		}

		@Override
		public Object doInBackground(final Object[] params) {
			final PackageManager pm = getPackageManager();
			// Stays null when listing fails; then no row is touched and the task returns 0.
			List<ApplicationInfo> appList = null;
			try {
				appList = pm.getInstalledApplications(0);
			} catch (@NonNull final Throwable e) {
				CommonUtils.logError(PkgInitSrvc.this, "PkgInitAsyncTask.doInBackground", e);
			}

			final Context context = getApplicationContext();

			// mark all records as uninstalled
			final ContentValues values = new ContentValues(1);
			values.put("type", Integer.valueOf(2));
			if (appList != null) {
				BatchedContentOps.update(context, PackageContract.CONTENT_URI, values, null, null);
			}

			int itemCount = 0;
			if (appList != null) {
				final ContentValues[] batchValues = new ContentValues[100];
				int batchIdx = 0;
				itemCount = 0;
				// The +1 makes the final message line up: with 10 apps the loop reports 1/11 and
				// 6/11 (every fifth counted item), and the closing message reports 11/11.
				final int totalCount = appList.size() + 1;

				String label;
				PackageInfo pkg;
				String pkgName;
				for (final ApplicationInfo item : appList) {
					if (null == item) {
						continue;
					}
					if (null == item.packageName) {
						continue;
					}

					if (0 == (itemCount % 5)) {
						publishProgress(new String[]{context.getString(R.string.instpkg_recs, 1 + itemCount, totalCount)});
					}
					// A failure in the package lookup or the label skips that app's row, but
					// itemCount still advances, so the returned count includes failed items.
					try {
						pkgName = item.packageName;
						pkg = pm.getPackageInfo(pkgName, 0);
						label = AppUtils.getAppLabel(context, pkgName);
						// the slot is taken even if building the values fails
						batchValues[batchIdx++] = UsageDao.buildPkgValues(pkgName, label, ((null == pkg.versionName) ? "" : pkg.versionName), pkg.lastUpdateTime, 3, item.flags, AppInfoUtil.getCategory(item));

						IconRestorer.backupIcon(context, pkgName, item);
					} catch (@NonNull final Exception e) {
						CommonUtils.logError(context, "PkgInitAsyncTask", e);
					}

					++itemCount;
					// Flush point: a full array of 100 is inserted and the index reset, and the
					// old values stay in the slots until overwritten.
					if (100 == batchIdx) {
						BatchedContentOps.bulkInsert(context, PackageContract.CONTENT_URI, batchValues);
						batchIdx = 0;
					}
				}

				publishProgress(new String[]{context.getString(R.string.instpkg_recs, totalCount, totalCount)});

				// odd data
				while (batchIdx < 100) {
					// Clearing the unused tail keeps values from an earlier flushed batch out of
					// the final insert; with 230 apps two batches of 100 are flushed, and slots 30
					// to 99 are nulled before the last 30 go in.
					batchValues[batchIdx++] = null;
				}

				// insert left data
				BatchedContentOps.bulkInsert(context, PackageContract.CONTENT_URI, batchValues);
			}

			return itemCount;
		}

		@Override
		public void onPostExecute(final Object result) {
			CommonUtils.postNotification(PkgInitSrvc.this, "init pkgs(" + result + ") - end");

			// Runs even when listing failed and nothing was written.
			PrefWnd.setInitPkgDbTime(PkgInitSrvc.this, 0L);

			final Intent i = new Intent(ACTION_PROGRESS);
			i.putExtra("s", 3);
			broadcastManager.sendBroadcast(i);

			stopSelf();
		}

		@Override
		public void onPreExecute() {
			CommonUtils.postNotification(PkgInitSrvc.this, "init pkg - begin");

			PrefWnd.markPkgTableInit(PkgInitSrvc.this);
			broadcastManager = LocalBroadcastManager.getInstance(PkgInitSrvc.this);

			final Intent i = new Intent(ACTION_PROGRESS);
			i.putExtra("s", 1);
			broadcastManager.sendBroadcast(i);
		}
	}
}
