/*
 * Exposes the app's SQLite tables (packages, installs, usage, per-package and per-category high
 * usage, checky, activity, categories) through one content provider authority, plus power-history
 * cursors and a backup-file import. Each entry point resolves the URI through the shared static
 * matcher, gets a database from the helper built in onCreate, and switches on the match code;
 * unmatched codes post a notification and throw IllegalArgumentException. Rows tied to a package
 * store that package's pkg-table _id as pid, so inserts first resolve or create the package row
 * via _GetPkgID, _GetOrAddPkgID or updatePkg. Changes are announced through notifyChange2, which
 * the static suppressNotify flag silences while applyBatch runs so the batch can announce every
 * table once at the end.
 */
package com.lorsaza.gphone.uninstaller.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppDatabaseHelper;
import unnamed.ActContract;
import unnamed.PowerHistory;
import unnamed.CheckyContract;
import unnamed.AppInfoUtil;
import unnamed.InstallTable;
import unnamed.HighCategoryUsageTable;
import unnamed.UsageColumns;
import unnamed.BackupRestorer;
import unnamed.CommonUtils;
import unnamed.DumpWriter;
import unnamed.PackageContract;
import unnamed.UsageDao;
import unnamed.BackupFiles;
import unnamed.UsageColumns2;
import unnamed.ImportLog;
import unnamed.StringUtils2;

public final class DataProvider extends ContentProvider {

	/**
	 * Set once in onCreate; every method reaches the database only through getDatabase, which asks
	 * this helper.
	 */
	public SQLiteOpenHelper dbHelper;
	/**
	 * Built once in the static block below and shared by all instances; its match result selects
	 * the case in every switch of this class.
	 */
	public static final UriMatcher uriMatcher;

	/**
	 * Match codes grouped by table in tens; they are private and used only as switch labels here,
	 * so only their distinctness matters.
	 */
	private static final int INCOMING_PKG_COLLECTION = 1;
	private static final int INCOMING_PKG_SINGLE = 2;
	private static final int INCOMING_PKG_DELETE_BULK = 3;

	private static final int INCOMING_INSTALL_COLLECTION = 10;
	private static final int INCOMING_INSTALL_COLLECTION_PKG = 11;
	private static final int INCOMING_INSTALL_TIME_COLLECTION = 12;
	private static final int INCOMING_INSTALL_PKG_DAILY_COLLECTION = 13;

	private static final int INCOMING_USAGE_COLLECTION = 20;
	private static final int INCOMING_USAGE_TIME_COLLECTION = 21;
	private static final int INCOMING_USAGE_DETAIL_COLLECTION = 22;

	private static final int INCOMING_HIGH_USAGE_COLLECTION = 30;
	private static final int INCOMING_HIGH_USAGE_COLLECTION_PKG = 31;
	private static final int INCOMING_HIGH_USAGE_CATEGORY_COLLECTION = 40;
	private static final int INCOMING_HIGH_USAGE_CATEGORY_COLLECTION_CATEGORY = 41;

	private static final int INCOMING_CHECKY_COLLECTION = 60;
	private static final int INCOMING_CHECKY_TIME_COLLECTION = 61;

	private static final int INCOMING_ACT_COLLECTION = 70;
	private static final int INCOMING_ACT_TIME_COLLECTION = 71;

	private static final int INCOMING_CATEGORY_COLLECTION = 80;
	private static final int INCOMING_CATEGORY_SINGLE = 81;
	private static final int INCOMING_IMPORT_FROM_FILES_COLLECTION = 50;

	private static final int INCOMING_POWER_HISTORY_COLLECTION = 90;
	private static final int INCOMING_POWER_HISTORY_COUNT_COLLECTION = 91;
	private static final int INCOMING_POWER_HISTORY_LOG_COLLECTION = 92;
	private static final int INCOMING_POWER_HISTORY_TIME_END_COLID = 93;

	private static final UriMatcher getUriMatcher() {
		final String authority = "com.lorsaza.gphone.uninstaller.pro.data";
		UriMatcher ret = new UriMatcher(UriMatcher.NO_MATCH);
		ret.addURI(authority, "pkg", INCOMING_PKG_COLLECTION);
		ret.addURI(authority, "pkg/#", INCOMING_PKG_SINGLE);
		ret.addURI(authority, "pkg/bulkdel", INCOMING_PKG_DELETE_BULK);

		ret.addURI(authority, "install", INCOMING_INSTALL_COLLECTION);
		ret.addURI(authority, "install/pkg/*", INCOMING_INSTALL_COLLECTION_PKG);
		ret.addURI(authority, "install/time", INCOMING_INSTALL_TIME_COLLECTION);
		ret.addURI(authority, "install/daily", INCOMING_INSTALL_PKG_DAILY_COLLECTION);

		ret.addURI(authority, "usage", INCOMING_USAGE_COLLECTION);
		ret.addURI(authority, "usage/time", INCOMING_USAGE_TIME_COLLECTION);
		ret.addURI(authority, "usage/detail", INCOMING_USAGE_DETAIL_COLLECTION);

		ret.addURI(authority, "husage", INCOMING_HIGH_USAGE_COLLECTION);
		ret.addURI(authority, "husage/pkg/*", INCOMING_HIGH_USAGE_COLLECTION_PKG);
		ret.addURI(authority, "husage_cat", INCOMING_HIGH_USAGE_CATEGORY_COLLECTION);
		ret.addURI(authority, "husage_cat/cat/#", INCOMING_HIGH_USAGE_CATEGORY_COLLECTION_CATEGORY);

		ret.addURI(authority, "checky", INCOMING_CHECKY_COLLECTION);
		ret.addURI(authority, "checky/time", INCOMING_CHECKY_TIME_COLLECTION);

		ret.addURI(authority, "act", INCOMING_ACT_COLLECTION);
		ret.addURI(authority, "act/time", INCOMING_ACT_TIME_COLLECTION);

		ret.addURI(authority, "cat", INCOMING_CATEGORY_COLLECTION);
		ret.addURI(authority, "cat/*", INCOMING_CATEGORY_SINGLE);

		ret.addURI(authority, "import/file/*", INCOMING_IMPORT_FROM_FILES_COLLECTION);
		
		ret.addURI(authority, "pwr_history", INCOMING_POWER_HISTORY_COLLECTION);
		ret.addURI(authority, "pwr_history/num", INCOMING_POWER_HISTORY_COUNT_COLLECTION);
		ret.addURI(authority, "pwr_history/log", INCOMING_POWER_HISTORY_LOG_COLLECTION);
		ret.addURI(authority, "pwr_history/time/#", INCOMING_POWER_HISTORY_TIME_END_COLID);
		return ret;
	}

	static {
		uriMatcher = getUriMatcher();
	}

	/**
	 * Format: hashCode of capitalized dump name
	 *
	 * @param context
	 * @return
	 */
	public static int computeHash(Context context) {
		// The result depends only on the dump name after capitalization, so equal names give equal
		// values; String.hashCode can be zero or negative.
		final String dumpName = DumpWriter.getDumpName(context);
		final String capi = CommonUtils.capitalizeDefault(dumpName);
		int h = capi.hashCode();
		return h;
	}

	/**
	 * Returns null only when opening throws, after logging it. A writable request that yields a
	 * read-only database still returns it with a notification, so every writer checks isReadOnly
	 * itself.
	 */
	public final SQLiteDatabase getDatabase(boolean writable) {
		SQLiteDatabase db = null;
		try {
			if(writable) {
				db = dbHelper.getWritableDatabase();
	            if(db.isReadOnly()) {
	            	CommonUtils.postNotification(getContext(), "failed to get writable db");
	            }
			}
			else {
				db = dbHelper.getReadableDatabase();
			}
		} catch(Exception e) {
			CommonUtils.logError(getContext(), "failed to get db", e);
			return null;
		}
		return db;
	}

	/**
	 * Returns the _id of the first h_usage row whose pid equals pkgID, or -1 when there is none or
	 * the query throws; insert and delete use it to find the single row they update or remove.
	 */
	public final long _GetHighUsageID(SQLiteDatabase db, long pkgID) {
    	final String[] HUSAGE_ID_PROJECTION = UsageColumns2.ID_PROJECTION;
      	long id = -1;
      	try {
			Cursor cursor = db.query("h_usage", HUSAGE_ID_PROJECTION, "pid=?",
					new String[] { Long.toString(pkgID) },
					null, null, null, "1");
	  		if (cursor != null) {
	  			if (cursor.moveToFirst())
	  				id = cursor.getLong(0);
	  			cursor.close();
	  		}
		} catch (Exception e) {
			CommonUtils.logError(getContext(), "_GetHighUsageID()", e);
			return -1;
		}
  		return id;
    }

	/**
	 * Same lookup for h_usage_cat keyed by cid; catDbID must already be the converted value from
	 * parseCategoryId.
	 */
	public final long _GetHighCategoryUsageRowId(SQLiteDatabase db, int catDbID) {
      	long id = -1;
		try {
			Cursor cursor = db.query("h_usage_cat",
					HighCategoryUsageTable.ID_PROJECTION, "cid=?",
					new String[] { Integer.toString(catDbID) },
					null, null, null, "1");
	  		if (cursor != null) {
	  			if (cursor.moveToFirst())
	  				id = cursor.getLong(0);
	  			cursor.close();
	  		}
		} catch (Exception e) {
			CommonUtils.logError(getContext(), "_GetHighCategoryUsageRowId()", e);
			return -1;
		}
  		return id;
	}

	/**
	 * A null or empty name returns -1 without querying; otherwise the first pkg row with exactly
	 * that name, or -1 when missing or on error. Callers treat any negative value as not found.
	 */
	public static long _GetPkgID(Context context, SQLiteDatabase db, String pkg) {
    	if(TextUtils.isEmpty(pkg)) {
    		return -1;
    	}
      	final String[] PKG_ID_PROJECTION = PackageContract.ID_PROJECTION;
      	long id = -1;
      	try {
			Cursor cursor = db.query("pkg", PKG_ID_PROJECTION, "pkg=?",
					new String[] { pkg }, null, null, null, "1");
	    	if (cursor != null) {
	      		if (cursor.moveToFirst()) {
	      			id = cursor.getLong(0);
	      		}
	      		cursor.close();
	    	}
		} catch (Exception e) {
			CommonUtils.logError(context, "_GetPkgID()", e);
			return -1;
		}
    	return id;
    }

	/**
	 * Adds or updates the package row with the info of the installed package.
	 *
	 * @param context
	 * @param db
	 * @param pkg
	 * @param type
	 * @return row id in pkg table
	 */
	public static long _GetOrAddPkgID(Context context, SQLiteDatabase db, String pkg, int type) {
		String name;
		String ver;
		int aiflag;
		int categ = -1;
		// If the package manager cannot load the package, for example one no longer installed, the
		// catch leaves name null, ver empty, aiflag 0 and categ -1.
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(pkg, 0);
			ApplicationInfo ai = pi.applicationInfo;
			name = ai.loadLabel(pm).toString();
			aiflag = ai.flags;
			ver = pi.versionName == null ? "" : pi.versionName;
			categ = AppInfoUtil.getCategory(ai);
		} catch(Exception e) {
			ver = "";
			name = null;
			aiflag = 0;
		}
		// With type 1 or 3, updatePkg still writes the empty ver and zero aiflag from the failure
		// path, but skips the null name and the -1 category, so those keep their stored values.
		return updatePkg(context, db, pkg, name, ver, type, aiflag, categ);
    }

	/**
	 * @param context
	 * @param db
	 * @param pkg
	 * @param name
	 * @param ver
	 * @param type
	 * @param cat
	 * @return row id in pkg table
	 */
	public static long updatePkg(Context context, SQLiteDatabase db,
			String pkg, String name, String ver, int type, int aiflag, int cat) {
		// A negative pid here means no row exists yet, which chooses insert below; otherwise the
		// existing row is updated by name.
		long pid = _GetPkgID(context, db, pkg);
		ContentValues values = new ContentValues(9);
		values.put("type", type);
		// Only types 1 and 3 write the descriptive columns; any other type changes just type and
		// time on an existing row, or creates a row holding only pkg, type, time, note and ast.
		if (type == 1
				|| type == 3) {
		    if(ver != null)
		    	values.put("ver", ver);
            if(name != null)
				values.put("name", name);
            values.put("aiflag", aiflag);
            if(cat != -1)
            	values.put("cat", cat);
		}
		values.put("time", System.currentTimeMillis());
		// An empty pkg skips both writes, so pid stays -1 from _GetPkgID and the failure
		// notification below is posted.
		if(!TextUtils.isEmpty(pkg)) {
			if (pid < 0) {
				// note and ast are set only when the row is created, so later updates keep
				// whatever they hold.
				values.put("pkg", pkg);
				values.put("note", "");
				values.put("ast", 0);
				try {
					pid = db.insert("pkg", null, values);
				} catch(Exception e) {
					CommonUtils.logError(context, "_UpdatePkg(), insert", e);
				}
			} else {
				try {
					// The update keeps the row's _id, so the looked-up pid is returned even when
					// this update throws, which is only logged.
					db.update("pkg", values, "pkg=?", new String[] { pkg });
				} catch(Exception e) {
					CommonUtils.logError(context, "_UpdatePkg(), update", e);
				}
			}
		}
		// SQLiteDatabase.insert returns -1 on failure, and a thrown insert leaves pid at its
		// earlier -1, so both reach this branch.
		if(pid < 0) {	// write fail
			CommonUtils.postNotification(context, "failed to update package table for pkg [" + pkg + "]");
		} else {
			notifyChange2(context, PackageContract.CONTENT_URI);
		}
		return pid;
	}

	/**
	 * Converts the category id of a URI segment to the category db id (one less).
	 *
	 * @param ctx
	 * @param strCatId
	 * @return Integer.MIN_VALUE if the id is empty or invalid
	 */
	public static int parseCategoryId(Context ctx, String strCatId)
	{
		// For example "5" gives 4 and "0" gives -1, a valid result; only a missing segment or one
		// that does not parse as int, such as a digit string too long for int, yields the sentinel
		// callers test.
		if(TextUtils.isEmpty(strCatId)) {
			return Integer.MIN_VALUE;
		}
		int catDbID;
		try {
			catDbID = Integer.parseInt(strCatId);
		} catch(Exception e) {
			CommonUtils.logError(ctx, "convert category id", e);
			return Integer.MIN_VALUE;
		}
		catDbID -= 1;
		return catDbID;
	}

	/**
	 * suppresses change notifications while a batch is applied
	 */
	public static final AtomicBoolean suppressNotify = new AtomicBoolean(false);
	/**
	 * The flag is static, so while it is set, every notification routed through here in the
	 * process is dropped, not queued; applyBatch makes up for its own with notifyAllTables.
	 */
	public static void notifyChange2(Context ctx, Uri uri) {
		if(suppressNotify.get()) {
			return;
		}
		ctx.getContentResolver().notifyChange(uri, null);
	}

	/**
	 * One notification per listed table URI, used after changes that can touch many tables at
	 * once: a finished batch or a backup import.
	 */
	public final void notifyAllTables(Context ctx) {
		notifyChange2(ctx, PackageContract.CONTENT_URI);
		notifyChange2(ctx, InstallTable.CONTENT_URI);
		notifyChange2(ctx, UsageColumns.USAGE_URI);
		notifyChange2(ctx, CheckyContract.CONTENT_URI);
		notifyChange2(ctx, ActContract.ACT_URI);
		notifyChange2(ctx, UsageColumns2.CONTENT_URI);
		notifyChange2(ctx, UsageDao.CategoryColumns.CONTENT_URI);
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
		// The empty array doubles as the failure value: it is returned when no writable database
		// or context exists, and stays empty if the batch throws, which also skips the final
		// notifications.
		ContentProviderResult[] results = new ContentProviderResult[0];
		SQLiteDatabase db = getDatabase(true);
		if (null == db || db.isReadOnly()) {
			return results;
		}
		Context ctx = getContext();
		if(null == ctx)
			return results;

		// Raised before the transaction so the notifyChange2 calls made inside insert, update and
		// delete during the batch are dropped.
		suppressNotify.compareAndSet(false, true);
		try {
			// super.applyBatch applies each operation through this provider's own insert, update
			// and delete; they call getDatabase(true) on the same helper, which returns the same
			// open database, so their writes join this transaction and commit or roll back
			// together.
			db.beginTransaction();
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		}
		catch(Exception e) {
			CommonUtils.logError(ctx, "applyBatch", e);
		}
		finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				CommonUtils.logError(ctx, "applyBatch.finally", e);
			}
			// Cleared before notifyAllTables, otherwise those notifications would be dropped as
			// well.
			suppressNotify.compareAndSet(true, false);
			if(results.length > 0) {
				notifyAllTables(ctx);
			}
		}
		return results;
	}

	/**
	 * Handles two URIs, a backup-file import and batched upserts into pkg, returning the number of
	 * rows restored or written; 0 when no writable database or context exists.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = getDatabase(true);
		if (null == db || db.isReadOnly()) {
			return 0;
		}
		Context ctx = getContext();
		if(null == ctx)
			return 0;

		int inserted = 0; // return value
		SQLiteStatement sltInsert = null;
		SQLiteStatement sltUpdate = null;
		SQLiteStatement sltQuery = null;
		String sql;
		int match = uriMatcher.match(uri);
		switch (match) {
		case INCOMING_IMPORT_FROM_FILES_COLLECTION: {
			// Path is import/file/<encoded path>, so index 2 holds the file path, percent-decoded
			// as UTF-8; a decoding failure ends the case with 0.
			String fpath = uri.getPathSegments().get(2);
			try {
				fpath = URLDecoder.decode(fpath, "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				break;
			}
			// The restorer's fields are set by hand before restoreFromFile runs: version -1, count
			// 0 and empty maps for category and package ids; the import log is cleared before it
			// is passed in.
			final BackupRestorer imper = new BackupRestorer();
			final ImportLog imlog = new ImportLog(ctx);
			imlog.delegate.clearLog(imlog.context, true);
			imper.backupVersion = -1;
			imper.restoredCount = 0;
			imper.categoryIdMap = new HashMap<>(64);
			imper.pkgIdMap = new HashMap<>(512);
			// On a failed restore, any non-empty text from BackupFiles.getLog is passed to
			// BackupRestorer.logAndNotify; an empty log reports nothing further.
			if(!imper.restoreFromFile(ctx, db, fpath, imlog)) {
				final String err = BackupFiles.getLog();
				if(!TextUtils.isEmpty(err)) {
					BackupRestorer.logAndNotify(ctx, err, imlog);
				}
			}
			// restoredCount is the only result read back from the restorer, and backupVersion stays
			// internal to it.
			inserted = imper.restoredCount;
			// A positive count triggers notifications for every table here, and the shared
			// notification after the switch covers only the pkg case, so this import is not
			// announced twice.
			if(inserted > 0) {
				notifyAllTables(ctx);
			}
			break;
		}
		case INCOMING_PKG_COLLECTION: {
			if (null == values || values.length == 0) {
				break;
			}
			// All rows share one transaction and three precompiled statements; each row's failure
			// is caught, so the transaction commits with whatever rows succeeded.
			try {
				db.beginTransaction();
				// With the name bound per row, any count above 0 means a row with that pkg already
				// exists.
				sql = "SELECT COUNT(_id) FROM pkg WHERE pkg=? LIMIT 1";
				sltQuery = db.compileStatement(sql);
				sql = "INSERT INTO pkg (pkg,name,ver,time,type,aiflag,cat) values (?,?,?,?,?,?,?)";
				sltInsert = db.compileStatement(sql);
		      	sql = "UPDATE pkg SET name=?, ver=?, time=?, type=?, aiflag=?, cat=? WHERE pkg=?";
		      	sltUpdate = db.compileStatement(sql);
		    	for(int i = 0, cnt = values.length; i < cnt; ++i) {
		    		final ContentValues cv = values[i];
		    		if(null == cv)
		    			continue;
					String pkg = cv.getAsString("pkg");
					if (TextUtils.isEmpty(pkg)) {
						continue;
					}
					boolean bExist = false;
					// Rebinding index 1 replaces the previous row's value, so one compiled
					// statement serves every row.
					sltQuery.bindString(1, pkg);
					try {
						long id = sltQuery.simpleQueryForLong();
						bExist = id > 0;
					} catch (Exception e) {
						// treated as not existing
					}
					boolean bIns = false;
					boolean bUpd = false;
					// New names are inserted; if the insert throws, the row falls through to the
					// update, and a row counts once if either succeeded. Example: values {null,
					// existing "a", new "b"} skip the null entry, update "a", insert "b" and
					// return 2.
					if(!bExist) {
						sltInsert.bindString(1, pkg);
						sltInsert.bindString(2,
								cv.getAsString("name"));
						sltInsert.bindString(3,
								cv.getAsString("ver"));
						sltInsert.bindLong(4, cv.getAsLong("time"));
						sltInsert.bindLong(5, cv.getAsLong("type"));
						sltInsert.bindLong(6, cv.getAsLong("aiflag"));
						sltInsert.bindLong(7, cv.getAsLong("cat"));
						try {
							sltInsert.execute();
							bIns = true;
						} catch (Exception e) {
							// falls back to the update below
						}
					}
					if(bExist || !bIns) {
						sltUpdate.bindString(1, cv.getAsString(
								"name"));
						sltUpdate.bindString(2, cv
								.getAsString("ver"));
						long tick = cv.getAsLong("time");
						sltUpdate.bindLong(3, tick);
						sltUpdate.bindLong(4,
								cv.getAsLong("type"));
						sltUpdate.bindLong(5, cv.getAsLong("aiflag"));
						sltUpdate.bindLong(6, cv.getAsLong("cat"));
						sltUpdate.bindString(7, pkg);
						try {
							sltUpdate.execute();
							bUpd = true;
						} catch (Exception e) {
							CommonUtils.logError(ctx, "bulkInsert: update pkg tbl", e);
						}
					}
					if(bIns || bUpd) {
						++inserted;
					}
		    	}
		    	db.setTransactionSuccessful();
			}
	    	catch(Exception e) {
	    		CommonUtils.logError(ctx, "bulkInsert", e);
	    	}
	    	finally {
	    		try {
					db.endTransaction();
					// Statements are closed only after the transaction has ended, whether it
					// committed or rolled back.
					if (null != sltInsert) {
						sltInsert.close();
						sltInsert = null;
					}
					if (null != sltUpdate) {
						sltUpdate.close();
						sltUpdate = null;
					}
					if (null != sltQuery) {
						sltQuery.close();
						sltQuery = null;
					}
				} catch (Exception e) {
					CommonUtils.logError(ctx, "bulkInsert.finally", e);
				}
	    	}
			break;
		}
		default: {
			CommonUtils.postNotification(ctx, "bulkInsert: unrecognized "
					+ uri);
			throw new IllegalArgumentException(
					"bulkInsert: cannot insert into URL: " + uri);
		}
		}
		// Only the pkg case notifies here; the import case has already notified all tables.
		if(inserted > 0) {
			Uri nuri = null;
			switch(match) {
			case INCOMING_PKG_COLLECTION:
				nuri = PackageContract.CONTENT_URI;
				break;
			default:
				break;
			}
			if(null != nuri) {
				notifyChange2(ctx, nuri);
			}
		}
		return inserted;
	}

	/**
	 * Returns rows removed, except pkg/bulkdel, which returns how many package names were found; 0
	 * when no writable database or context exists.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int deleted = 0;
		SQLiteDatabase db = getDatabase(true);
		if (null == db || db.isReadOnly()) {
			return deleted;
		}
		Context ctx = getContext();
		if(null == ctx)
			return deleted;

		Uri nuri = null;

		int match = uriMatcher.match(uri);
		switch (match) {
		// Bulk delete takes package names only through whereArgs; a non-null where or an empty
		// name list removes nothing and returns 0.
		case INCOMING_PKG_DELETE_BULK: {
			if(null != where) {
				break;
			}
			if(null == whereArgs || whereArgs.length <= 0) {
				break;
			}

			final StringBuilder clause = new StringBuilder(1024);
			final StringBuilder tsql = new StringBuilder(1024);
        	clause.setLength(0);
			clause.append(" IN (");
			int cnt = 0;
			// Names are resolved to pkg ids and joined into one IN list; a name with no row posts
			// a notification and is left out. Example: names a, b, c with ids 3, none, 7 give " IN
			// (3,7)" and cnt 2.
			for(int i = 0, loop = whereArgs.length; i < loop; ++i) {
				String nm = whereArgs[i];
				long pid = _GetPkgID(ctx, db, nm);
				if(pid > 0) {
					if(cnt > 0) {
						clause.append(",");
					}
					++cnt;
					clause.append(Long.toString(pid));
				} else {
					CommonUtils.postNotification(ctx, "failed to find " + nm
							+ " from package table");
				}
			}
			// If no name resolved, nothing is deleted and 0 is returned without notifications.
			if(cnt <= 0) {
				break;
			}
        	clause.append(')');
			final String sql = clause.toString();
			// The same id list removes the package rows and every install, usage, h_usage and act
			// row whose pid is in it; each statement has its own catch, so one failing table does
			// not stop the others, and the transaction commits after all five.
			try {
				db.beginTransaction();
	    		tsql.setLength(0);
	    		tsql.append("DELETE FROM ")
	    			.append("pkg")
	    			.append(" WHERE ").append("_id").append(sql);
	    		try {
	    			db.execSQL(tsql.toString());
		        } catch (Exception e) {
		        	CommonUtils.logError(ctx, "delete from pkg tbl", e);
		        }

	    		tsql.setLength(0);
	    		tsql.append("DELETE FROM ")
	    			.append("install")
	    			.append(" WHERE ").append("pid").append(sql);
	    		try {
	    			db.execSQL(tsql.toString());
		        } catch (Exception e) {
		        	CommonUtils.logError(ctx, "delete from install tbl", e);
		        }

	    		tsql.setLength(0);
	    		tsql.append("DELETE FROM ")
	    			.append("usage")
	    			.append(" WHERE ").append("pid").append(sql);
	    		try {
	    			db.execSQL(tsql.toString());
		        } catch (Exception e) {
		        	CommonUtils.logError(ctx, "delete from usage tbl", e);
		        }

	    		tsql.setLength(0);
	    		tsql.append("DELETE FROM ")
	    			.append("h_usage")
	    			.append(" WHERE ").append("pid").append(sql);
	    		try {
	    			db.execSQL(tsql.toString());
		        } catch (Exception e) {
		        	CommonUtils.logError(ctx, "delete from high usage tbl", e);
		        }

	    		tsql.setLength(0);
	    		tsql.append("DELETE FROM ")
	    			.append("act")
	    			.append(" WHERE ").append("pid").append(sql);
	    		try {
	    			db.execSQL(tsql.toString());
		        } catch (Exception e) {
		        	CommonUtils.logError(ctx, "delete from activity tbl", e);
		        }

	    		db.setTransactionSuccessful();
			}
			catch(Exception e) {
	    		CommonUtils.logError(ctx, "delete for " + uri, e);
	    	}
	    	finally {
	    		try {
					db.endTransaction();
				} catch (Exception e) {
					CommonUtils.logError(ctx, "delete.finally", e);
				}
	    	}
			// Notified directly because this case returns cnt below and never reaches the shared
			// notification at the end of the method.
			nuri = PackageContract.CONTENT_URI;
			notifyChange2(ctx, nuri);
			nuri = InstallTable.CONTENT_URI;
			notifyChange2(ctx, nuri);
			nuri = UsageColumns.USAGE_URI;
			notifyChange2(ctx, nuri);
			nuri = UsageColumns2.CONTENT_URI;
			notifyChange2(ctx, nuri);
			nuri = ActContract.ACT_URI;
			notifyChange2(ctx, nuri);
			return cnt;
		}
		// The caller's where and whereArgs pass straight to SQLiteDatabase.delete, so a null where
		// removes every install row; the usage, checky and act cases below follow the same
		// pattern.
		case INCOMING_INSTALL_TIME_COLLECTION: {
        	try {
				deleted = db.delete("install", where,
						whereArgs);
				if (deleted > 0) {
					nuri = InstallTable.CONTENT_URI;
				}
			} catch (Exception e) {
	    		CommonUtils.logError(ctx, "delete for " + uri, e);
			}
			break;
		}
		case INCOMING_USAGE_TIME_COLLECTION: {
        	try {
				deleted = db.delete("usage", where,
						whereArgs);
				if (deleted > 0) {
					nuri = UsageColumns.USAGE_URI;
				}
			} catch (Exception e) {
	    		CommonUtils.logError(ctx, "delete for " + uri, e);
			}
			break;
		}
		case INCOMING_CHECKY_TIME_COLLECTION: {
        	try {
				deleted = db.delete("checky", where,
						whereArgs);
				if (deleted > 0) {
					nuri = CheckyContract.CONTENT_URI;
				}
			} catch (Exception e) {
	    		CommonUtils.logError(ctx, "delete for " + uri, e);
			}
			break;
		}
		case INCOMING_ACT_TIME_COLLECTION: {
        	try {
				deleted = db.delete("act", where,
						whereArgs);
				if (deleted > 0) {
					nuri = ActContract.ACT_URI;
				}
			} catch (Exception e) {
	    		CommonUtils.logError(ctx, "delete for " + uri, e);
			}
			break;
		}
		case INCOMING_HIGH_USAGE_COLLECTION_PKG: {
			// Path is husage/pkg/<name>; an unknown package deletes nothing. Only the first
			// h_usage row for that pid is removed, and the notification names that row's URI.
			String pkg = uri.getPathSegments().get(2);
			if(TextUtils.isEmpty(pkg)) {
				break;
			}
			long pid = _GetPkgID(ctx, db, pkg);
			if(pid < 0) {
				break;
			}
			long hid = _GetHighUsageID(db, pid);
			if(hid > 0) {
				try {
					deleted = db.delete("h_usage",
							"_id=?", new String[] { Long
									.toString(hid) });
					if (deleted > 0) {
						nuri = ContentUris.withAppendedId(
								UsageColumns2.CONTENT_URI, hid);
					}
				} catch (Exception e) {
					CommonUtils.logError(ctx, "del high usage tbl for " + uri, e);
				}
			}
			break;
		}
		case INCOMING_HIGH_USAGE_CATEGORY_COLLECTION_CATEGORY: {
			// Path is husage_cat/cat/<n>, which removes the h_usage_cat row whose cid is n minus
			// one.
			final String catId = uri.getPathSegments().get(2);
			final int catDbID = parseCategoryId(ctx, catId);
			if(catDbID == Integer.MIN_VALUE) {
				break;
			}
			long rowId = _GetHighCategoryUsageRowId(db, catDbID);
			if(rowId > 0) {
				try {
					deleted = db.delete("h_usage_cat",
							"_id=?",
							new String[] { Long.toString(rowId) });
					if (deleted > 0) {
						nuri = ContentUris.withAppendedId(
								HighCategoryUsageTable.CONTENT_URI, rowId);
					}
				} catch (Exception e) {
					CommonUtils.logError(ctx, "del high category usage tbl for " + uri, e);
				}
			}
			break;
		}
		case INCOMING_POWER_HISTORY_TIME_END_COLID: {
        	try {
        		// deleted takes the value PowerHistory.getCountForTime returns for the id in
        		// pwr_history/time/<id>; nuri stays null, so no notification follows, and an id
        		// that does not parse as long is logged with 0 returned.
        		final List<String> segs = uri.getPathSegments();
        		final long colId = Long.parseLong(segs.get(2));
        		deleted = PowerHistory.getCountForTime(ctx, colId);
        	} catch (Exception e) {
	    		CommonUtils.logError(ctx, "delete for " + uri, e);
			}
			break;
		}
		default: {
			CommonUtils.postNotification(ctx, "delete: unrecognized " + uri);
			throw new IllegalArgumentException("delete: cannot delete for URL: " + uri);
		}
		}
		// Notifies only when rows went away and the case chose a URI.
		if (deleted > 0 && null != nuri) {
			notifyChange2(ctx, nuri);
		}
		return deleted;
	}

	/**
	 * Every type uses the item form; usage/time, usage/detail and pkg/bulkdel are not listed and
	 * fall to the default, which throws.
	 */
	@Override
	public String getType(Uri uri) {
		int match = uriMatcher.match(uri);
		switch (match) {
		case INCOMING_PKG_COLLECTION:
		case INCOMING_PKG_SINGLE:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.pkg";
		case INCOMING_INSTALL_COLLECTION:
		case INCOMING_INSTALL_COLLECTION_PKG:
		case INCOMING_INSTALL_TIME_COLLECTION:
		case INCOMING_INSTALL_PKG_DAILY_COLLECTION:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.install";
		case INCOMING_USAGE_COLLECTION:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.usage";
		case INCOMING_CHECKY_COLLECTION:
		case INCOMING_CHECKY_TIME_COLLECTION:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.checky";
		case INCOMING_ACT_COLLECTION:
		case INCOMING_ACT_TIME_COLLECTION:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.act";
		case INCOMING_HIGH_USAGE_COLLECTION:
		case INCOMING_HIGH_USAGE_COLLECTION_PKG:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.husage";
		case INCOMING_IMPORT_FROM_FILES_COLLECTION:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.import";
		case INCOMING_CATEGORY_COLLECTION:
		case INCOMING_CATEGORY_SINGLE:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.cat";
		case INCOMING_HIGH_USAGE_CATEGORY_COLLECTION:
		case INCOMING_HIGH_USAGE_CATEGORY_COLLECTION_CATEGORY:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.husage_cat";
		case INCOMING_POWER_HISTORY_COLLECTION:
		case INCOMING_POWER_HISTORY_COUNT_COLLECTION:
		case INCOMING_POWER_HISTORY_LOG_COLLECTION:
		case INCOMING_POWER_HISTORY_TIME_END_COLID:
			return "vnd.android.cursor.item/com.lorsaza.gphone.uninstaller.pro.data.pwr_history";
		default: {
			Context ctx = getContext();
			if(null != ctx) {
				CommonUtils.postNotification(ctx, "getType: unrecognized "
						+ uri);
			}
			throw new IllegalArgumentException(
					"getType: Unknown URL");
		}
		}
	}

	/**
	 * Each case resolves or writes its target row and sets rowUri and notiUri; the early
	 * return-null exits skip both the notification and the failure notice at the end.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = getDatabase(true);
		if (null == db || db.isReadOnly()) {
			return null;
		}
		Context ctx = getContext();
		if(null == ctx)
			return null;

		long rowID = -1; // affected row index
		Uri rowUri = null; // URL of affected row
		Uri notiUri = null; // need notification if true
		// A copy is edited, so removing pkg or adding pid never changes the caller's
		// ContentValues.
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();

		int match = uriMatcher.match(uri);
		long tick;
		String pkg;
    	switch (match) {
		case INCOMING_ACT_COLLECTION: {
			pkg = values.getAsString("pkg");
			long pkgId;
			// Without a package name the record is stored with pid -1; an unknown package is first
			// added with type 3, and if that fails the insert is abandoned.
			if (TextUtils.isEmpty(pkg)) {
				pkgId = -1;
			} else {
				pkgId = _GetPkgID(ctx, db, pkg);
				if (pkgId < 0) {
					pkgId = _GetOrAddPkgID(ctx, db, pkg, 3);
					if (pkgId < 0) {
						return null;
					}
				}
			}
			int type = values.getAsInteger("type");
			// The low 8 bits give the general type, while the upper bits are compared only for
			// general types 5 and 6 below. Example: type 0x105 has general type 5.
			int generalType = type & 0xff;
			if (generalType >= 0 && generalType <= 11) {
				// latest record of the general activity types
				Cursor cursor;
				try {
					// Reads the newest act row by _id whose general type is 0 to 11, whatever its
					// package; an empty result leaves cursor null, so the new record is simply
					// inserted.
					cursor = db.query("act", ActContract.PROJECTION_ACT,
							"(((type&255)>=0) AND ((type&255)<=11))", null,
							null, null, "_id DESC", "1");
					if (cursor != null) {
						if (!cursor.moveToFirst()) {
							cursor.close();
							cursor = null;
						}
					}
				} catch (Exception e) {
					CommonUtils.logError(ctx, "__GetLatestActivityRecordOfGeneralTypesById()", e);
					cursor = null;
				}
				if (cursor != null) {
					Long time = values.getAsLong("time");
					// A missing time abandons the insert, since no duration against the previous
					// record can be computed.
					if (time == null) {
						cursor.close();
						return null;
					}
					long lastId = cursor.getLong(0);
					// These column indexes follow the order of ActContract.PROJECTION_ACT: 0 is
					// _id, 1 is time, 2 is type and 3 is pid. Reordering that projection breaks
					// these reads.
					long lastPkgId = cursor.getLong(3);
					cursor.getLong(4);
					long lastTime = cursor.getLong(1);
					int lastType = cursor.getInt(2);
					cursor.close();
					int lastGeneralType = lastType & 0xff;
					long dur = time - lastTime;
					// same activity as the latest record: reuse that row
					boolean sameRecord = generalType == lastGeneralType
							&& (generalType == 7 ? pkgId > 0 && pkgId == lastPkgId
									: (generalType != 5 && generalType != 6) || type == lastType);
					if (sameRecord) {
						rowID = lastId;
					} else if (dur > 0) {
						// close the duration of the latest record
						boolean updateDur = generalType == 9 || generalType == 1
								|| (generalType == 2 && (lastGeneralType == 1 || lastGeneralType == 6));
						if (updateDur && (lastGeneralType == 10 || lastGeneralType == 11 || lastGeneralType == 8)) {
							updateDur = false;
						}
						if (updateDur) {
							ContentValues durValues = new ContentValues(1);
							durValues.put("dur", dur);
							try {
								db.update("act", durValues, "_id=?",
										new String[] { Long.toString(lastId) });
							} catch (Exception e) {
								CommonUtils.logError(ctx, "_UpdateActivityRecordDuration()", e);
							}
						}
					}
				}
				// General type 9 is never stored: it can only close the previous duration, and the
				// call returns null without the failure notice.
				if (generalType == 9) {
					return null;
				}
			}
			// rowID is still -1 unless a matching record was reused; the package name column is
			// swapped for pid before inserting.
			if (rowID < 0) {
				values.remove("pkg");
				values.put("pid", pkgId);
				try {
					rowID = db.insert("act", null, values);
				} catch (Exception e) {
					CommonUtils.logError(ctx, "insert activity tbl", e);
				}
			}
			if (rowID > 0) {
				rowUri = ContentUris.withAppendedId(ActContract.ACT_URI, rowID);
				notiUri = ActContract.ACT_URI;
			}
			break;
		}
		case INCOMING_CATEGORY_COLLECTION: {
			// A name already present, compared without regard to case, returns null with no row
			// added.
			String name = values.getAsString("name");
			boolean exists = false;
			if(!TextUtils.isEmpty(name)) {
				try {
					final String[] CAT_PROJECTION = UsageDao.CategoryColumns.ID_PROJECTION;
					Cursor cursor = db.query("cat", CAT_PROJECTION,
							"name=? COLLATE NOCASE",
							new String[] { name }, null, null, null, "1");
	            	long __id = -1;
	          		if (cursor != null) {
	          			if (cursor.moveToFirst()) {
	          				__id = cursor.getLong(0);
	          			}
	          			cursor.close();
	          		}
	          		if(__id >= 1) {
	          			exists = true;
	          		}
	            } catch (Exception e) {
					CommonUtils.logError(ctx, "_GetCategoryDbID()", e);
				}
			}
			if(exists) {
				return null;
			}
			// Categories flagged sys cannot be created through this URI.
			if(values.getAsBoolean("sys")) {
				return null;
			}
			int maxDbID;
			try {
				// Takes the highest user cid at or above 1024 and adds one: user cids 1024 and
				// 1025 give 1026, none gives 1024. A query failure sets MIN_VALUE so the check
				// below refuses the insert.
				final String[] CATEGORY_IDS_PROJECTION = UsageDao.CategoryColumns.CID_PROJECTION;
				Cursor cursor = db.query("cat",
						CATEGORY_IDS_PROJECTION, "sys=0 AND cid>=1024", null, null, null, "cid DESC", "1");
				int lastDbID = -1;
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						lastDbID = cursor.getInt(0);
					}
					cursor.close();
				}
				// user categories start at 1024
				maxDbID = 1024;
				if(lastDbID != -1 && lastDbID >= 1024) {
					maxDbID = lastDbID + 1;
				}
			} catch (Exception e) {
				CommonUtils.logError(ctx, "_GetCategoryDbID()", e);
				maxDbID = Integer.MIN_VALUE;
			}

			if(maxDbID < 1024) {
				return null;
			}
			if(maxDbID == Integer.MAX_VALUE) {
				return null;
			}
			// The computed cid is stored in the row; the returned URI carries the SQLite row id,
			// not the cid.
			values.put("cid", maxDbID);
			try {
				rowID = db.insert("cat", null, values);
			} catch(Exception e) {
				CommonUtils.logError(ctx, "insert category tbl", e);
			}
			if(rowID > 0) {
				rowUri = ContentUris.withAppendedId(UsageDao.CategoryColumns.CONTENT_URI, rowID);
				notiUri = UsageDao.CategoryColumns.CONTENT_URI;
			}
			break;
		}
		case INCOMING_INSTALL_COLLECTION_PKG: {
			// The do-while(true) runs once, since the break at the end of its body always leaves
			// the loop.
			do {
				pkg = uri.getPathSegments().get(2);
				if (TextUtils.isEmpty(pkg)) {
					return null;
				}
				String ver = values.getAsString("ver");
				int type = values.getAsInteger("type");
				// The pkg row is refreshed from the supplied name, ver, type, aiflag and cat
				// before the install row is written; only with type 1 or 3 do those details reach
				// the pkg row.
				long pid = updatePkg(ctx, db, pkg,
						values.getAsString("name"),
						ver, type,
						values.getAsInteger("aiflag"),
						values.getAsInteger("cat"));
				if (pid < 0) {
					return null;
				}
				values.put("pid", pid);
				// time is always replaced with the current clock, and the pkg-only columns are
				// removed so the remaining values, including ver and type, go to the install table
				// with the new pid.
				tick = System.currentTimeMillis();
				values.put("time", tick);
				values.remove("name");
				values.remove("aiflag");
				values.remove("cat");
				try {
					rowID = db.insert("install", null,
							values);
					if (rowID > 0) {
						rowUri = ContentUris.withAppendedId(
								InstallTable.CONTENT_URI, rowID);
						notiUri = InstallTable.CONTENT_URI;
					}
				} catch (Exception e) {
					CommonUtils.logError(ctx, "insert install tbl", e);
				}
				break;
			} while (true);
			break;
		}
		case INCOMING_HIGH_USAGE_CATEGORY_COLLECTION_CATEGORY:
			do {
				// Path husage_cat/cat/<n> maps to cid n minus one; the one h_usage_cat row for
				// that cid is updated in place or created. The do-while(false) lets break skip the
				// reset of rowUri.
				String catId = uri.getPathSegments().get(2);
				int catDbID = parseCategoryId(ctx, catId);
				if(catDbID == Integer.MIN_VALUE) {
					return null;
				}
				rowID = _GetHighCategoryUsageRowId(db, catDbID);
				if (rowID < 0) {
					values.put("cid", catDbID);
					try {
						rowID = db.insert(
								"h_usage_cat", null,
								values);
					} catch (Exception e) {
						CommonUtils.logError(ctx, "insert high category usage tbl", e);
					}
				} else {
					try {
						db.update("h_usage_cat", values,
								"_id=?",
								new String[] { Long.toString(rowID) });
					} catch (Exception e) {
						CommonUtils.logError(ctx, "replace high category usage tbl", e);
					}
				}
				if (rowID > 0) {
					rowUri = ContentUris.withAppendedId(
							HighCategoryUsageTable.CONTENT_URI, rowID);
					notiUri = rowUri;
					break;
				}
				// Reached only when neither the update lookup nor the insert produced a row id.
				rowUri = null;
			} while(false);
			break;
		case INCOMING_HIGH_USAGE_COLLECTION_PKG:
			do {
				// Same single-row upsert for h_usage keyed by pid; an unknown package is first
				// added with type 3, and the notification names the row URI rather than the table
				// URI.
				String pkg2 = uri.getPathSegments().get(2);
				if(TextUtils.isEmpty(pkg2)) {
					return null;
				}
				long pid = _GetPkgID(ctx, db, pkg2);
				if(pid < 0) {
					pid = _GetOrAddPkgID(ctx, db, pkg2, 3);
					if(pid < 0) {
						return null;
					}
				}
				rowID = _GetHighUsageID(db, pid);
				if (rowID < 0) {
					values.put("pid", pid);
					try {
						rowID = db.insert("h_usage", null,
								values);
					} catch (Exception e) {
						CommonUtils.logError(ctx, "insert high usage tbl", e);
					}
				} else {
					try {
						db.update("h_usage", values,
								"_id=?",
								new String[] { Long.toString(rowID) });
					} catch (Exception e) {
						CommonUtils.logError(ctx, "replace high usage tbl", e);
					}
				}
				if (rowID > 0) {
					rowUri = ContentUris.withAppendedId(
							UsageColumns2.CONTENT_URI, rowID);
					notiUri = rowUri;
					break;
				}
				rowUri = null;
			} while (false);
			break;
		case INCOMING_USAGE_COLLECTION: {
			do {
				pkg = values.getAsString("pkg");
				if (TextUtils.isEmpty(pkg)) {
					return null;
				}
				long pid = _GetPkgID(ctx, db, pkg);
				if (pid < 0) {
					pid = _GetOrAddPkgID(ctx, db, pkg, 3);
					if (pid < 0) {
						return null;
					}
				}
				String sql = null; // cannot combine update and insert
				// Usage rows are keyed by pid and the exact time value; a second insert for the
				// same pair adds to the stored counters instead of creating a row.
				tick = values.getAsLong("time");
				try {
					Cursor cursor = db.query("usage",
							UsageColumns.PROJECTION_ID, "pid=? AND time=?",
							new String[] { Long.toString(pid),
									Long.toString(tick) }, null, null, null,
							"1");
					if (cursor != null) {
						long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
						cursor.close();
						rowID = id;
					}
				} catch (Exception e) {
					CommonUtils.logError(ctx, "_GetUsageID()", e);
				}
				if(rowID < 0) {
					values.remove("pkg");
					values.put("pid", pid);
					try {
						rowID = db.insert("usage", null,
								values);
					} catch (Exception e) {
						CommonUtils.logError(ctx, "insert usage tbl", e);
					}
				}
				else
				{
					// Counters are added, not replaced: stored utime 60000 plus incoming 5000
					// gives 65000. When all three increments are 0 or below, nothing is written
					// but the existing row's URI is still returned and notified.
					long utime = values.getAsLong("utime");
					int acount = values.getAsInteger("acount");
		        	int noty = values.getAsInteger("noty");
					if (utime > 0 || acount > 0 || noty > 0) {
						sql = "UPDATE usage SET utime=utime+?, acount=acount+?, noty=noty+? WHERE _id=?";
						String[] args = new String[4];
						args[0] = Long.toString(utime);
						args[1] = Integer.toString(acount);
						args[2] = Integer.toString(noty);
						args[3] = Long.toString(rowID);
						try {
							db.execSQL(sql, args);
						} catch (Exception e) {
							CommonUtils.logError(ctx, "insert: update usage tbl", e);
						}
					}
				}
				if (rowID > 0) {
					rowUri = ContentUris.withAppendedId(
							UsageColumns.USAGE_URI, rowID);
					notiUri = UsageColumns.USAGE_URI;
					break;
				}
				rowUri = null;
			} while(false);
			break;
		}
		case INCOMING_CHECKY_COLLECTION: {
			do {
				// checky rows are keyed by time alone; a repeat adds ccount and ctime to the
				// stored row without checking their signs.
				tick = values.getAsLong("time");
				try {
					Cursor cursor = db.query("checky",
							CheckyContract.ID_PROJECTION, "time=?",
							new String[] { Long.toString(tick) }, null, null, null,
							"1");
					if (cursor != null) {
						long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
						cursor.close();
						rowID = id;
					}
				} catch (Exception e) {
					CommonUtils.logError(ctx, "_GetCheckyID()", e);
				}
				if (rowID < 0) {
					try {
						rowID = db.insert("checky",
								null, values);
					} catch (Exception e) {
						CommonUtils.logError(ctx, "insert checky tbl", e);
					}
				} else {
					int ccount = values
							.getAsInteger("ccount");
					long ctime = values.getAsLong("ctime");
					String sql = "UPDATE checky SET ccount=ccount+?, ctime=ctime+? WHERE _id=?";
					String[] args = new String[3];
					args[0] = Integer.toString(ccount);
					args[1] = Long.toString(ctime);
					args[2] = Long.toString(rowID);
					try {
						db.execSQL(sql, args);
					} catch (Exception e) {
						CommonUtils.logError(ctx, "insert: update checky tbl", e);
					}
				}
				if (rowID > 0) {
					rowUri = ContentUris.withAppendedId(
							CheckyContract.CONTENT_URI, rowID);
					notiUri = CheckyContract.CONTENT_URI;
					break;
				}
				rowUri = null;
			} while(false);
			break;
		}
		default: {
			CommonUtils.postNotification(ctx, "insert: unrecognized " + uri);
			throw new IllegalArgumentException(
					"insert: cannot insert into URL: " + uri);
		}
		}
		// Any non-negative rowID counts as success; otherwise a failure notification naming the
		// URI is posted and null returned.
		if(rowID >= 0) {
			if (notiUri != null) {
				notifyChange2(ctx, notiUri);
			}
			return rowUri;
		} else {
			CommonUtils.postNotification(ctx, "failed to update install table for "
					+ uri);
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database opens on the first getDatabase call, and creation
		// always reports success.
		dbHelper = new AppDatabaseHelper(getContext());
		return true;
	}

	/**
	 * Reads use the readable database; each case sets the builder's tables, a fixed WHERE prefix
	 * and sometimes a GROUP BY, then one shared query applies the caller's projection, selection,
	 * arguments and sort.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase(false);
		if (null == db) {
			return cursor;
		}
		Context ctx = getContext();
		if(null == ctx)
			return cursor;
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String groupBy = null;
		final StringBuilder strBld = new StringBuilder();

		int match = uriMatcher.match(uri);
		switch (match) {
		case INCOMING_POWER_HISTORY_COUNT_COLLECTION:
			// Power-history URIs return PowerHistory cursors built without this database and
			// without a notification URI.
			return new PowerHistory.CountCursor();
		case INCOMING_POWER_HISTORY_LOG_COLLECTION:
			return new PowerHistory.LogCursor();
		case INCOMING_POWER_HISTORY_COLLECTION:
			return new PowerHistory.HistoryCursor();
		case INCOMING_PKG_SINGLE:
			qb.setTables("pkg");
			qb.appendWhere("_id");
			qb.appendWhere("=");
			// The # pattern guarantees the id segment is digits, so appending it raw yields a
			// numeric comparison.
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case INCOMING_PKG_COLLECTION:
			qb.setTables("pkg");
			break;
		case INCOMING_INSTALL_COLLECTION_PKG: {
			// An unknown package returns null rather than an empty cursor; husage/pkg below does
			// the same.
			long pkgID = _GetPkgID(ctx, db, uri.getPathSegments().get(2));
			if(pkgID < 0) {
				return null;
			}
			strBld.setLength(0);
			// Joins each install row to its pkg row through pid, then narrows to the one package
			// id.
			strBld.append("install").append(" i");
			strBld.append(",").append("pkg").append(" p");
			qb.setTables(strBld.toString());
			qb.appendWhere("i.");
			qb.appendWhere("pid");
			qb.appendWhere("=");
			qb.appendWhere("p.");
			qb.appendWhere("_id");
			qb.appendWhere(" AND ");
			qb.appendWhere("i.");
			qb.appendWhere("pid");
			qb.appendWhere("=");
			qb.appendWhere(Long.toString(pkgID));
			break;
		}
		case INCOMING_INSTALL_TIME_COLLECTION:
		case INCOMING_INSTALL_COLLECTION:
			strBld.setLength(0);
			strBld.append("install").append(" i");
			strBld.append(",").append("pkg").append(" p");
			qb.setTables(strBld.toString());
			qb.appendWhere("i.");
			qb.appendWhere("pid");
			qb.appendWhere("=");
			qb.appendWhere("p.");
			qb.appendWhere("_id");
			break;
		case INCOMING_INSTALL_PKG_DAILY_COLLECTION:
			strBld.setLength(0);
			strBld.append("install").append(" i");
			qb.setTables(strBld.toString());
			// The table string was already copied by setTables, so the builder can be handed to
			// qualifyColumn to build the GROUP BY from the i. alias and pid.
			groupBy = StringUtils2.qualifyColumn(strBld, 0, "i.", "pid");
			break;
		case INCOMING_USAGE_COLLECTION: {
			strBld.setLength(0);
			strBld.append("usage").append(" u");
			strBld.append(",").append("pkg").append(" p");

			qb.setTables(strBld.toString());
			qb.appendWhere("u.");
			qb.appendWhere("pid");
			qb.appendWhere("=");
			qb.appendWhere("p.");
			qb.appendWhere("_id");
			// usage adds a GROUP BY built from the u. alias and pid, which usage/detail below
			// omits while keeping the same join.
			groupBy = StringUtils2.qualifyColumn(strBld, 0, "u.", "pid");
			break;
		}
		case INCOMING_CHECKY_COLLECTION:
		case INCOMING_CHECKY_TIME_COLLECTION: {
			qb.setTables("checky");
			break;
		}
		case INCOMING_USAGE_DETAIL_COLLECTION: {
			strBld.setLength(0);
			strBld.append("usage").append(" u,")
			.append("pkg").append(" p");

			qb.setTables(strBld.toString());
			qb.appendWhere("u.");
			qb.appendWhere("pid");
			qb.appendWhere("=");
			qb.appendWhere("p.");
			qb.appendWhere("_id");
			break;
		}
		case INCOMING_ACT_TIME_COLLECTION:
		case INCOMING_ACT_COLLECTION:
			strBld.setLength(0);
			// A left outer join keeps act rows whose pid matches no package, such as those stored
			// with pid -1 when no package name was given.
			strBld.append("act").append(" a LEFT OUTER JOIN ");
			strBld.append("pkg").append(" p ON (a.").append("pid").append("=p.").append("_id").append(")");
			qb.setTables(strBld.toString());
			break;
		case INCOMING_HIGH_USAGE_COLLECTION:
			strBld.setLength(0);
			strBld.append("h_usage").append(" h,").append("pkg").append(" p");
			qb.setTables(strBld.toString());
			qb.appendWhere("h.");
			qb.appendWhere("pid");
			qb.appendWhere("=");
			qb.appendWhere("p.");
			qb.appendWhere("_id");
			break;
		case INCOMING_HIGH_USAGE_CATEGORY_COLLECTION: {
			strBld.setLength(0);
			strBld.append("h_usage_cat").append(" h,").append("cat").append(" c");
			qb.setTables(strBld.toString());
			qb.appendWhere("h.");
			qb.appendWhere("cid");
			qb.appendWhere("=");
			qb.appendWhere("c.");
			qb.appendWhere("cid");
			break;
		}
		case INCOMING_HIGH_USAGE_CATEGORY_COLLECTION_CATEGORY: {
			// Narrows to one category id, n minus one from the URI, joined to its cat row by cid;
			// an unparsable id returns null.
			final int catDbID = parseCategoryId(ctx, uri.getPathSegments().get(2));
			if(catDbID == Integer.MIN_VALUE) {
				return null;
			}
			strBld.setLength(0);
			strBld.append("h_usage_cat").append(" h,")
					.append("cat").append(" c");
			qb.setTables(strBld.toString());
			qb.appendWhere("h.");
			qb.appendWhere("cid");
			qb.appendWhere("=");
			qb.appendWhere("c.");
			qb.appendWhere("cid");
			qb.appendWhere(" AND ");
			qb.appendWhere("h.");
			qb.appendWhere("cid");
			qb.appendWhere("=");
			qb.appendWhere(Integer.toString(catDbID));
			break;
		}
		case INCOMING_HIGH_USAGE_COLLECTION_PKG: {
			long pkgID = _GetPkgID(ctx, db, uri.getPathSegments().get(2));
			if(pkgID < 0) {
				return null;
			}
			strBld.setLength(0);
			strBld.append("h_usage").append(" h,").append("pkg").append(" p");
			qb.setTables(strBld.toString());
			qb.appendWhere("h.");
			qb.appendWhere("pid");
			qb.appendWhere("=");
			qb.appendWhere("p.");
			qb.appendWhere("_id");
			qb.appendWhere(" AND ");
			qb.appendWhere("h.");
			qb.appendWhere("pid");
			qb.appendWhere("=");
			qb.appendWhere(Long.toString(pkgID));
			break;
		}
		case INCOMING_CATEGORY_COLLECTION: {
			qb.setTables("cat");
			break;
		}
		case INCOMING_CATEGORY_SINGLE: {
			qb.setTables("cat");
			qb.appendWhere("name");
			qb.appendWhere("=");
			qb.appendWhere(DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
			qb.appendWhere(" COLLATE NOCASE");
			break;
		}
		default: {
			CommonUtils.postNotification(ctx, "query: unrecognized " + uri);
			throw new IllegalArgumentException("Unknown URL");
		}
		}
		// A failing query is logged and null is returned.
		try {
			cursor = qb.query(db, projection, selection, selectionArgs,
					groupBy, null, sortOrder, null);
		}
		catch(Exception e) {
			CommonUtils.logError(ctx, "query", e);
		}
		if (cursor != null) {
			// Registers the cursor for change notifications on the requested URI.
			cursor.setNotificationUri(ctx.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Supports only the pkg and cat collections with the caller's where; returns -1, not 0, when
	 * no writable database or context exists.
	 */
	@Override
	public int update(Uri uri, ContentValues values,
			String where, String[] whereArgs) {
		int count = 0;

		SQLiteDatabase db = getDatabase(true);
		if (null == db || db.isReadOnly()) {
			return -1;
		}

		Context ctx = getContext();
		if(null == ctx)
			return -1;

		int match = uriMatcher.match(uri);

		Uri changedUri = null;
		switch (match) {
		case INCOMING_PKG_COLLECTION:
			try {
				count = db.update("pkg", values,
						where, whereArgs);
			} catch (Exception e) {
				CommonUtils.logError(ctx, "update pkg tbl", e);
			}
			if (count > 0) {
				changedUri = PackageContract.CONTENT_URI;
			}
			break;
		case INCOMING_CATEGORY_COLLECTION: {
			try {
				count = db.update("cat", values, where, whereArgs);
			} catch (Exception e) {
				CommonUtils.logError(ctx, "update category tbl", e);
			}
			if(count > 0) {
				changedUri = UsageDao.CategoryColumns.CONTENT_URI;
			}
			break;
		}
		default: {
			CommonUtils.postNotification(ctx, "update: unrecognized "
					+ uri);
			throw new IllegalArgumentException(
					"update: cannot update into URL: " + uri);
		}
		}
		if (count < 0) {
			CommonUtils.postNotification(ctx, "failed to update pkg table for " + uri);
			return -1;
		}
		if(changedUri != null) {
			notifyChange2(ctx, changedUri);
		}
		return count;
	}
}
