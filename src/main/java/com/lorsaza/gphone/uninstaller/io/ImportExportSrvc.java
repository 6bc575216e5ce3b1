/*
 * Runs backup, CSV export and restore work as a foreground service. startBackup and startRestore
 * first check that no job is running and that storage access is granted, then start the service
 * with extras. onStartCommand reads those extras and hands the work, together with its startId, to
 * BackupExporter, CsvExporter or Restorer.RestoreTask, and stops any request that matches none of
 * them. The BackupFiles working-file check serves as the shared busy flag for both start methods
 * and isBusy.
 */
package com.lorsaza.gphone.uninstaller.io;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RuntimePermissionsWnd;

import unnamed.AutoEmailHelper;
import unnamed.BackupExporter;
import unnamed.BackupFiles;
import unnamed.CommonUtils;
import unnamed.CsvExporter;
import unnamed.DocFile;
import unnamed.ForegroundService;
import unnamed.Restorer;
import unnamed.StringUtils2;

public final class ImportExportSrvc extends ForegroundService {
	/**
	 * Every extra key is built from this class name plus a short suffix, which keeps the keys
	 * apart from those of other classes.
	 */
	public static final String keyPrefix = ImportExportSrvc.class.getName();
	public static final String extraExport = StringUtils2.append(new StringBuilder(), keyPrefix, ".e");
	public static final String extraFileName = StringUtils2.append(new StringBuilder(), keyPrefix, ".fn");
	public static final String extraFileType = StringUtils2.append(new StringBuilder(), keyPrefix, ".ft");
	public static final String extraHeaderType = StringUtils2.append(new StringBuilder(), keyPrefix, ".ht");
	public static final String extraBeginTime = StringUtils2.append(new StringBuilder(), keyPrefix, ".bt");
	public static final String extraEndTime = StringUtils2.append(new StringBuilder(), keyPrefix, ".et");
	public static final String extraDeleteFlag = StringUtils2.append(new StringBuilder(), keyPrefix, ".ded");

	public ImportExportSrvc() {
		redeliver = false;
	}

	/**
	 * Start export service
	 */
	public static void startBackup(Context context) {
		// A recent working file means another job is in progress, so the request is dropped with a
		// notification instead of starting a second job.
		if (BackupFiles.isWorkingFileRecent(context)) {
			CommonUtils.postNotification(context, "backup/restore/exporting, ignored!");
			return;
		}

		final boolean hasPermissions;
		// On Android Q and later, access depends on the chosen folder being present and writable;
		// earlier versions rely on runtime storage permissions.
		if (PrefWnd.isAndroidQOrLater()) {
			final DocFile folder = PrefWnd.onActivityResultForBackupRestoreFolder2(context);
			hasPermissions = folder != null && (folder.isDirectory() || folder.exists()) && folder.canWrite();
		} else {
			hasPermissions = RuntimePermissionsWnd.hasStoragePermissions(context);
		}
		if (!hasPermissions) {
			CommonUtils.postNotification(context, "export permissions not granted, ignored!");
			return;
		}

		final Intent intent = new Intent(context, ImportExportSrvc.class);
		intent.putExtra(extraFileType, 0);
		intent.putExtra(extraExport, true);

		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * @return true while a backup, restore or export is working
	 */
	public static synchronized boolean isBusy(Context context) {
		return BackupFiles.isWorkingFileRecent(context);
	}

	@Override
	public void onCreate() {
		// On API 26 and later, the notification and its id 104 are set before super.onCreate; if
		// building the notification throws, super.onCreate runs without them.
		if (Build.VERSION.SDK_INT >= 26) {
			final Notification notification;
			try {
				notification = AutoEmailHelper.buildImportExportNotification(this);
			} catch (Throwable ex) {
				super.onCreate();
				return;
			}

			notificationId = 104;
			this.notification = notification;
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final int ret = super.onStartCommand(intent, flags, startId);

		// Stays true unless a job is handed off. Started work keeps the service alive and receives
		// startId, while an unknown type, a null intent or an empty file name stops this start at
		// once.
		boolean needStopSelf = true;
		if (intent != null) {
			if (intent.getBooleanExtra(extraExport, false)) {
				int type = intent.getIntExtra(extraFileType, 0);
				if (type == 0) {
					BackupExporter.startBackupTask(this, startId);
					needStopSelf = false;
				} else if (type == 1) {
					// When missing, the header type defaults to 1 and both times default to 0.
					int header = intent.getIntExtra(extraHeaderType, 1);
					long begin = intent.getLongExtra(extraBeginTime, 0);
					long end = intent.getLongExtra(extraEndTime, 0);
					CsvExporter.startExport(this, startId, header, begin, end);
					needStopSelf = false;
				}
			} else {
				String uri = intent.getStringExtra(extraFileName);
				if (!TextUtils.isEmpty(uri)) {
					boolean delete = intent.getBooleanExtra(extraDeleteFlag, false);
					new Restorer.RestoreTask(this, startId, uri, delete)
							.execute();
					needStopSelf = false;
				}
			}
		}
		if (needStopSelf) {
			stopSelfResult(startId);
		}
		return ret;
	}

	/**
	 * Queues a type 1 request, which onStartCommand passes to CsvExporter with the header type and
	 * time range; the folder checked here is the export folder.
	 */
	public static void startRestore(Context context, int headType, long since, long until) {
		if (BackupFiles.isWorkingFileRecent(context)) {
			CommonUtils.postNotification(context, "backup/restore/exporting, ignored!");
			return;
		}

		final boolean hasPermissions;
		if (PrefWnd.isAndroidQOrLater()) {
			final DocFile folder = PrefWnd.onActivityResultForExportFolder2(context);
			hasPermissions = folder != null && (folder.isDirectory() || folder.exists()) && folder.canWrite();
		} else {
			hasPermissions = RuntimePermissionsWnd.hasStoragePermissions(context);
		}
		if (!hasPermissions) {
			CommonUtils.postNotification(context, "export permissions not granted, ignored!");
			return;
		}

		final Intent intent = new Intent(context, ImportExportSrvc.class);
		intent.putExtra(extraFileType, 1);
		intent.putExtra(extraExport, true);
		intent.putExtra(extraHeaderType, headType);
		intent.putExtra(extraBeginTime, since);
		intent.putExtra(extraEndTime, until);

		ContextCompat.startForegroundService(context, intent);
	}
}
