/*
 * Keeps the app's SQLite schema as table, column and SQL string constants and builds or migrates
 * it through SQLiteOpenHelper. On a fresh database onCreate runs every CREATE constant and then
 * seeds the category table. On an existing one onUpgrade enters a fall-through switch at the
 * stored version and runs each _UpgradeToN step up to 17, or drops everything and calls onCreate
 * when the stored version is 17 or more but below the new one. Any change to a CREATE constant
 * therefore needs a matching upgrade step so that both paths reach the same columns.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

/**
 * Opens data.db at DATABASE_VERSION. The upgrade steps and onCreate share the static SQL constants
 * below, and appContext carries the context used for notifications and error logs.
 */
public final class AppDatabaseHelper extends SQLiteOpenHelper {

	public AppDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The application context is kept rather than the one passed in; onCreate, onUpgrade and
		// _UpgradeTo10 use it for CommonUtils calls.
		appContext = context.getApplicationContext();
	}

	/**
	 * Must match the last case of the switch in onUpgrade, which ends at _UpgradeTo17. Raising it
	 * needs a new step and a new case.
	 */
	final private static int DATABASE_VERSION = 17;
	final private static String DATABASE_NAME = "data.db";

	final public static String TABLE_PKG = "pkg"; // package info
	final public static String TABLE_INSTALL = "install"; // install/uninstall info
	final public static String TABLE_USAGE = "usage"; // usage records

	final public static String TABLE_H_USAGE = "h_usage"; // history usage records
	final public static String TABLE_H_USAGE_CAT = "h_usage_cat"; // history usage records by categories

	final public static String TABLE_ACT = "act"; // activity time records
	final public static String TABLE_CHECKY = "checky"; // checky records

	final private static String TABLE_CAT = "cat"; // Application Category
	public Context appContext;

	// -- CATEGORIES
	final public static String FLDCAT_NUM = "cid"; // cat ID
	/**
	 * Same value as the DEFAULT -1 on pkg.cat and pkg.ucat and the defaults added by _UpgradeTo14
	 * and _UpgradeTo15. getCategoryNames labels it OTHERS.
	 */
	final public static int DEF_CATEGORY_NONDEFINED = -1; // default if no cat info available
	
	// need to change if system defined categories changed!
	final public static int DEF_CATEGORY_GAME = 0;
	/**
	 * The ids 0 to 7 are seeded into cat by createCategoryTable, in the order of getCategoryIds.
	 */
	final public static int DEF_CATEGORY_AUDIO = 1;
	final public static int DEF_CATEGORY_VIDEO = 2; 
	final public static int DEF_CATEGORY_IMAGE = 3;
	final public static int DEF_CATEGORY_SOCIAL = 4;
	final public static int DEF_CATEGORY_NEWS = 5;
	final public static int DEF_CATEGORY_MAPS= 6;
	final public static int DEF_CATEGORY_PRODUCT= 7; //Productivity
	
	/**
	 * 0x3FF is 1023. It is seeded as a category row of its own, named SYS_DEFINED_END.
	 */
	final public static int DEF_SYSTEM_DEFINED_END = 0x000003FF; // reserved end flag for system defined categories
	

	final public static String FLDPKG_PKG = "pkg"; // package name
	final public static String FLDPKG_NAME = "name"; // application name
	final public static String FLDPKG_TIME = "time"; // time

	final public static String FLDPKG_NOTE = "note"; // note
	final public static String FLDPKG_TYPE = "type"; // app type
	final public static String FLDPKG_AI_FLAG = "aiflag"; // ai flag
	final public static String FLDPKG_AST = "ast"; // app usage analyse state
	final public static String FLDPKG_CAT = "cat"; // App category
	final public static String FLDPKG_UCAT = "ucat"; // User-defined category

	/**
	 * Equals the literal DEFAULT 0 of ast in PKG_TABLE_CREATE; _UpgradeTo12 uses this constant for
	 * the same column.
	 */
	final public static int DEF_APPAST_UNKNOWN = 0; // not analysed yet

	// -- PKG Define
	final public static String PKG_TABLE_CREATE = //
	"CREATE TABLE " + TABLE_PKG + " (" //
			+ "_id INTEGER PRIMARY KEY, " + FLDPKG_PKG + " TEXT UNIQUE, " //
			+ FLDPKG_NAME + " TEXT NOT NULL DEFAULT '', " //
			+ FLDPKG_TIME + " INTEGER DEFAULT 0, " //
			+ FLDPKG_NOTE + " TEXT NOT NULL DEFAULT '', " //
			+ FLDPKG_TYPE + " INTEGER DEFAULT 3, " //
			+ FLDPKG_AI_FLAG + " INTEGER DEFAULT 0, " //
			+ FLDPKG_AST + " INTEGER DEFAULT 0, " //
			+ FLDPKG_CAT + " INTEGER DEFAULT -1, " // -1 = not defined
			+ FLDPKG_UCAT + " INTEGER DEFAULT -1, " // -1 = not defined
			+ "ver TEXT NOT NULL DEFAULT ''" //
			+ ");";
	/**
	 * The index name pkg_type is also built by _UpgradeTo2 and dropped by name in onUpgrade, so
	 * all three must stay in step.
	 */
	final public static String PKG_INDEX_CREATE_1 = //
			"CREATE INDEX " + TABLE_PKG + "_" + FLDPKG_TYPE + " ON "
					+ TABLE_PKG + " ( " + FLDPKG_TYPE + " );";

	// -- INSTALL Define
	final public static String FLDINST_PKG = "pid"; // package id

	final public static String FLDINST_VER = "ver"; // version
	final public static String FLDINST_TIME = "time"; // install time
	final public static String FLDINST_ACT = "type"; // operation

	final public static String INSTALL_TABLE_CREATE = //
	"CREATE TABLE " + TABLE_INSTALL + " (" //
			+ "_id INTEGER PRIMARY KEY, " + FLDINST_PKG
			+ " INTEGER DEFAULT 0, " //
			+ FLDINST_VER + " TEXT NOT NULL DEFAULT '', " //
			+ FLDINST_TIME + " INTEGER DEFAULT 0, " //
			+ FLDINST_ACT + " INTEGER" //
			+ ");";
	/**
	 * Yields the index install_time, which onUpgrade drops by the same name.
	 */
	final public static String INSTALL_INDEX_CREATE_1 = //
			"CREATE INDEX " + TABLE_INSTALL + "_" + FLDINST_TIME + " ON "
					+ TABLE_INSTALL + " ( " + FLDINST_TIME + " );";
	/**
	 * Yields the index install_pid, which onUpgrade drops by the same name.
	 */
	final public static String INSTALL_INDEX_CREATE_2 = //
			"CREATE INDEX " + TABLE_INSTALL + "_" + FLDINST_PKG + " ON "
					+ TABLE_INSTALL + " ( " + FLDINST_PKG + " );";
	

	// -- USAGE Define
	final public static String FLDUSAG_TIME = "time"; // time

	final public static String FLDUSAG_PKG = "pid"; // package id

	final public static String FLDUSAG_DUR = "utime"; // usage duration
	final public static String FLDUSAG_ACOUNT = "acount"; // record count
	final public static String FLDUSAG_NOTY = "noty"; // flags

	// -- USAGE Usage
	final public static String USAGE_TABLE_CREATE = //
	"CREATE TABLE " + TABLE_USAGE + " (" //
			+ "_id INTEGER PRIMARY KEY, " + FLDUSAG_TIME
			+ " INTEGER DEFAULT 0, " //
			+ FLDUSAG_PKG + " INTEGER DEFAULT 0, " //
			+ FLDUSAG_DUR + " INTEGER DEFAULT 0, " //
			+ FLDUSAG_ACOUNT + " INTEGER DEFAULT 0, " //
			+ FLDUSAG_NOTY + " INTEGER DEFAULT 0" //
			+ ");";
	/**
	 * The index leads with pid, so it serves lookups by package alone and time ranges within one
	 * package. _UpgradeTo3 creates an index of the same name and columns.
	 */
	final public static String USAGE_INDEX_CREATE_1 = // PID and TIME
	"CREATE INDEX " + TABLE_USAGE + "_" + FLDUSAG_PKG + "_" + FLDUSAG_TIME
			+ " ON " + TABLE_USAGE + " ( " + FLDUSAG_PKG + "," + FLDUSAG_TIME
			+ " );";

	// -- TABLE_HISTORY_USAGE Define
	final public static String FLDHU_PKG = "pid"; // package id

	final public static String FLDHU_TIME = "hu_time"; // history usage time
	final public static String FLDHU_LCTIME = "lc_time"; // last recorded time

	/**
	 * Default of hu_time in HISTORY_USAGE_TABLE_CREATE, so a row inserted without a duration reads
	 * -1 there.
	 */
	final public static long DEF_HU_INIT_DUR = -1; // init usage duration value
	final public static long DEF_LC_INIT_VAL = -1; // init lc_time value

	// -- TABLE_HISTORY_USAGE CREATE
	final public static String HISTORY_USAGE_TABLE_CREATE = //
	"CREATE TABLE " + TABLE_H_USAGE + " (" //
			+ "_id INTEGER PRIMARY KEY, " + FLDHU_PKG + " INTEGER DEFAULT 0, " //
			+ FLDHU_TIME + " INTEGER DEFAULT " + DEF_HU_INIT_DUR + ", " //
			+ FLDHU_LCTIME + " INTEGER DEFAULT " + DEF_LC_INIT_VAL //
			+ ");";
	/**
	 * Yields the index h_usage_pid, dropped by that name in onUpgrade.
	 */
	final public static String HISTORY_USAGE_INDEX_CREATE_1 = //
	"CREATE INDEX " + TABLE_H_USAGE + "_" + FLDHU_PKG + " ON " + TABLE_H_USAGE
			+ " ( " + FLDHU_PKG + " );";
	
	
	
	// -- TABLE_H_USAGE_CAT Define
	// data: cat-based
	final public static String FLDHC_CID = "cid"; // cid

	//FLDHU_TIME  and FLDHU_LCTIME also shared by TABLE_H_USAGE_CAT
	
	final public static long DEF_HC_INIT_DUR = -1; // init usage duration value

	// -- TABLE_H_USAGE_CAT CREATE
	final public static String HISTORY_USAGE_CAT_TABLE_CREATE = //
	"CREATE TABLE " + TABLE_H_USAGE_CAT + " (" //
			+ "_id INTEGER PRIMARY KEY, " + FLDHC_CID + " INTEGER DEFAULT 0, " //
			+ FLDHU_TIME + " INTEGER DEFAULT " + DEF_HC_INIT_DUR + ", " //
			+ FLDHU_LCTIME + " INTEGER DEFAULT " + DEF_LC_INIT_VAL //
			+ ");";
	/**
	 * Yields h_usage_cat_cid; _UpgradeTo17 runs it right after the table statement, since the
	 * index needs the table.
	 */
	final public static String HISTORY_USAGE_CAT_INDEX_CREATE_1 = //
	"CREATE INDEX " + TABLE_H_USAGE_CAT + "_" + FLDHC_CID + " ON " + TABLE_H_USAGE_CAT
			+ " ( " + FLDHC_CID + " );";
	
	

	// -- TABLE_ACT define

	final public static String FLDACT_ENTRY_TIME = "time"; // entry
																// timestamp
	final public static String FLDACT_ENTRY_TYPE = "type"; // entry type
	final public static String FLDACT_ENTRY_PKG = "pid"; // entry package id
	
	/**
	 * Added to existing databases by _UpgradeTo10, which also fills it for old rows.
	 */
	final public static String FLDACT_DUR = "dur"; 	// duration

	// -- TABLE_ACT CREATE
	final public static String TABLE_ACT_INDEX_CREATE_1 = //
	"CREATE INDEX " + TABLE_ACT + "_" + FLDACT_ENTRY_TIME + " ON "
			+ TABLE_ACT + " ( " + FLDACT_ENTRY_TIME + " );";

	/**
	 * Includes dur. Databases upgraded from before v9 get the table without it from _UpgradeTo9
	 * and gain it in _UpgradeTo10.
	 */
	final public static String TABLE_ACT_TABLE_CREATE = //
	"CREATE TABLE " + TABLE_ACT + " (" //
			+ "_id INTEGER PRIMARY KEY, " //
			+ FLDACT_ENTRY_TIME + " INTEGER DEFAULT 0, " //
			+ FLDACT_ENTRY_TYPE + " INTEGER DEFAULT 0, " //
			+ FLDACT_ENTRY_PKG + " INTEGER DEFAULT 0, " //
			+ FLDACT_DUR + " INTEGER DEFAULT 0" //
			+ ");";
	
	// -- TABLE_CHECKY define

	final public static String FLDCHCK_TIME = "time"; // date
	/**
	 * Column of TABLE_CHECKY_CREATE, default 0.
	 */
	final public static String FLDCHCK_CCOUNT = "ccount"; // count
	/**
	 * Column of TABLE_CHECKY_CREATE, default 0.
	 */
	final public static String FLDCHCK_CTIME = "ctime"; // time

	// -- TABLE_CHECKY CREATE
	final public static String TABLE_CHECKY_INDEX_CREATE_1 = //
	"CREATE INDEX " + TABLE_CHECKY + "_" + FLDCHCK_TIME + " ON "
			+ TABLE_CHECKY + " ( " + FLDCHCK_TIME + " );";

	final public static String TABLE_CHECKY_CREATE = //
	"CREATE TABLE " + TABLE_CHECKY + " (" //
			+ "_id INTEGER PRIMARY KEY, " //
			+ FLDCHCK_TIME + " INTEGER DEFAULT 0, " //
			+ FLDCHCK_CCOUNT + " INTEGER DEFAULT 0, " //
			+ FLDCHCK_CTIME + " INTEGER DEFAULT 0" //
			+ ");";

	/**
	 * getCategoryIds and getCategoryNames are paired by index, so both must keep the same length and order. Each
	 * call returns a new array.
	 */
	public static int[] getCategoryIds() {
		return new int[] {
				DEF_CATEGORY_NONDEFINED, 
				DEF_CATEGORY_GAME,
				DEF_CATEGORY_AUDIO,  
				DEF_CATEGORY_VIDEO,  
				DEF_CATEGORY_IMAGE,  
				DEF_CATEGORY_SOCIAL,
				DEF_CATEGORY_NEWS,
				DEF_CATEGORY_MAPS,
				DEF_CATEGORY_PRODUCT,
				DEF_SYSTEM_DEFINED_END,
				};
	}

	/**
	 * Index 0, OTHERS, labels DEF_CATEGORY_NONDEFINED (-1), and index 9, SYS_DEFINED_END, labels
	 * DEF_SYSTEM_DEFINED_END (1023).
	 */
	public static String[] getCategoryNames() {
		return new String[] { 
				"OTHERS",
				"GAME",
				"AUDIO",
				"VIDEO",
				"IMAGE",
				"SOCIAL",
				"NEWS",
				"MAPS",
				"PRODUCTIVITY",
				"SYS_DEFINED_END",
				};
	}

	/**
	 * Creates cat with its index and inserts one row per preset, with sys = 1. Runs from onCreate
	 * and _UpgradeTo16. There is no IF NOT EXISTS, so it throws if cat already exists. cid is
	 * UNIQUE, so a repeated id in getCategoryIds makes its insert fail.
	 */
	public static void createCategoryTable(SQLiteDatabase db) {
		String fmtSQL;
		// Table Creation
		db.execSQL(String
				.format(Locale.US,
						"CREATE TABLE %s (_id INTEGER PRIMARY KEY, "
								+ "%s TEXT NOT NULL DEFAULT '', "
								+ "%s INTEGER DEFAULT 0, " + "%s INTEGER UNIQUE"
								+ ");", //
						TABLE_CAT, //
						"name", //
						"sys", FLDCAT_NUM));

		// Indice Creation
		db.execSQL(String.format(Locale.US, "CREATE INDEX %s ON %s ( %s );",
				TABLE_CAT + "_" + FLDCAT_NUM, TABLE_CAT, FLDCAT_NUM));

		// Preset fixed data
		int[] iCatIds = getCategoryIds();
		// Read by the same index as iCatIds, so the two arrays must have equal length or the loop
		// overruns CatNs.
		String[] CatNs = getCategoryNames();

		for (int iInd = 0; iInd < iCatIds.length; iInd++) {
			// Each name is written inside double quotes in the statement, so a name that holds a
			// double quote would break the insert.
			fmtSQL = String.format(Locale.US,
					"INSERT INTO %s (%s, %s, %s) VALUES (%d, \"%s\", 1)", //
					TABLE_CAT, //
					FLDCAT_NUM, //
					"name", //
					"sys", //
					iCatIds[iInd], //
					CatNs[iInd]);
			db.execSQL(fmtSQL);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Posted before any table exists, so it appears even if a later statement throws.
		CommonUtils.postNotification(appContext, "create v"
				+ DATABASE_VERSION + " db");

		//
		// pkg table
		db.execSQL(PKG_TABLE_CREATE);
		// Each index statement follows its table, since CREATE INDEX fails on a missing table.
		db.execSQL(PKG_INDEX_CREATE_1);

		// installation
		db.execSQL(INSTALL_TABLE_CREATE);
		db.execSQL(INSTALL_INDEX_CREATE_1);
		db.execSQL(INSTALL_INDEX_CREATE_2);

		// app usage
		db.execSQL(USAGE_TABLE_CREATE);
		db.execSQL(USAGE_INDEX_CREATE_1);

		// app usage history (per package)
		db.execSQL(HISTORY_USAGE_TABLE_CREATE);
		db.execSQL(HISTORY_USAGE_INDEX_CREATE_1);
		
		// app usage history by categories
		db.execSQL(HISTORY_USAGE_CAT_TABLE_CREATE);
		db.execSQL(HISTORY_USAGE_CAT_INDEX_CREATE_1);

		// checky records
		db.execSQL(TABLE_CHECKY_CREATE);
		db.execSQL(TABLE_CHECKY_INDEX_CREATE_1);

		// activity records
		db.execSQL(TABLE_ACT_TABLE_CREATE);
		// After these, createCategoryTable builds and fills cat, as _UpgradeTo16 does on the
		// upgrade path.
		db.execSQL(TABLE_ACT_INDEX_CREATE_1);

		//
		// predef part

		// Category
		createCategoryTable(db);
	}
	
	/**
	 * Step 16 to 17 adds the per-category history table and its cid index.
	 */
	private void _UpgradeTo17(SQLiteDatabase db) {
		db.execSQL(HISTORY_USAGE_CAT_TABLE_CREATE);
		db.execSQL(HISTORY_USAGE_CAT_INDEX_CREATE_1);
	}
	/**
	 * Step 15 to 16 creates and seeds cat. It throws if cat already exists, which stops the
	 * upgrade through the rethrow in onUpgrade.
	 */
	private void _UpgradeTo16(SQLiteDatabase db) {
		
		createCategoryTable(db);
	}

	/**
	 * Step 14 to 15 adds pkg.ucat. Existing rows read -1 from the column default.
	 */
	private void _UpgradeTo15(SQLiteDatabase db) {
		// User-Defined app category
		db.execSQL("ALTER TABLE " + TABLE_PKG + " ADD COLUMN "
				+ FLDPKG_UCAT + " INTEGER DEFAULT " + DEF_CATEGORY_NONDEFINED);
	}
	
	/**
	 * Step 13 to 14 adds pkg.cat. Existing rows read -1 from the column default.
	 */
	private void _UpgradeTo14(SQLiteDatabase db) {
		// app category
		db.execSQL("ALTER TABLE " + TABLE_PKG + " ADD COLUMN "
				+ FLDPKG_CAT + " INTEGER DEFAULT " + DEF_CATEGORY_NONDEFINED);
	}
	
	/**
	 * Step 12 to 13 adds usage.noty with default 0.
	 */
	private void _UpgradeTo13(SQLiteDatabase db) {
		// usage flags
		db.execSQL("ALTER TABLE " + TABLE_USAGE + " ADD COLUMN "
				+ FLDUSAG_NOTY + " INTEGER DEFAULT 0");
	}
	
	/**
	 * Step 11 to 12 adds pkg.ast. Existing rows read DEF_APPAST_UNKNOWN.
	 */
	private void _UpgradeTo12(SQLiteDatabase db) {
		// app usage analyse state
		db.execSQL("ALTER TABLE " + TABLE_PKG + " ADD COLUMN "
				+ FLDPKG_AST + " INTEGER DEFAULT " + DEF_APPAST_UNKNOWN);
	}
	
	/**
	 * Step 10 to 11. TRIM returns NULL only for a NULL input, so only rows whose pkg is NULL are
	 * deleted and rows with blank text stay.
	 */
	private void _UpgradeTo11(SQLiteDatabase db) {
		db.execSQL("DELETE FROM  pkg WHERE TRIM(pkg) ISNULL;");	
	}

	/**
	 * Step 9 to 10 adds act.dur and then derives a duration for each older row from the gap to the
	 * next later row. A failed ALTER propagates to onUpgrade; failures after it are logged and
	 * swallowed, so the chain goes on to step 11.
	 */
	public final void _UpgradeTo10(SQLiteDatabase db) {
		// duration
		db.execSQL("ALTER TABLE " + TABLE_ACT + " ADD COLUMN "
				+ FLDACT_DUR + " INTEGER DEFAULT 0");

		Cursor curSelSrc = null;
		try {
			// Newest rows come first, so each row after the first is compared with the row read
			// just before it, which is later in time.
			curSelSrc = db.query(TABLE_ACT, new String[] { "_id", FLDACT_ENTRY_TIME, FLDACT_DUR },
					null, null, null, null, FLDACT_ENTRY_TIME + " DESC", null);
			if (curSelSrc == null)
				return;
			else {
				if (curSelSrc.moveToFirst()) {
					long iTmp = 0;
					long iVal;
					long iLastTimeVal = 0;
					int iRow = 0;
					SQLiteStatement sqliteSta = null;
					try {
						// Sits inside the transaction SQLiteOpenHelper opens around onUpgrade, and
						// groups all row updates.
						db.beginTransaction();

						// Compiled once and rebound for each row.
						sqliteSta = db.compileStatement("UPDATE "
								+ TABLE_ACT + " SET " + FLDACT_DUR
								+ "=? WHERE _id=?");
						
						long acRowId = 0;
						do {
							acRowId = curSelSrc.getLong(0);
							iVal = curSelSrc.getLong(1);
							iTmp = curSelSrc.getLong(2);
							
						// rows are sorted by time descending: the duration runs
						// until the time of the previously read (later) row
						if(iRow >= 1 && iTmp == 0){
							// Example: times 300, 200, 50 read in that order. The row at 300 is
							// skipped as the first, the row at 200 gets 300 - 200 = 100, and the
							// row at 50 gets 200 - 50 = 150. Equal times give 0 and leave the row
							// unchanged.
							if((iTmp = iLastTimeVal - iVal) > 0){
								try {
									sqliteSta.bindLong(1, iTmp);
									sqliteSta.bindLong(2, acRowId);
									sqliteSta.execute();
								} catch (Exception e) {
									CommonUtils.logError(appContext, "_UpgradeTo10.update.execute", e);
								}
							}
						}
						
						iRow++;
						// Set for every row, including skipped ones, so the next gap is always
						// taken from the row directly above in time.
						iLastTimeVal = iVal;
						
						} while (curSelSrc.moveToNext());

						// Reached only when the loop finished without an exception escaping it.
						db.setTransactionSuccessful();
					} catch (Exception e) {
						CommonUtils.logError(appContext, "_UpgradeTo10.update", e);
					} finally {
						try {
							curSelSrc.close();
							db.endTransaction();
							
							if(sqliteSta != null)
								sqliteSta.close();
						} catch (Exception e) {
							CommonUtils.logError(appContext, "_UpgradeTo10.end", e);
						}
					}
				}
			}
		} catch (Exception e) {
			// Query failures are logged here and not rethrown, so step 10 ends with dur added but
			// unfilled.
			CommonUtils.logError(appContext, "_UpgradeTo10.query", e);
		}
	}
	
	/**
	 * Step 8 to 9 creates act without dur; _UpgradeTo10 adds it. It reuses the shared time index
	 * constant.
	 */
	private void _UpgradeTo9(SQLiteDatabase db) {
		// activity table, without duration
		db.execSQL("CREATE TABLE " + TABLE_ACT + " (" //
				+ "_id INTEGER PRIMARY KEY, " //
				+ FLDACT_ENTRY_TIME + " INTEGER DEFAULT 0, " //
				+ FLDACT_ENTRY_TYPE + " INTEGER DEFAULT 0, " //
				+ FLDACT_ENTRY_PKG + " INTEGER DEFAULT 0" //
				+ ");");
		db.execSQL(TABLE_ACT_INDEX_CREATE_1);
	}
	
	/**
	 * Step 7 to 8 creates the checky table and its time index from the same constants as onCreate.
	 */
	private void _UpgradeTo8(SQLiteDatabase db) {
		// checky table
		db.execSQL(TABLE_CHECKY_CREATE);
		db.execSQL(TABLE_CHECKY_INDEX_CREATE_1);
	}

	/**
	 * Step 6 to 7 adds usage.acount with default 0.
	 */
	private void _UpgradeTo7(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_USAGE + " ADD COLUMN "
				+ FLDUSAG_ACOUNT + " INTEGER DEFAULT 0");
	}

	/**
	 * Step 5 to 6 adds pkg.aiflag with default 0.
	 */
	private void _UpgradeTo6(SQLiteDatabase db) {
		// pkg aiflag
		db.execSQL("ALTER TABLE " + TABLE_PKG + " ADD COLUMN "
				+ FLDPKG_AI_FLAG + " INTEGER DEFAULT 0");
	}

	/**
	 * Step 4 to 5 creates the per-package history table and its pid index.
	 */
	private void _UpgradeTo5(SQLiteDatabase db) {
		// history usage per package
		db.execSQL(HISTORY_USAGE_TABLE_CREATE);
		db.execSQL(HISTORY_USAGE_INDEX_CREATE_1);
	}

	/**
	 * Step 3 to 4 deletes every usage row. The table itself stays.
	 */
	private void _UpgradeTo4(SQLiteDatabase db) {
		// clear usage records
		db.execSQL("DELETE FROM " + TABLE_USAGE);
	}

	/**
	 * Step 2 to 3 creates usage with pid before time, unlike USAGE_TABLE_CREATE. Later steps add
	 * acount and noty.
	 */
	private void _UpgradeTo3(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USAGE + " (" //
				+ "_id INTEGER PRIMARY KEY, " + FLDUSAG_PKG
				+ " INTEGER DEFAULT 0, " //
				+ FLDUSAG_TIME + " INTEGER DEFAULT 0, " //
				+ FLDUSAG_DUR + " INTEGER DEFAULT 0" //
				+ ");");
		db.execSQL("CREATE INDEX " + TABLE_USAGE + "_" + FLDUSAG_PKG + "_"
				+ FLDUSAG_TIME + " ON " + TABLE_USAGE + " ( " + FLDUSAG_PKG
				+ "," + FLDUSAG_TIME + " );");
	}

	/**
	 * Step 1 to 2 adds pkg.type with default 3. IF NOT EXISTS lets the index statement pass when
	 * pkg_type already exists.
	 */
	private void _UpgradeTo2(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_PKG + " ADD COLUMN "
				+ FLDPKG_TYPE + " INTEGER DEFAULT 3");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_PKG + "_"
				+ FLDPKG_TYPE + " ON " + TABLE_PKG + " ( " + FLDPKG_TYPE
				+ " );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Posted before any check, so it also appears for the null and read-only cases below.
		CommonUtils.postNotification(appContext, "upgrade db v" + oldVersion
				+ " => v" + newVersion);

		// The null and read-only cases only post a notification and change nothing.
		if (db == null)
			CommonUtils.postNotification(appContext, "upgrade db error: db is null");
		else if (db.isReadOnly())
			CommonUtils.postNotification(appContext, "upgrade db error: readonly");
		else if (oldVersion >= newVersion)
			return;
		else {

			// The switch starts at the stored version. Example: oldVersion 14 enters case 14 and
			// runs _UpgradeTo15, _UpgradeTo16 and _UpgradeTo17 in order.
			if (oldVersion < 17) {
				// each step falls through to the next; a failed step stops the upgrade
				switch (oldVersion) {
				case 1:
					try {
						_UpgradeTo2(db);
					} catch (Throwable e) {
						// Rethrowing ends onUpgrade with an exception. SQLiteOpenHelper then
						// rolls back and does not store newVersion, so the upgrade runs again
						// on a later open.
						CommonUtils.logError(appContext, "upgrade db v1=>v2", e);
						throw new RuntimeException(e);
					}
				case 2:
					try {
						_UpgradeTo3(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v2=>v3", e);
						throw new RuntimeException(e);
					}
				case 3:
					try {
						_UpgradeTo4(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v3=>v4", e);
						throw new RuntimeException(e);
					}
				case 4:
					try {
						_UpgradeTo5(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v4=>v5", e);
						throw new RuntimeException(e);
					}
				case 5:
					try {
						_UpgradeTo6(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v5=>v6", e);
						throw new RuntimeException(e);
					}
				case 6:
					try {
						_UpgradeTo7(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v6=>v7", e);
						throw new RuntimeException(e);
					}
				case 7:
					try {
						_UpgradeTo8(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v7=>v8", e);
						throw new RuntimeException(e);
					}
				case 8:
					try {
						_UpgradeTo9(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v8=>v9", e);
						throw new RuntimeException(e);
					}
				case 9:
					try {
						_UpgradeTo10(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v9=>v10", e);
						throw new RuntimeException(e);
					}
				case 10:
					try {
						_UpgradeTo11(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v10=>v11", e);
						throw new RuntimeException(e);
					}
				case 11:
					try {
						_UpgradeTo12(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v11=>v12", e);
						throw new RuntimeException(e);
					}
				case 12:
					try {
						_UpgradeTo13(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v12=>v13", e);
						throw new RuntimeException(e);
					}
				case 13:
					try {
						_UpgradeTo14(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v13=>v14", e);
						throw new RuntimeException(e);
					}
				case 14:
					try {
						_UpgradeTo15(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v14=>v15", e);
						throw new RuntimeException(e);
					}
				case 15:
					try {
						_UpgradeTo16(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v15=>v16", e);
						throw new RuntimeException(e);
					}
				// This is the last step. A failure here is logged and rethrown like the others.
				case 16:
					try {
						_UpgradeTo17(db);
					} catch (Throwable e) {
						CommonUtils.logError(appContext, "upgrade db v16=>v17", e);
						throw new RuntimeException(e);
					}

				// Within this branch only a version below 1 lands here, and nothing runs for it.
				default:
					break;
				}
			} else {

				// Reached only when oldVersion is at least 17 and below newVersion. It drops every
				// table and index, which deletes all stored data. IF EXISTS keeps a missing one
				// from throwing.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_PKG);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_PKG + "_"
						+ FLDPKG_TYPE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSTALL);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_INSTALL + "_"
						+ FLDINST_TIME);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_INSTALL + "_"
						+ FLDINST_PKG);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_USAGE);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_USAGE + "_"
						+ FLDUSAG_PKG + "_" + FLDUSAG_TIME);

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_H_USAGE);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_H_USAGE + "_"
						+ FLDHU_PKG);
				
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_H_USAGE_CAT);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_H_USAGE_CAT + "_"
						+ FLDHC_CID);
				
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECKY);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_CHECKY + "_"
						+ FLDCHCK_TIME);
				
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACT);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_ACT + "_"
						+ FLDACT_ENTRY_TIME);
				
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAT);
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_CAT + "_"
						+ FLDCAT_NUM);

				// Rebuilds the full current schema, reseeds cat and posts the create notification.
				onCreate(db);
			}
		}
	}
}
