/*
 * Backs up and restores the app's settings stores through the platform backup service, posting a
 * notification after each backup or restore step. onCreate registers one
 * SharedPreferencesBackupHelper under the key "prefs" for the default preferences file and three
 * named stores. Key-value backup and restore run inside the shared LOCK.
 */
package com.lorsaza.gphone.uninstaller;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.FullBackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import unnamed.ExcludedApps;
import unnamed.CommonUtils;

public final class MyBackupAgent extends BackupAgentHelper {
	public static final Object[] LOCK = new Object[0];

	/**
	 * Asks the backup service to schedule a backup; any exception from the service is swallowed so
	 * callers are not affected.
	 */
	public static void notifyDataChanged(final Context context) {
		try {
			new BackupManager(context).dataChanged();
		} catch (final Exception ignore) {
		}
	}

	@Override
	public void onCreate() {
		// The package name plus "_preferences" is the file name Android uses for the default
		// shared preferences.
		final String prefsName = getPackageName() + "_preferences";
		// The excluded-apps store is opened first, so that its file is there to back up.
		ExcludedApps.getPrefs(this);
		final String[] prefsNames = new String[]{
				prefsName,
				"usage_dont_track", "noty_dont_track",
				"mua_ignored"};
		addHelper("prefs", new SharedPreferencesBackupHelper(this, prefsNames));
	}

	@Override
	public void onBackup(final ParcelFileDescriptor oldState,
						 final BackupDataOutput data, final ParcelFileDescriptor newState)
			throws IOException {
		// Holding LOCK keeps onBackup and onRestore from running at the same time as each other or
		// as other code that synchronizes on it.
		synchronized (LOCK) {
			super.onBackup(oldState, data, newState);
		}
		CommonUtils.postNotification(this, "settings backed up");
	}

	@Override
	public void onFullBackup(final FullBackupDataOutput data) throws IOException {
		super.onFullBackup(data);
		CommonUtils.postNotification(this, "full backup called");
	}

	@Override
	public void onRestore(final BackupDataInput data, final int appVersionCode,
						  final ParcelFileDescriptor newState) throws IOException {
		synchronized (LOCK) {
			super.onRestore(data, appVersionCode, newState);
		}
		CommonUtils.postNotification(this, "settings restored from "
				+ appVersionCode);
	}

	@Override
	public void onRestoreFile(final ParcelFileDescriptor data, final long size,
							  final File destination, final int type, final long mode,
							  final long mtime) throws IOException {
		// The base class restores the file first; the notification then reports its canonical path
		// and byte count.
		super.onRestoreFile(data, size, destination, type, mode, mtime);
		CommonUtils
				.postNotification(this,
						destination.getCanonicalPath() + " restored, " + size
								+ " bytes");
	}

	@Override
	public void onRestoreFinished() {
		CommonUtils.postNotification(this, "all data restored");
	}
}
