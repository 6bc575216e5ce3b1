/*
 * Builds one zip archive holding the app's exported data, battery history and icon files, and runs
 * that export off the main thread for a foreground service. BackupTask calls performBackup with no
 * path. performBackup claims a working-flag file, creates the backup entry, then writes one
 * tab-separated .csv entry per data set in a fixed order, then the icon files under icon/, then
 * version.csv last, sending a QueuedCommand.sendRange step before each. Each section writer wraps
 * the shared zip stream in its own CsvWriter, logs its own errors to BackupFiles.mLog and flushes
 * instead of closing, so the zip stays open for the next entry. When it finishes, the flag is
 * released, the result is posted as a notification and, from the task, sent on AppEventBus.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackupExporter extends BackupFiles {
	/**
	 * Background job that runs one backup for a service start and then stops that start; results
	 * reach the UI only through onPostExecute.
	 */
	public static final class BackupTask extends BackgroundTask {
		/**
		 * Held weakly so the pending task does not keep the service alive; the service may already
		 * be gone when onPostExecute runs, which is why it is checked for null.
		 */
		public WeakReference<ForegroundService> serviceRef;
		public int startId;
		public Context appContext;

		private BackupTask(ForegroundService service, int startId) {
			super(-4);
			this.serviceRef = new WeakReference<>(service);
			this.startId = startId;
			// The application context is kept instead of the service, so the background work never
			// needs the service object itself.
			this.appContext = service.getApplicationContext();
		}

		@Override
		public Object doInBackground(Object[] params) {
			// A null filepath is handed to createBackupEntry, which chooses where the archive
			// goes.
			return performBackup(appContext, null);
		}

		@Override
		public void onPostExecute(Object result) {
			// Only a failed backup turns the accumulated log into a notification; a successful run
			// posts nothing extra here.
			if (false == (Boolean) result) {
				String msg = BackupFiles.getLog();
				if (null != msg) {
					CommonUtils.postNotification(appContext, msg);
				}
			}

			// stopSelfResult(startId) stops the service only if this startId is still its most
			// recent start, so a newer start request keeps it running.
			ForegroundService service = this.serviceRef.get();
			if (null != service) {
				service.stopSelfResult(startId);
			}
			// References are dropped after use so the finished task holds neither the service nor
			// the context.
			this.serviceRef.clear();
			this.serviceRef = null;
			this.appContext = null;
			// Listeners are told the outcome after the service stop has been requested.
			AppEventBus.post(new BackupResult(DumpWriter.isTrue((Boolean) result)));
		}
	}

	/**
	 * Creates and starts a BackupTask for the given service start; the archive is written by
	 * performBackup on the background side.
	 */
	public static void startBackupTask(ForegroundService service, int startId) {
		BackgroundTask asyncTask = new BackupTask(service, startId);
		asyncTask.execute(new Void[0]);
	}

	/**
	 * Synchronized on the class, like performBackup, so removing the flag cannot interleave with a
	 * backup in progress.
	 */
	public static synchronized void releaseWorkingFlag(Context context) {
		BackupFiles.deleteWorkingFile(context);
	}

	/**
	 * Synchronized on the class, so two callers never write archives or touch the working flag at
	 * the same time. After the flag file is created, every return path deletes it again. Returns
	 * true only when every zip step ran without an exception escaping to the outer try.
	 */
	public static synchronized boolean performBackup(Context context, String filepath) {
		// The log is static shared state, so it is cleared first and afterwards describes this run
		// alone.
		BackupFiles.clearLog();
		if (false == BackupFiles.createWorkingFile(context)) {
			BackupFiles.mLog.append("failed to set working flag file for backup!\n");
			CommonUtils.postNotification(context, "failed to set working flag file for backup");
			// The flag is released even on this path, so a partly created flag does not block
			// later backups.
			releaseWorkingFlag(context);
			QueuedCommand.sendStart(null);
			return false;
		}

		// The current time is passed as the backup's timestamp; a null result ends the backup
		// before any zip is opened.
		DocFile file = BackupFiles.createBackupEntry(context, filepath, System.currentTimeMillis());
		if (null == file) {
			BackupFiles.mLog.append("failed to create backup file!\n");
			CommonUtils.postNotification(context, "backup app data fail");
			releaseWorkingFlag(context);
			QueuedCommand.sendStart(null);
			return false;
		}
		// Announces the new file before any data is written; the same call repeats after a
		// successful run.
		QueuedCommand.sendRefresh(file);

		CommonUtils.postNotification(context, "backup to " + file.getFilePath());
		ZipOutputStream zos = null;
		boolean succ = false;
		try {
			// All entries share this one stream. Closing it in the finally block is what completes
			// the archive.
			zos = new ZipOutputStream(new BufferedOutputStream(file.openOutputStream2(context)));

			{
				// Eleven progress steps in total: nine data sections, the icon step and
				// version.csv. backupIcons is given section - 1, which is step 10.
				final int section = 11;
				QueuedCommand.sendRange(section, 1, 1, 1);
				// The section writers catch their own errors and their results are not checked
				// here, so a failure inside a section is recorded only in mLog. Only exceptions
				// from putNextEntry or closeEntry reach the catch below.
				zos.putNextEntry(new ZipEntry("pkgs.csv"));
				backupPkgs(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 2, 1, 1);
				zos.putNextEntry(new ZipEntry("categories.csv"));
				backupCategories(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 3, 1, 1);
				zos.putNextEntry(new ZipEntry("installs.csv"));
				backupInstalls(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 4, 1, 1);
				zos.putNextEntry(new ZipEntry("usage.csv"));
				backupUsage(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 5, 1, 1);
				zos.putNextEntry(new ZipEntry("checky.csv"));
				backupChecky(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 6, 1, 1);
				zos.putNextEntry(new ZipEntry("act.csv"));
				backupActivity(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 7, 1, 1);
				zos.putNextEntry(new ZipEntry("high_usage.csv"));
				backupHighUsage(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 8, 1, 1);
				zos.putNextEntry(new ZipEntry("high_cat_usage.csv"));
				backupHighCatUsage(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 9, 1, 1);
				zos.putNextEntry(new ZipEntry("battery.csv"));
				backupBattery(context, zos);
				zos.closeEntry();

				QueuedCommand.sendRange(section, 10, 1, 1);
				// Only files in the app's private files directory that IconFilter accepts are
				// archived.
				File[] files = context.getFilesDir().listFiles(new IconFilter());
				// An empty listing is mapped to null, so with no icons the archive gets no icon/
				// entries and step 10 is reported only once.
				if (files.length == 0) {
					files = null;
				}
				if (null != files) {
					// backupIcons puts its own entries, one per file, so no entry is opened around
					// this call.
					backupIcons(context, zos, files, section - 1);
				}

				QueuedCommand.sendRange(section, 11, 1, 1);
				// Written last, so an archive that contains version.csv was written through every
				// earlier step.
				zos.putNextEntry(new ZipEntry("version.csv"));
				backupVersion(context, zos);
				zos.closeEntry();
			}


			// Reached only if no exception escaped any section or entry call.
			succ = true;
		} catch (Throwable e) {
			BackupFiles.mLog.append("Backup app data error=").append(e.toString()).append("\n");
			// drop the partially written backup file
			file.delete();
		} finally {
			// The zip is closed before the flag is released, so the flag stays up until the
			// archive is complete.
			if (null != zos) {
				DumpWriter.closeQuietly(zos);
			}
			// Runs on success and failure alike, which keeps the flag from outliving this call.
			releaseWorkingFlag(context);
		}

		CommonUtils.postNotification(context, "backup app data " + (succ ? "success" : "fail"));
		// A good backup is reported done with its file (type 1); a failed one as failed (type 3),
		// its file already deleted.
		if (succ) {
			QueuedCommand.sendRefresh(file);
		} else {
			QueuedCommand.sendStart(file);
		}

		if (succ) {
			// Only a successful backup updates this weekly timestamp, with the time of completion.
			PrefWnd.setAutoEmailLastCreatedWeekly(context, System.currentTimeMillis());
		}

		return succ;
	}

	/**
	 * Writes two one-column rows: a line with the app name and the current date and time formatted
	 * for the device, then "version=11". Returns false if writing or flushing threw.
	 */
	public static boolean backupVersion(Context context, OutputStream os) {
		String hackStr = String.format("Created by %s on %s", AppContext2.getInstance().getAppName(),
				DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));

		CsvWriter csv = null;
		boolean succ = true;

		try {
			// Tab is the delimiter even though the entry is named .csv. The OutputStreamWriter
			// uses the platform default charset.
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { hackStr };
			csv.writeRow(data);

			// Locale.US keeps the digits ASCII; "%s%d" with "version=" and 11 yields "version=11".
			data[0] = String.format(Locale.US, "%s%d", "version=", 11);
			csv.writeRow(data);
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup file version error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					// Flushed, not closed: closing the writer would close the underlying
					// ZipOutputStream and end the archive. The flush pushes buffered characters
					// into the current entry before performBackup calls closeEntry.
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup file version error=").append(e.toString()).append("\n");
				}
			}
		}

		return succ;
	}

	/**
	 * Exports the category rows as cid, name and sys after a header row. Cursor column 0 is not
	 * written.
	 */
	public static boolean backupCategories(Context context, OutputStream os) {
		Cursor cur = null;
		CsvWriter csv = null;
		boolean succ = true;

		try {
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { "cid", "name", "sys" };
			csv.writeRow(data);

			// The do-while reads before any move, so this relies on a non-null cursor already
			// sitting on its first row.
			cur = UsageDao.queryCategories(context);
			if (null != cur) {
				do {
					int cid = cur.getInt(1);
					String name = cur.getString(2);
					// Any nonzero value counts as system; for example 2 is written as "1" and 0 as
					// "0".
					boolean sys = cur.getInt(3) != 0;

					data[0] = Integer.toString(cid);
					data[1] = name;
					data[2] = sys ? "1" : "0";
					csv.writeRow(data);
				} while (cur.moveToNext());
				cur.close();
			}
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup categories error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup categories error=").append(e.toString()).append("\n");
				}
			}
		}

		return succ;
	}

	/**
	 * Exports install records as pid, version, type and update_time.
	 */
	public static boolean backupInstalls(Context context, OutputStream os) {
		Cursor cur = null;
		CsvWriter csv = null;
		boolean succ = true;

		try {
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { "pid", "version", "type", "update_time" };
			csv.writeRow(data);

			try {
				ContentResolver cr = context.getContentResolver();
				// A query that throws is logged and treated like an empty table, so the section
				// still succeeds with just the header.
				cur = cr.query(InstallTable.CONTENT_URI, InstallTable.PROJECTION, null, null, null);
				if (null != cur) {
					// An empty cursor is closed and dropped here, which lets the loop below use
					// do-while without reading a missing row.
					if (!cur.moveToFirst()) {
						cur.close();
						cur = null;
					}
				}
			} catch (Exception e) {
				CommonUtils.logError(context, "", e);
				cur = null;
			}

			if (null != cur) {
				long pid = 0L;
				String version = null;
				int type = 0;
				long time = 0L;
				do {
					try {
						cur.getLong(0);
						pid = cur.getLong(1);
						version = cur.getString(2);
						type = cur.getInt(3);
						time = cur.getLong(4);
						cur.getString(5);
						cur.getString(6);
					} catch (CursorIndexOutOfBoundsException e) {
						CommonUtils.logError(AppContext2.getInstance(), "GetRecord: cur pos=" + cur.getPosition() + ", cnt=" + cur.getCount(), e);
					}

					data[0] = Long.toString(pid);
					data[1] = version;
					data[2] = Integer.toString(type);
					data[3] = Long.toString(time);
					csv.writeRow(data);
				} while (cur.moveToNext());

				cur.close();
			}
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup installs error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup installs error=").append(e.toString()).append("\n");
				}
			}
		}

		return succ;
	}

	/**
	 * Exports activity rows in ascending time order as five columns.
	 */
	public static boolean backupActivity(Context context, OutputStream os) {
		Cursor cur = null;
		CsvWriter csv = null;
		boolean succ = true;

		try {
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { "time", "type", "pid", "duration", "type_flag" };
			csv.writeRow(data);

			try {
				ContentResolver cr = context.getContentResolver();
				cur = cr.query(ActContract.ACT_URI, ActContract.PROJECTION_WITH_PKG, null, null, "a.time ASC");
				if (null != cur) {
					if (!cur.moveToFirst()) {
						cur.close();
						cur = null;
					}
				}
			} catch (Exception e) {
				CommonUtils.logError(context, "", e);
				cur = null;
			}

			if (null != cur) {
				// One FileInfo is reused; readRecord refills it for each row, so its fields always
				// hold the current row.
				final FileInfo fi = new FileInfo();
				do {
					CommonUtils.readRecord(cur, fi);
					data[0] = Long.toString(fi.capacity);
					data[1] = Integer.toString(fi.fileKind);
					data[2] = Long.toString(fi.size);
					data[3] = Long.toString(fi.lastModified);
					data[4] = Long.toString(fi.accessMode);
					csv.writeRow(data);
				} while (cur.moveToNext());

				cur.close();
			}
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup activity error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup activity error=").append(e.toString()).append("\n");
				}
			}
		}

		return succ;
	}

	/**
	 * Exports detailed usage rows as pid, time, usage_time, access_count and noty_count.
	 */
	public static boolean backupUsage(Context context, OutputStream os) {
		Cursor cur = null;
		CsvWriter csv = null;
		boolean succ = true;

		try {
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { "pid", "time", "usage_time", "access_count", "noty_count" };
			csv.writeRow(data);

			try {
				ContentResolver cr = context.getContentResolver();
				cur = cr.query(UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_DETAIL, null, null, null);
				if (null != cur) {
					if (!cur.moveToFirst()) {
						cur.close();
						cur = null;
					}
				}
			} catch (Exception e) {
				CommonUtils.logError(context, "", e);
				cur = null;
			}

			if (null != cur) {
				// One UsageRecord2 is refilled by UsageDao.readRecord on every row, so no object
				// is allocated per row.
				final UsageRecord2 ur = new UsageRecord2();
				do {
					UsageDao.readRecord(cur, ur);
					data[0] = Long.toString(ur.usedTime);
					data[1] = Long.toString(ur.startTime);
					data[2] = Long.toString(ur.rowId);
					data[3] = Integer.toString(ur.count);
					data[4] = Integer.toString(ur.type);
					csv.writeRow(data);
				} while (cur.moveToNext());

				cur.close();
			}
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup usage error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup usage error=").append(e.toString()).append("\n");
				}
			}
		}

		return succ;
	}

	/**
	 * Exports rows from UsageDao.queryHighUsage as pid, hu_time and lc_time.
	 */
	public static boolean backupHighUsage(Context context, OutputStream os) {
		CsvWriter csv = null;
		boolean succ = true;

		try {
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { "pid", "hu_time", "lc_time" };
			csv.writeRow(data);

			// As with the category cursor, a non-null result is read before any move, so it must
			// already be on its first row.
			Cursor cur = UsageDao.queryHighUsage(context, null);
			if (null != cur) {
				do {
					long hut = cur.getLong(1);
					long lct = cur.getLong(2);
					String pname = cur.getString(3);
					long pid = cur.getLong(4);

					// Cursor column 4 is written first so the output follows the header order, not
					// the cursor order.
					data[0] = Long.toString(pid);
					data[1] = Long.toString(hut);
					data[2] = Long.toString(lct);
					csv.writeRow(data);
				} while (cur.moveToNext());
				cur.close();
			}
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup high_usage error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup high_usage error=").append(e.toString()).append("\n");
				}
			}
		}

		return succ;
	}

	public static boolean backupHighCatUsage(Context context, OutputStream os) {
		CsvWriter csv = null;
		boolean succ = true;

		try {
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { "cid", "hu_time", "lc_time" };
			csv.writeRow(data);

			// Same three-column layout as high_usage.csv, keyed by category id from cursor column
			// 4.
			Cursor cur = UsageDao.queryUsageRecords(context, Integer.MIN_VALUE);
			if (null != cur) {
				do {
					long hut = cur.getLong(1);
					long lct = cur.getLong(2);
					String pname = cur.getString(3);
					int cid = cur.getInt(4);

					data[0] = Integer.toString(cid);
					data[1] = Long.toString(hut);
					data[2] = Long.toString(lct);
					csv.writeRow(data);
				} while (cur.moveToNext());
				cur.close();
			}
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup high_cat_usage error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup high_cat_usage error=").append(e.toString()).append("\n");
				}
			}
		}

		return succ;
	}

	/**
	 * Exports packages as 11 columns in header order. Rows that fail to read or have no package
	 * name are left out instead of failing the section.
	 */
	public static boolean backupPkgs(Context context, OutputStream os) {
		Cursor cur;
		CsvWriter csv = null;
		boolean succ = true;

		try {
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { "pid", "pkg_name", "app_name", "version", "update_time", "type", "ai_flag", "note", "access_time", "category", "user_category" };
			csv.writeRow(data);

			cur = UsageDao.queryCategoryPackages(context);

			if (null != cur) {
				long pid = 0;
				String packageName = null;
				String appName = null;
				String version = null;
				String note = null;
				long updateTime = 0;
				int type = 0;
				int aiFlag = 0;
				long accessTime = 0;
				int category = 0;
				int userCategory = 0;

				do {
					boolean readSucc = false;
					try {
						pid = cur.getLong(0);
						packageName = cur.getString(1);
						appName = cur.getString(2);
						version = cur.getString(3);
						updateTime = cur.getLong(4);
						type = cur.getInt(5);
						aiFlag = cur.getInt(6);
						accessTime = cur.getLong(7);
						category = cur.getInt(8);
						userCategory = cur.getInt(9);
						note = cur.getString(10);
						readSucc = true;
					} catch (Exception e) {
					}

					// In a do-while, continue jumps to the cur.moveToNext() test, so the bad row
					// is skipped and the loop goes on with the next one.
					if (!readSucc || TextUtils.isEmpty(packageName)) {
						continue;
					}

					data[0] = Long.toString(pid);
					data[1] = packageName;
					data[2] = appName;
					data[3] = version;
					data[4] = Long.toString(updateTime);
					data[5] = Integer.toString(type);
					data[6] = Integer.toString(aiFlag);
					// URL-encoding keeps tabs and line breaks in a note from breaking the
					// tab-separated row; for example "a b<tab>c" becomes "a+b%09c".
					data[7] = URLEncoder.encode(note, "UTF-8");
					data[8] = Long.toString(accessTime);
					data[9] = Integer.toString(category);
					data[10] = Integer.toString(userCategory);
					csv.writeRow(data);
				} while (cur.moveToNext());

				cur.close();
			}
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup pkgs error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup pkgs error=").append(e.toString()).append("\n");
				}
			}

		}

		return succ;
	}

	/**
	 * Exports rows in ascending time order as time, ccount and ctime, read from cursor columns 1
	 * to 3.
	 */
	public static boolean backupChecky(Context context, OutputStream os) {
		Cursor cur = null;
		CsvWriter csv = null;
		boolean succ = true;

		try {
			csv = new CsvWriter(new OutputStreamWriter(os), '\t');
			String[] data = { "time", "ccount", "ctime" };
			csv.writeRow(data);

			try {
				ContentResolver cr = context.getContentResolver();
				// Query failures and empty results both leave cur null, so only the header row is
				// written.
				cur = cr.query(CheckyContract.CONTENT_URI, CheckyContract.PROJECTION, null, null, "time ASC");
				if (null != cur) {
					if (!cur.moveToFirst()) {
						cur.close();
						cur = null;
					}
				}
			} catch (Exception e) {
				CommonUtils.logError(context, "", e);
				cur = null;
			}

			if (null != cur) {
				do {
					long time = cur.getLong(1);
					int ccount = cur.getInt(2);
					long ctime = cur.getLong(3);

					data[0] = Long.toString(time);
					data[1] = Integer.toString(ccount);
					data[2] = Long.toString(ctime);
					csv.writeRow(data);
				} while (cur.moveToNext());

				cur.close();
			}
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup checky error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup checky error=").append(e.toString()).append("\n");
				}
			}
		}

		return succ;
	}

	/**
	 * Streams every power history record through a visitor as a time, flag and level row.
	 */
	public static boolean backupBattery(Context context, OutputStream os) {
		CsvWriter csv = null;
		boolean succ = true;

		try {
			// Kept in a final local because the anonymous visitor captures it; csv holds the same
			// writer so the finally block can flush it.
			final CsvWriter writer = new CsvWriter(new OutputStreamWriter(os), '\t');
			csv = writer;
			final String[] data = { "time", "flag", "level" };
			writer.writeRow(data);

			// The visitor reuses the captured data array for every record. An exception from
			// readData or the visitor ends the section with false.
			PowerHistory.readData(context, new PowerHistory.RecordVisitor() {
				@Override
				public void visit(PowerHistory.Record record) {
					data[0] = Long.toString(record.time);
					data[1] = Integer.toString(record.flag);
					data[2] = Byte.toString(record.level);
					writer.writeRow(data);
				}

			});
		} catch (Throwable e) {
			succ = false;
			BackupFiles.mLog.append("Backup battery error=").append(e.toString()).append("\n");
		} finally {
			if (null != csv) {
				try {
					csv.writer.flush();
				} catch (IOException e) {
					succ = false;
					BackupFiles.mLog.append("Backup battery error=").append(e.toString()).append("\n");
				}
			}

		}

		return succ;
	}

	/**
	 * Adds each file as its own entry and reports progress per file. A failing file is logged and
	 * skipped, and the loop moves on, so the method returns true in every case.
	 */
	public static boolean backupIcons(Context context, ZipOutputStream zos, File[] files, int section) {
		ZipEntry ze;
		final int totalFiles = files.length;
		int curFile = 0;
		StringBuilder entryName = new StringBuilder(128);

		for (File file : files) {
			// The 11 matches the section constant in performBackup. With 3 files this sends (11,
			// 10, 3, 1), then (11, 10, 3, 2), then (11, 10, 3, 3).
			QueuedCommand.sendRange(11, section, totalFiles, ++curFile);
			final String fileName = file.getName();
			entryName.setLength(0);
			// The builder is reset and reused; a file named a.png becomes the entry icon/a.png.
			entryName.append("icon").append("/").append(fileName);
			ze = null;
			try {
				ze = new ZipEntry(entryName.toString());
				zos.putNextEntry(ze);

				copyFileTo(context, zos, file);
			} catch (Throwable e) {
				mLog.append("Backup ").append(fileName).append(" error=").append(e.toString()).append("\n");
			} finally {
				// The entry is closed only if the ZipEntry was created. If the constructor itself
				// threw, no entry was opened, and calling closeEntry would make no sense.
				if (null != ze) {
					try {
						zos.closeEntry();
						zos.flush();
					} catch (IOException e) {
						mLog.append("Backup ").append(fileName).append(" error=").append(e.toString()).append("\n");
					}
				}
			}
		}

		return true;
	}

	/**
	 * Copies the file into the current zip entry. The caller owns os and closes it; only the input
	 * file is closed here. Returns false if reading, writing or closing threw.
	 */
	public static boolean copyFileTo(Context context, OutputStream os, File file) {
		final String fileName = file.getName();
		FileInputStream fis = null;
		byte[] buffer = new byte[2048];
		boolean ok = false;
		try {
			fis = new FileInputStream(file);
			int read = 0;
			// Copies in 2048-byte chunks until read returns -1 at end of file.
			while ((read = fis.read(buffer)) > 0) {
				os.write(buffer, 0, read);
			}
			ok = true;
		} catch (Throwable e) {
			mLog.append("Read ").append(fileName).append(" error=").append(e.toString()).append("\n");
		} finally {
			if (null != fis) {
				try {
					// A failure while closing the input also turns the result to false, even after
					// a complete copy.
					fis.close();
				} catch (IOException e) {
					ok = false;
					mLog.append("Read ").append(fileName).append(" error=").append(e.toString()).append("\n");
				}
			}
		}

		return ok;
	}
}
