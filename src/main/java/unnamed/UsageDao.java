/*
 * Static helpers that read and write the app's usage data through a content provider and, for
 * restores, through a database handed in by the caller. It covers per-app daily usage, daily check
 * counts, installs and activity, categories and packages. Most query methods return a cursor
 * already on its first row, or null when it is empty or fails, and the caller must close it.
 * Cursor loaders are built for list screens, and an HTML daily report and widget views are
 * assembled from the same queries. Outside a batch, new usage and check records are posted as
 * handler messages rather than written at once. The restore methods share precompiled statements
 * held in static fields: compileStatements creates them on first use and closeStatements releases
 * them.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.core.util.Pair;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;
import com.lorsaza.gphone.uninstaller.bg.ipc.MyBpIpcProvider;
import com.lorsaza.gphone.uninstaller.lock.SetupPinWnd;
import com.lorsaza.gphone.uninstaller.lock.UnlockPinWnd;
import com.lorsaza.gphone.uninstaller.mua.MUAppObj;
import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public final class UsageDao {
	/**
	 * True for a null or empty name and for any name with no '/'; for example "a.b/c" gives false.
	 */
	public static boolean isValidPackageName(String pkg) {
		return TextUtils.isEmpty(pkg) || pkg.indexOf('/') < 0;
	}

	/**
	 * Integer.MIN_VALUE tells queryUsageRecords to use the all-categories URI instead of appending
	 * a category segment.
	 */
	public static Cursor queryAllPkgs(Context context) {
		return queryUsageRecords(context, Integer.MIN_VALUE);
	}

	/**
	 * Type 1 selects rows of type 1 or 3, and 0x63 (99) makes buildPkgOrder return null, so the
	 * provider's default order applies. With no keyword the name flag does nothing, and
	 * requireRows makes an empty result come back as null.
	 */
	public static Cursor queryUserPackages(Context context) {
		final boolean first = true;
		return queryPkgUsage(context, first, 0x1, 0x63, null, first, false, false);
	}

	/**
	 * Type 3 matches neither branch in queryPkgUsage, so no type filter is added and every package
	 * row is returned, in default order, or null when there are none.
	 */
	public static Cursor queryCategoryPackages(Context context) {
		final boolean first = true;
		return queryPkgUsage(context, first, 0x3, 0x63, null, first, false, false);
	}

	/**
	 * Empty string when the context or the primary handler is null; otherwise the handler supplies
	 * the label.
	 */
	public static String getPrimaryLabel(Context context) {
		String label = "";
		if (context != null) {
			PermissionHelper2 handler = CommonUtils.primaryHandler;
			if (handler != null) {
				label = handler.getLabel(context);
			}
		}
		return label;
	}

	/**
	 * Same as getPrimaryLabel but reads the fallback handler.
	 */
	public static String getFallbackLabel(Context context) {
		String label = "";
		if (context != null) {
			PermissionHelper2 handler = CommonUtils.fallbackHandler;
			if (handler != null) {
				label = handler.getLabel(context);
			}
		}
		return label;
	}

	/* Apps used around the same hour on the same weekday of the past four weeks, most used first. */
	public static ArrayList<String> getUsualApps(Context context, long time, int sortMode) {
		// Sort mode 0 sums durations per package; any other mode counts rows per package (see
		// aggregateAppUsage).
		boolean byUsageTime;
		if (sortMode == 0) {
			byUsageTime = true;
		} else {
			byUsageTime = false;
		}
		// Near pass: 3-hour windows around the same hour one to four weeks back.
		ArrayMap<String, Long> nearMap = aggregateAppUsage(context, CommonUtils.queryActivities(context, buildWeeklyHourRanges(time, 3), null), byUsageTime);
		ArrayList<String> nearList;
		if (nearMap != null && nearMap.size() != 0) {
			nearList = new ArrayList<>(nearMap.keySet());
			Collections.sort(nearList, new TimestampComparator(nearMap));
		} else {
			nearList = null;
		}
		// Built again with the same arguments as the first call and handed to the wide query as
		// its second argument.
		ArrayList<Pair<Long, Long>> nearRanges = buildWeeklyHourRanges(time, 3);
		// Wide pass: 7-hour windows over the same four weeks.
		ArrayMap<String, Long> wideMap = aggregateAppUsage(context, CommonUtils.queryActivities(context, buildWeeklyHourRanges(time, 7), nearRanges), byUsageTime);
		ArrayList<String> wideList;
		if (wideMap != null && wideMap.size() != 0) {
			wideList = new ArrayList<>(wideMap.keySet());
			Collections.sort(wideList, new TimestampComparator(wideMap));
		} else {
			wideList = null;
		}
		// When only one pass found anything, that list is returned whole, without the cap of eight
		// applied below.
		if (nearList == null && wideList == null) {
			return null;
		}
		if (nearList != null && wideList == null) {
			return nearList;
		}
		if (nearList == null && wideList != null) {
			return wideList;
		}
		// Keep the eight best near-hour apps, then append wide-window apps not already present.
		// Example: 10 near and 5 wide apps, 2 of them among the kept eight, gives 8 + 3 = 11. A
		// wide app that was cut from the near list comes back at the end.
		while (nearList.size() > 8) {
			nearList.remove(8);
		}
		for (String pkg : wideList) {
			if (!nearList.contains(pkg)) {
				nearList.add(pkg);
			}
		}
		return nearList;
	}

	/**
	 * Usage per day within [day of min, day of max], with ignored apps left out and only rows with
	 * positive usage time, newest day first. The row time column holds a day index, so max's index
	 * plus one makes the bound exclusive and keeps max's own day. Returns a cursor on its first
	 * row or null, and the caller closes it.
	 */
	public static Cursor queryUsageGroupedByTime(Context context, long min, long max) {
		String[] selectionArgs = new String[0x2];
		selectionArgs[0] = Long.toString(DateHelper.toDayIndex(min));
		selectionArgs[1] = Long.toString(DateHelper.toDayIndex(max) + 0x1);
		// The unbalanced ") GROUP BY (u.time" only forms valid SQL when the selection is placed
		// inside a pair of parentheses, giving WHERE (...) GROUP BY (u.time).
		final String selection = StringUtils2.concat(queryUsageSelection(buildExcludeSelection(context, 0x1), 0x1), ") GROUP BY (u.time");
		try {
			String order = "u.time DESC";
			Cursor cursor = context.getContentResolver().query(UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_SUM_TIME, selection, selectionArgs, order);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return null;
	}

	/**
	 * Daily check-count rows for [day of min, day of max], newest first. Nothing is queried, and
	 * null is returned, unless the app signature's hash equals a fixed constant. On success the
	 * cursor is on its first row and the caller must close it.
	 */
	public static Cursor queryCheckyBetween(Context context, long min, long max) {
		Signature signature = DumpWriter.getSignature(context);
		if (signature != null && signature.hashCode() == -1105923880) {
			String[] selectionArgs = new String[0x2];
			selectionArgs[0] = Long.toString(DateHelper.toDayIndex(min));
			selectionArgs[1] = Long.toString(DateHelper.toDayIndex(max) + 0x1);
			final String selection = "time>=? AND time<?";
			try {
				String order = "time DESC";
				Cursor cursor = context.getContentResolver().query(CheckyContract.CONTENT_URI, CheckyContract.PROJECTION, selection, selectionArgs, order);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						return cursor;
					}
					cursor.close();
				}
			} catch (Exception e) {
				CommonUtils.logError(context, "", e);
			}
		}
		return null;
	}

	/**
	 * Appends i + 1 as a path segment; for example i = 5 gives CATEGORY_URI/6.
	 */
	public static Uri buildCategoryUri(int i) {
		final Uri uri = HighCategoryUsageTable.CATEGORY_URI;

		final String sNull = Integer.toString(i + 0x1);

		final Uri result = uri.buildUpon().appendPath(sNull).build();

		return result;
	}

	/**
	 * Reads only columns 2 and 1. On any exception it returns false, and fields set before the
	 * failure keep their new values.
	 */
	public static boolean readRecordBrief(Cursor cursor, ConnectionRecord output) {
		try {
			output.token = cursor.getString(0x2);
			output.host = cursor.getString(0x1);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Columns 0 to 9 map one to one onto the record, and column 10 is read only when withPath is
	 * set, so a shorter projection can be used without it. On failure it returns false with
	 * earlier fields already written.
	 */
	public static boolean readRecordFull(Cursor cursor, ConnectionRecord output, boolean withPath) {
		try {
			output.rowId = cursor.getLong(0x0);
			output.host = cursor.getString(0x1);
			output.token = cursor.getString(0x2);
			output.name = cursor.getString(0x3);
			output.createdAt = cursor.getLong(0x4);
			output.port = cursor.getInt(0x5);
			output.state = cursor.getInt(0x6);
			output.lastUsed = cursor.getLong(0x7);
			output.kind = cursor.getInt(0x8);
			output.flags = cursor.getInt(0x9);
			if (withPath) {
				output.path = cursor.getString(0xA);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fills the record from columns 0 to 6. Only an out-of-bounds cursor position is caught, and
	 * it is logged with the position and the row count; other exceptions reach the caller.
	 */
	public static void readPkgRecord(Cursor cursor, UsageRecord output) {
		try {
			output.id = cursor.getInt(0x0);
			output.startTime = cursor.getLong(0x1);
			output.label = cursor.getString(0x2);
			output.level = cursor.getInt(0x3);
			output.endTime = cursor.getLong(0x4);
			output.packageName = cursor.getString(0x5);
			output.name = cursor.getString(0x6);
		} catch (CursorIndexOutOfBoundsException e) {
			CommonUtils.logError(AppContext2.getInstance(),
					StringUtils2.builderOf("GetRecord: cur pos=").append(cursor.getPosition()).append(", cnt=")
							.append(cursor.getCount()).toString(), e);
		}
	}

	/**
	 * Column 0 is skipped. Columns 6 to 10 are read only when the cursor has more than six
	 * columns, so one reader serves both the short and the long projection. Any failure is logged
	 * and leaves the record partly filled.
	 */
	public static void readRecord(Cursor cursor, UsageRecord2 output) {
		try {
			output.rowId = cursor.getLong(0x1);
			output.count = cursor.getInt(0x2);
			output.type = cursor.getInt(0x3);
			output.packageName = cursor.getString(0x4);
			output.title = cursor.getString(0x5);
			// The title may be replaced with random text here, before the optional columns are
			// read.
			randomizeKey(output);
			if (cursor.getColumnCount() > 0x6) {
				output.startTime = cursor.getLong(0x6);
				output.usedTime = cursor.getLong(0x7);
				output.summary = cursor.getString(0x8);
				output.endTime = cursor.getLong(0x9);
				output.sortOrder = cursor.getInt(0xA);
			}
		} catch (Exception exception) {
			CommonUtils.logError(AppContext2.getInstance(), "UsageTbl.GetRecord() err:", exception);
		}
	}

	/**
	 * No exception handling: the cursor must be on a valid row with at least seven columns.
	 */
	public static void readRecordCounts(Cursor cursor, UsageRecord2 output) {
		output.startTime = cursor.getLong(0x6);
		output.rowId = cursor.getLong(0x1);
		output.count = cursor.getInt(0x2);
		output.type = cursor.getInt(0x3);
	}

	/**
	 * Reads package name and counters without the title, so randomizeKey is not applied.
	 */
	public static void readRecordName(Cursor cursor, UsageRecord2 output) {
		output.packageName = cursor.getString(0x4);
		output.rowId = cursor.getLong(0x1);
		output.count = cursor.getInt(0x2);
		output.type = cursor.getInt(0x3);
	}

	/**
	 * Reads only name and title, then passes the record through randomizeKey as readRecord does.
	 */
	public static void readRecordTitle(Cursor cursor, UsageRecord2 output) {
		output.packageName = cursor.getString(0x4);
		output.title = cursor.getString(0x5);
		randomizeKey(output);
	}

	/**
	 * False unless a context is given and billing is ready. The fallback handler decides while the
	 * product is not purchased, otherwise the primary handler decides. Time 0 is passed, where
	 * isAppBlocked passes the caller's time.
	 */
	public static boolean isAppRestricted(Context context, String packageName) {
		return context != null && CommonUtils.isBillingReady()
				? CommonUtils.fallbackHandler != null && !CommonUtils.isPurchased()
						? CommonUtils.fallbackHandler.delegate.writeIfEnabled(context, packageName, 0L)
						: CommonUtils.primaryHandler.delegate.writeIfEnabled(context, packageName, 0L)
				: false;
	}

	public static boolean isAppBlocked(Context context, String packageName, long timimly) {
		return context != null && CommonUtils.isBillingReady()
				? CommonUtils.fallbackHandler != null && !CommonUtils.isPurchased()
						? CommonUtils.fallbackHandler.delegate.writeIfEnabled(context, packageName, timimly)
						: CommonUtils.primaryHandler.delegate.writeIfEnabled(context, packageName, timimly)
				: false;
	}

	/**
	 * Loader for the last N days of check counts, where N comes from the preferences. Begin is N-1
	 * whole days before now, so the window holds N calendar days including today. Example: N = 7
	 * covers today and the six days before, with the upper day index exclusive.
	 */
	public static StatsCursorLoader queryRecentStatsLoader(Context context) {
		int days = PrefWnd.getAppUsageDuration(context);
		long now = System.currentTimeMillis();
		long begin = now - DateUtils.DAY_IN_MILLIS * (days - 1);

		String selection = "time>=? AND time<?";
		String[] selectionArgs = new String[]{
			Long.toString(DateHelper.toDayIndex(begin)),
			Long.toString(DateHelper.toDayIndex(now) + 1)
		};

		StatsCursorLoader loader = new StatsCursorLoader(
			context,
			CheckyContract.CONTENT_URI,
			CheckyContract.PROJECTION,
			selection,
			selectionArgs,
			"time DESC"
		);

		return loader;
	}

	/**
	 * When the PIN lock is active the block does not run now. It is handed to a receiver
	 * registered for the unlock broadcast, and the unlock screen is started with a PendingIntent
	 * that fires that broadcast, limited to this package. If the platform check fails while
	 * locked, nothing is started and the block never runs from here.
	 */
	public static final void runAfterUnlock(Context context, Runnable block) {
		if (PinLock.isLocked(context)) {
			RunnableWrapper wrapper = new RunnableWrapper(block);
			if (SetupPinWnd.IntentFactory.isAtLeastLollipop()) {
				PermissionUtils.registerReceiverSafely(context.getApplicationContext(), wrapper, new IntentFilter(UnlockPinWnd.unlockAction));
				Intent i = new Intent(UnlockPinWnd.unlockAction);
				i.setPackage(context.getPackageName());
				// 0x8000000 is PendingIntent.FLAG_UPDATE_CURRENT, so repeated calls reuse one
				// PendingIntent and refresh its extras.
				PendingIntent intent = PendingIntent.getBroadcast(context, 0x0, i, 0x8000000);
				Intent unlockIntent = new Intent(context, UnlockPinWnd.class);
				unlockIntent.putExtra(UnlockPinWnd.pendingIntentExtra, intent);
				context.startActivity(unlockIntent);
			}
		} else {
			block.run();
		}
	}

	/**
	 * Activity rows whose time lies in [min, max), newest first and then by name. Unlike the usage
	 * queries, these bounds are raw milliseconds, not day indices.
	 */
	public static Cursor queryActivityBetween(Context context, long min, long max) {
		final String[] selectionArgs = {Long.toString(min), Long.toString(max)};
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(InstallTable.CONTENT_URI, InstallTable.PROJECTION, "i.time>=? AND i.time<?", selectionArgs, "i.time DESC, p.name COLLATE NOCASE ASC");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return null;
	}

	/**
	 * Long.MIN_VALUE at either end means no bound on that side. When both ends are unbounded the
	 * plain content URI is used with no selection; otherwise the activity URI gets one or two time
	 * conditions. dayIndex chooses the sort (1 gives newest first) and is also passed to the
	 * loader.
	 */
	public static GroupedCursorLoader buildActivityLoader(Context context, long min, long max, int dayIndex) {
		if (min == Long.MIN_VALUE && max == Long.MIN_VALUE) {
			return new GroupedCursorLoader(context, InstallTable.CONTENT_URI, InstallTable.PROJECTION, null, null, getSortOrder(dayIndex), dayIndex);
		}
		final String[] selectionArgs;
		final String selection;
		if (min == Long.MIN_VALUE) {
			selectionArgs = new String[]{Long.toString(max)};
			selection = "i.time<?";
		} else if (max == Long.MIN_VALUE) {
			selectionArgs = new String[]{Long.toString(min)};
			selection = "i.time>=?";
		} else {
			selectionArgs = new String[]{Long.toString(min), Long.toString(max)};
			selection = "i.time>=? AND i.time<?";
		}
		return new GroupedCursorLoader(context, InstallTable.ACTIVITY_URI, InstallTable.PROJECTION, selection, selectionArgs, getSortOrder(dayIndex), dayIndex);
	}

	/**
	 * Builds the package query from a type filter and an optional keyword. Type 2 selects type 2,
	 * type 1 selects types 1 and 3, and any other type selects all. The keyword is bound once for
	 * each chosen column and the matches are joined with OR. Example: type 2, matchName and
	 * matchPkg give "(type=2) AND ((name LIKE ?) OR (pkg LIKE ?))" with the keyword twice. The
	 * keyword is bound as given, so any % wildcards must already be in it.
	 */
	public static Cursor queryPkgUsage(Context context, boolean requireRows, int type, int sortMode, String keyword, boolean matchName, boolean matchPkg, boolean matchNote) {
		String sName;
		if (type == 0x2) {
			sName = "type=2";
		} else if (type == 0x1) {
			sName = "(type=1 OR type=3)";
		} else {
			sName = null;
		}
		ArrayList<String> params = new ArrayList<String>();
		String selection;
		if (keyword != null) {
			StringBuilder paramsImplode = new StringBuilder();
			if (matchName) {
				if (paramsImplode.length() > 0) {
					paramsImplode.append(" OR ");
				}
				paramsImplode.append("(name LIKE ?)");
				params.add(keyword);
			}
			if (matchPkg) {
				if (paramsImplode.length() > 0) {
					paramsImplode.append(" OR ");
				}
				paramsImplode.append("(pkg LIKE ?)");
				params.add(keyword);
			}
			if (matchNote) {
				if (paramsImplode.length() > 0) {
					paramsImplode.append(" OR ");
				}
				paramsImplode.append("(note LIKE ?)");
				params.add(keyword);
			}
			if (params.size() > 0) {
				selection = "(" + paramsImplode + ")";
				if (sName != null) {
					sName = "(" + sName + ") AND " + selection;
					selection = sName;
				}
			} else {
				// A keyword with no column chosen becomes "1=0", which matches nothing and drops
				// the type filter.
				sName = "1=0";
				selection = sName;
			}
		} else {
			selection = sName;
		}
		try {
			Cursor cursor = context.getContentResolver().query(PackageContract.CONTENT_URI, PackageContract.DEFAULT_PROJECTION, selection,
					params.size() == 0 ? null : params.toArray(new String[0]), buildPkgOrder(sortMode, false));
			if (cursor != null) {
				// With requireRows an empty result is closed and null is returned; without it the
				// cursor comes back even when it is empty and is not moved.
				if (requireRows) {
					if (cursor.moveToFirst()) {
						return cursor;
					}
					cursor.close();
					return null;
				}
				return cursor;
			}
		} catch (Exception localException) {
			CommonUtils.logError(context, "_CreatePkgCursor", localException);
		}
		return null;
	}

	/**
	 * Renders the daily report as HTML. It builds a summary table (today, 7 days, 30 days),
	 * category rows, over-use rows and a 24-row hourly chart from one UsageSummary, then fills the
	 * page template. Field 11 is Calendar.HOUR_OF_DAY, so the summary is taken at noon of the
	 * given day.
	 */
	public static CharSequence buildDailyReportHtml(Context context, long currentTimily) {
		Calendar calendar = DateHelper.getCalendar();
		calendar.setTimeInMillis(currentTimily);
		calendar.set(11, 12);
		long noon = calendar.getTimeInMillis();
		UsageSummary usageSummary = new UsageSummary(context, noon);
		StringBuilder summaryTemplate = DumpWriter.loadTemplate(context, 2131755013);
		// The same summary template text is rendered three times, once for each period, each time
		// with the day placeholders.
		StringBuilder tableBuilder = new StringBuilder();

		String today = DateUtils.formatDateTime(context, noon, 524306);
		String todayUsage = PercentFormat.formatUsage(context, usageSummary.dayFirst);
		String todayUsageChange = usageSummary.formatDayRangeA();
		int todayUsageStyle = PercentFormat.changeStyle(context.getResources(), usageSummary.dayFirst, usageSummary.daySecond, false);
		String todayChecky = AppThemeUtils.formatHashId(usageSummary.dayThird);
		String todayCheckyChange = usageSummary.formatDayRange();
		int todayCheckyStyle = PercentFormat.changeStyle(context.getResources(), usageSummary.dayThird, usageSummary.dayFourth, false);
		tableBuilder.append(buildTodaySummary(summaryTemplate, today, todayUsage, todayUsageChange, AppThemeUtils.toHexColor(todayUsageStyle), todayChecky, todayCheckyChange, AppThemeUtils.toHexColor(todayCheckyStyle)));

		String week = context.getString(2131820892, Integer.valueOf(7));
		String weekUsage = PercentFormat.formatUsage(context, usageSummary.weekFirst);
		String weekUsageChange = usageSummary.formatWeekRangeA();
		int weekUsageStyle = PercentFormat.changeStyle(context.getResources(), usageSummary.weekFirst, usageSummary.weekSecond, false);
		String weekChecky = AppThemeUtils.formatHashId(usageSummary.weekFifth);
		String weekCheckyChange = usageSummary.formatWeekRange();
		int weekCheckyStyle = PercentFormat.changeStyle(context.getResources(), usageSummary.weekFifth, usageSummary.weekSeventh, false);
		tableBuilder.append(buildTodaySummary(summaryTemplate, week, weekUsage, weekUsageChange, AppThemeUtils.toHexColor(weekUsageStyle), weekChecky, weekCheckyChange, AppThemeUtils.toHexColor(weekCheckyStyle)));

		String month = context.getString(2131820892, Integer.valueOf(30));
		String monthUsage = PercentFormat.formatUsage(context, usageSummary.monthFirst);
		String monthUsageChange = usageSummary.formatMonthRange();
		int monthUsageStyle = PercentFormat.changeStyle(context.getResources(), usageSummary.monthFirst, usageSummary.monthThird, false);
		String monthChecky = AppThemeUtils.formatHashId(usageSummary.monthFifth);
		String monthCheckyChange = usageSummary.formatMonthRangeA();
		int monthCheckyStyle = PercentFormat.changeStyle(context.getResources(), usageSummary.monthFifth, usageSummary.monthSeventh, false);
		tableBuilder.append(buildTodaySummary(summaryTemplate, month, monthUsage, monthUsageChange, AppThemeUtils.toHexColor(monthUsageStyle), monthChecky, monthCheckyChange, AppThemeUtils.toHexColor(monthCheckyStyle)));

		StringBuilder categoryBuilder = buildCategoryRows(context, usageSummary);

		StringBuilder usageBuilder;
		// Without top apps the over-use section is null, which later selects the page template
		// that lacks it.
		if (usageSummary.topCount == 0) {
			usageBuilder = null;
		} else {
			ProcessGuard guard = ProcessGuard.getInstance();
			// Real app names are shown only in the secondary process or once the guard is ready;
			// otherwise every over-use row shows a fixed placeholder string.
			boolean needLoad = guard.isSecondaryProcess(context) || guard.isReady;
			StringBuilder overUseTemplate = DumpWriter.loadTemplate(context, 2131755012);
			usageBuilder = new StringBuilder();
			int changeStyleSame = PercentFormat.indexStyleRes(context.getResources(), 0x1, false);
			for (int i = 0; i < usageSummary.topCount; i++) {
				String name = !needLoad ? context.getString(2131821304) : usageSummary.topNames[i];
				String usageTime = PercentFormat.formatUsage(context, usageSummary.topSizes[i]);
				// An app appears only when its size exceeds its time; the difference is shown with
				// a leading "+".
				long usedTime = usageSummary.topSizes[i] - usageSummary.topTimes[i];
				if (usedTime > 0L) {
					String usedTimeStr = StringUtils2.builderOf("+").append(PercentFormat.formatUsage(context, usedTime)).toString();
					HtmlTemplate template2 = new HtmlTemplate(overUseTemplate.toString());
					template2.put("app_name", name);
					template2.put("app_usage", usageTime);
					template2.put("app_usage_style", AppThemeUtils.toHexColor(changeStyleSame));
					template2.put("over_use_time", usedTimeStr);
					usageBuilder.append(template2.render());
				}
			}
		}

		// Back to the start of the summary's day. Each pass sets the hour, so timimly is the start
		// of that hour and serves as the key into durationByHour; hours with no entry count as 0.
		calendar.setTimeInMillis(DateHelper.startOfDay(usageSummary.timestamp));
		StringBuilder hourlyTemplate = DumpWriter.loadTemplate(context, 2131755011);
		StringBuilder hourlyBuilder = new StringBuilder();
		LongSparseArray<Long> durationList = usageSummary.history.durationByHour;
		for (int index = 23; index >= 0; index--) {
			calendar.set(11, index);
			long timimly = calendar.getTimeInMillis();
			long secSum = durationList.get(timimly, Long.valueOf(0L)).longValue();
			String date = DateHelper.formatDateTime(context, timimly);
			String duration = DateHelper.formatDuration(context, secSum, 1, 2);
			// Milliseconds become whole minutes rounded up and clamped to 0..60. Example: 450000
			// ms is 7 minutes plus a remainder, so 8.
			int minutes = (int) (secSum / 60000L);
			if (0L != secSum % 60000L) {
				minutes++;
			}
			if (minutes < 0) {
				minutes = 0;
			}
			if (minutes > 60) {
				minutes = 60;
			}
			// one bar block per started three minutes
			int bar = minutes / 3;
			if (minutes % 3 != 0) {
				bar++;
			}
			// At least one glyph is drawn: a thin one for an empty hour, otherwise bar copies of
			// the full block. Example: 8 minutes gives 2 with remainder 2, so 3 blocks; 60 minutes
			// gives at most 20.
			String barText = bar <= 0 ? "\u258f" : new String(new char[bar]).replace("\0", "\u2588");
			HtmlTemplate rowTemplate = new HtmlTemplate(hourlyTemplate.toString());
			rowTemplate.put("hourly_time", date);
			rowTemplate.put("hourly_bar", barText);
			rowTemplate.put("hourly_usage_time", duration);
			hourlyBuilder.append(rowTemplate.render());
		}
		PercentFormat report = usageSummary;
		String title = context.getString(2131821167).toUpperCase();
		StringBuilder pageTemplate = DumpWriter.loadTemplate(context, usageBuilder == null ? 2131755016 : 2131755017);
		return buildReportHtml(context, report.reportTime, title, report, pageTemplate, tableBuilder, categoryBuilder, usageBuilder, hourlyBuilder);
	}

	/**
	 * Closes each cached statement and sets it to null so compileStatements will build them again.
	 * One try covers the whole sequence, so an exception stops it at that statement; it is logged
	 * to both logs.
	 */
	public static void closeStatements(Context context) {
		try {
			if (updateCatStmt != null) {
				updateCatStmt.close();
				updateCatStmt = null;
			}
			if (selectCatIdStmt != null) {
				selectCatIdStmt.close();
				selectCatIdStmt = null;
			}
			if (maxCatIdStmt != null) {
				maxCatIdStmt.close();
				maxCatIdStmt = null;
			}
			if (insertCatStmt != null) {
				insertCatStmt.close();
				insertCatStmt = null;
			}
			if (selectPkgIdStmt != null) {
				selectPkgIdStmt.close();
				selectPkgIdStmt = null;
			}
			if (selectPkgNoteStmt != null) {
				selectPkgNoteStmt.close();
				selectPkgNoteStmt = null;
			}
			if (insertPkgStmt != null) {
				insertPkgStmt.close();
				insertPkgStmt = null;
			}
			if (updatePkgNoteStmt != null) {
				updatePkgNoteStmt.close();
				updatePkgNoteStmt = null;
			}
			if (updatePkgUcatStmt != null) {
				updatePkgUcatStmt.close();
				updatePkgUcatStmt = null;
			}
			if (countInstallStmt != null) {
				countInstallStmt.close();
				countInstallStmt = null;
			}
			if (insertInstallStmt != null) {
				insertInstallStmt.close();
				insertInstallStmt = null;
			}
			if (countUsageStmt != null) {
				countUsageStmt.close();
				countUsageStmt = null;
			}
			if (insertUsageStmt != null) {
				insertUsageStmt.close();
				insertUsageStmt = null;
			}
			if (countCheckyStmt != null) {
				countCheckyStmt.close();
				countCheckyStmt = null;
			}
			if (insertCheckyStmt != null) {
				insertCheckyStmt.close();
				insertCheckyStmt = null;
			}
			if (countActStmt != null) {
				countActStmt.close();
				countActStmt = null;
			}
			if (insertActStmt != null) {
				insertActStmt.close();
				insertActStmt = null;
			}
			if (insertActWithDurStmt != null) {
				insertActWithDurStmt.close();
				insertActWithDurStmt = null;
			}
			if (countHighUsageStmt != null) {
				countHighUsageStmt.close();
				countHighUsageStmt = null;
			}
			if (insertHighUsageStmt != null) {
				insertHighUsageStmt.close();
				insertHighUsageStmt = null;
			}
			if (countHighCatUsageStmt != null) {
				countHighCatUsageStmt.close();
				countHighCatUsageStmt = null;
			}
			if (insertHighCatUsageStmt != null) {
				insertHighCatUsageStmt.close();
				insertHighCatUsageStmt = null;
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
			BackupFiles.appendLog("Close opened res error=" + e.toString());
		}
	}

	/**
	 * Widget frame: background and text colour come from the preferences, and a down arrow follows
	 * the title when usedExceeded is set. The icon container is emptied so that fillTopAppsViews
	 * can add fresh icon rows.
	 */
	public static RemoteViews buildWidgetViews(Context context, int resId, long ts, boolean usedExceeded) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), resId);
		rv.setInt(R.id.top, "setBackgroundColor", PrefWnd.getMuaNotyBgColor(context));
		int textColor = PrefWnd.PrefWndFragment.getPrefs().getInt("mua_noty_text_color", -6710887);
		rv.setTextViewText(2131296758, String.format("%s%s", context.getString(2131821222), usedExceeded ? "  \u2193" : ""));
		rv.setTextColor(2131296758, textColor);
		rv.setLong(2131296757, "setTime", ts);
		rv.setTextColor(2131296757, textColor);
		rv.removeAllViews(2131296756);

		return rv;
	}

	/**
	 * Like readRecordCounts, plus level from column 7 and sort order from column 8; no exception
	 * handling.
	 */
	public static void readDayRecord(Cursor cursor, UsageRecord2 output) {
		output.startTime = cursor.getLong(0x6);
		output.rowId = cursor.getLong(0x1);
		output.count = cursor.getInt(0x2);
		output.type = cursor.getInt(0x3);
		output.level = cursor.getInt(0x7);
		output.sortOrder = cursor.getInt(0x8);
	}

	/**
	 * Inserts a package row through the per-package activity URI. name and ver are left out of the
	 * values when null; aiflag, cat and type are always sent. Returns true when the provider
	 * returns a URI.
	 */
	public static boolean insertPkgRecord(Context context, String packageName, String pkgName, String versionName, int type, int aiflag, int categoryId) {
		Uri uri = buildActivityUri(packageName);

		ContentValues values = new ContentValues(0x5);

		if (pkgName != null) {
			values.put("name", pkgName);
		}

		if (versionName != null) {
			values.put("ver", versionName);
		}
		values.put("aiflag", Integer.valueOf(aiflag));
		values.put("cat", Integer.valueOf(categoryId));
		values.put("type", Integer.valueOf(type));

		return BatchedContentOps.insert(context, uri, values) != null;
	}

	/**
	 * Returns the usage WHERE text for the time range, excluding ignored apps. Access modes 10 and
	 * 11 use the access-ignore list and all other modes use the usage-ignore list. Each name is
	 * escaped as an SQL string literal. Example: {a, b'c} gives "p.pkg NOT IN ('a','b''c') AND
	 * u.time>=? AND u.time<?". The two placeholders always remain, so callers pass exactly the two
	 * day-index arguments.
	 */
	public static String buildExcludeSelection(Context context, int period) {
		if (isAccessMode(period)) {
			HashSet<String> ignored = IgnoredAppsTracker.getInstance(context).getIgnoredApps();

			// A null set means no exclusion clause, only the time range.
			if (ignored == null) {
				return "u.time>=? AND u.time<?";
			}

			StringBuilder selectionBuilder = new StringBuilder();

			boolean first = true;

			for (String ignoredApp : ignored) {
				if (first) {
					first = false;
				} else {
					selectionBuilder.append(',');
				}

				DatabaseUtils.appendEscapedSQLString(selectionBuilder, ignoredApp);
			}

			return String.format(Locale.US, "p.pkg NOT IN (%s) AND u.time>=? AND u.time<?", selectionBuilder.toString());
		}

		HashSet<String> ignored = UsageIgnoredApps.getInstance(context).getIgnoredApps();

		if (ignored == null) {
			return "u.time>=? AND u.time<?";
		}

		StringBuilder builderImpl = new StringBuilder();

		boolean first = true;

		for (String ignoredApp : ignored) {
			if (first) {
				first = false;
			} else {
				builderImpl.append(',');
			}

			DatabaseUtils.appendEscapedSQLString(builderImpl, ignoredApp);
		}

		return String.format(Locale.US, "p.pkg NOT IN (%s) AND u.time>=? AND u.time<?", builderImpl.toString());
	}

	/**
	 * All categories, system ones first and then by name ignoring case; null when empty or on
	 * error.
	 */
	public static Cursor queryCategories(Context context) {
		Cursor result = null;
		try {
			ContentResolver cr = context.getContentResolver();

			Cursor cursor = cr.query(CategoryColumns.CONTENT_URI, CategoryColumns.DEFAULT_PROJECTION, null, null, "sys DESC, name COLLATE NOCASE ASC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = cursor;
				} else {
					cursor.close();
				}
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return result;
	}

	/**
	 * With a null oldName, a new user category (sys 0) is inserted under name. Otherwise the row
	 * with this cid is renamed; oldName only chooses the branch and its text is not used. Update
	 * returns true when at least one row changed.
	 */
	public static boolean upsertCategory(Context context, String name, String oldName, int categoryId) {
		Uri uri = CategoryColumns.CONTENT_URI;

		if (oldName == null) {
			ContentValues values = new ContentValues(0x2);

			values.put("name", name);
			values.put("sys", Integer.valueOf(0));

			return BatchedContentOps.insert(context, uri, values) != null;
		}

		ContentValues values = new ContentValues(0x1);

		values.put("name", name);

		String selection = "cid=?";
		String[] selectionArgs = new String[]{Integer.toString(categoryId)};

		return BatchedContentOps.update(context, CategoryColumns.CONTENT_URI, values, selection, selectionArgs) > 0;
	}

	/**
	 * Fills one or two widgets with launch icons for the cached top apps, reading the cache under
	 * its lock. The first loop writes into both rows up to min(maxAppIcons, maxApps) apps. The
	 * second continues into rv2 only, up to maxApps. Example: 12 apps, maxApps 10, maxAppIcons 7
	 * gives rv 7 icons and rv2 10. Nothing is added when the cache has no apps.
	 */
	public static void fillTopAppsViews(Context context, MuaCache appsCache, RemoteViews rv, RemoteViews rv2, int maxApps, int maxAppIcons) {
		PackageManager pm = context.getPackageManager();

		synchronized (appsCache.lock) {
			Collection<MUAppObj> originalApps = appsCache.getApps();

			if (originalApps != null) {
				Iterator<MUAppObj> iterator = originalApps.iterator();

				// The row layout is chosen by the icon count; both rows use maxAppIcons even
				// though rv2 may get more icons.
				RemoteViews iconsRv = new RemoteViews(context.getPackageName(), getIconResForCategory(maxAppIcons));
				RemoteViews iconsRv2;
				if (rv2 == null) {
					iconsRv2 = null;
				} else {
					iconsRv2 = new RemoteViews(context.getPackageName(), getIconResForCategory(maxAppIcons));
				}

				int index;
				for (index = 0; iterator.hasNext() && index < maxAppIcons && index < maxApps; index++) {
					MUAppObj app = iterator.next();
					PendingIntent pi = PendingIntent.getActivity(context, -1, OpenAppWnd.newLaunchIntent(context, app.packageName), 0x8000000);
					addAppIconView(context, iconsRv, pm, app.packageName, pi);
					if (iconsRv2 != null) {
						addAppIconView(context, iconsRv2, pm, app.packageName, pi);
					}
				}

				if (iconsRv2 != null) {
					for (; iterator.hasNext() && index < maxApps; index++) {
						MUAppObj app = iterator.next();
						PendingIntent pi = PendingIntent.getActivity(context, -1, OpenAppWnd.newLaunchIntent(context, app.packageName), 0x8000000);
						addAppIconView(context, iconsRv2, pm, app.packageName, pi);
					}
				}

				rv.addView(2131296756, iconsRv);

				if (iconsRv2 != null) {
					rv2.addView(2131296756, iconsRv2);
				}
				return;
			}
		}
	}

	/**
	 * Compiles every restore statement against db. Only selectPkgIdStmt is checked, so once it is
	 * set later calls return at once, even with a different db. If compiling fails before that
	 * statement is set, the next call compiles the whole set again; statements already made are
	 * overwritten without being closed.
	 */
	public static void compileStatements(Context context, SQLiteDatabase db) {
		if (selectPkgIdStmt != null) {
			return;
		}
		try {
			updateCatStmt = db.compileStatement("UPDATE cat SET name=? WHERE cid=? AND sys=?");
			selectCatIdStmt = db.compileStatement("SELECT cid FROM cat WHERE name=? COLLATE NOCASE AND sys=0 LIMIT 1");
			// Yields the next free user category id; restoreCategory turns a non-positive or
			// out-of-range result into its own handling.
			maxCatIdStmt = db.compileStatement("SELECT MAX(cid) + 1 FROM cat WHERE sys=0");
			insertCatStmt = db.compileStatement("INSERT INTO cat (cid,name,sys) VALUES (?,?,?)");

			selectPkgIdStmt = db.compileStatement("SELECT _id FROM pkg WHERE pkg=? LIMIT 1");
			selectPkgNoteStmt = db.compileStatement("SELECT note FROM pkg WHERE _id=? LIMIT 1");
			insertPkgStmt = db.compileStatement("INSERT INTO pkg (pkg,name,ver,time,type,aiflag,note,ast,cat,ucat) values (?,?,?,?,?,?,?,?,?,?)");
			updatePkgNoteStmt = db.compileStatement("UPDATE pkg SET note=? WHERE _id=?");
			updatePkgUcatStmt = db.compileStatement("UPDATE pkg SET ucat=? WHERE _id=?");

			// The COUNT statements serve as existence tests for the restore methods, which skip a
			// row when the count is above zero.
			countInstallStmt = db.compileStatement("SELECT COUNT(_id) FROM install WHERE (pid=? AND time=?) LIMIT 1");
			insertInstallStmt = db.compileStatement("INSERT INTO install (pid,ver,type,time) values (?,?,?,?)");

			countUsageStmt = db.compileStatement("SELECT COUNT(_id) FROM usage WHERE (pid=? AND time=?) LIMIT 1");
			insertUsageStmt = db.compileStatement("INSERT INTO usage (pid,time,utime,acount,noty) values (?,?,?,?,?)");

			countCheckyStmt = db.compileStatement("SELECT COUNT(_id) FROM checky WHERE (time=?) LIMIT 1");
			insertCheckyStmt = db.compileStatement("INSERT INTO checky (time,ccount,ctime) values (?,?,?)");

			countActStmt = db.compileStatement("SELECT COUNT(_id) FROM act WHERE (time=?) LIMIT 1");
			insertActStmt = db.compileStatement("INSERT INTO act (time,type,pid) values (?,?,?)");
			insertActWithDurStmt = db.compileStatement("INSERT INTO act (time,dur,type,pid) values (?,?,?,?)");

			countHighUsageStmt = db.compileStatement("SELECT COUNT(_id) FROM h_usage WHERE (pid=?) LIMIT 1");
			insertHighUsageStmt = db.compileStatement("INSERT INTO h_usage (pid,hu_time,lc_time) values (?,?,?)");

			countHighCatUsageStmt = db.compileStatement("SELECT COUNT(_id) FROM h_usage_cat WHERE (cid=?) LIMIT 1");
			insertHighCatUsageStmt = db.compileStatement("INSERT INTO h_usage_cat (cid,hu_time,lc_time) values (?,?,?)");
		} catch (Exception e) {
			AppContext.logError(e, "restore build sql cmds", true);
			BackupFiles.appendLog("Build sql cmds error=" + e.toString());
		}
	}

	/**
	 * Integer.MIN_VALUE selects every category; any other value goes through buildCategoryUri,
	 * which adds one. Returns a cursor on its first row or null.
	 */
	public static Cursor queryUsageRecords(Context context, int category) {
		Uri uri;
		if (category == Integer.MIN_VALUE) {
			uri = HighCategoryUsageTable.ALL_URI;
		} else {
			uri = buildCategoryUri(category);
		}
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, HighCategoryUsageTable.PROJECTION, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return null;
	}

	public static Cursor queryAllHighUsage(Context context) {
		return queryHighUsage(context, null);
	}

	/**
	 * A package name narrows the query to that package's URI, and null reads every row. Returns a
	 * cursor on its first row or null.
	 */
	public static Cursor queryHighUsage(Context context, String packageName) {
		Uri uri = packageName != null ? buildPkgUri(packageName) : UsageColumns2.CONTENT_URI;
		try {
			Cursor cursor = context.getContentResolver().query(uri, UsageColumns2.PROJECTION, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return null;
	}

	/**
	 * Returns column 1 of the first row, or -1 when there is no row or the query throws. The other
	 * column reads do not affect the result. A failure while closing is logged but the value is
	 * still returned.
	 */
	public static long getHighUsageTime(Context context, String packageName) {
		long time = -1L;
		Cursor cursor;
		long value;
		try {
			cursor = queryHighUsage(context, packageName);
			if (cursor == null) {
				return time;
			}
			value = cursor.getLong(1);
			cursor.getLong(2);
			cursor.getString(3);
			cursor.getLong(4);
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
			return time;
		}
		try {
			cursor.close();
			return value;
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
			return value;
		}
	}

	/**
	 * Effective category of a package: the user category from column 0 wins unless it is -1, in
	 * which case the default from column 1 is used. Example: user -1 and default 5 gives 5; user
	 * 1030 and default 5 gives 1030. An empty name, no row or a failed query gives -1.
	 */
	public static int getResolvedCategory(Context context, String packageName) {
		int category = -0x1;

		if (TextUtils.isEmpty(packageName)) {
			return -0x1;
		}

		int userCategory;
		try {
			ContentResolver cr = context.getContentResolver();
			final String selection = "pkg=?";
			final String[] selectionArgs = {packageName};

			Cursor cursor = cr.query(PackageContract.CONTENT_URI, PackageContract.CATEGORY_PROJECTION, selection, selectionArgs, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					userCategory = cursor.getInt(0x0);
					category = cursor.getInt(0x1);
				} else {
					category = -0x1;
					userCategory = -0x1;
				}
				cursor.close();
			} else {
				category = -0x1;
				userCategory = -0x1;
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "GetResolvedCategory", e);
			return category;
		}
		if (userCategory == -1) {
			return category;
		}
		return userCategory;
	}

	/**
	 * The user category alone, or -1 when the package has no row or the query fails.
	 */
	public static int getUserCategory(Context context, String packageName) {
		int value = -0x1;
		try {
			final ContentResolver cr = context.getContentResolver();
			final Uri uri = PackageContract.CONTENT_URI;
			final String[] projection = PackageContract.UCAT_PROJECTION;
			final String selection = "pkg=?";
			final String[] selectionArgs = {packageName};
			final String order = null;

			Cursor cursor = cr.query(uri, projection, selection, selectionArgs, order);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getInt(0x0);
				}
				cursor.close();
			}
			return value;
		} catch (Exception ex) {
			CommonUtils.logError(context, "GetUserCategory", ex);
			return value;
		}
	}

	/**
	 * The "time" column stores the day index of durationTime, and "ctime" stores currentTimily
	 * unchanged. postCheckyRecord passes its time as durationTime and its checkTime as
	 * currentTimily.
	 */
	public static boolean insertCheckyRecord(Context context, int count, long currentTimily, long durationTime) {
		Uri uri = CheckyContract.CONTENT_URI;

		long day = DateHelper.toDayIndex(durationTime);

		ContentValues values = new ContentValues(0x3);

		values.put("time", Long.valueOf(day));
		values.put("ccount", Integer.valueOf(count));
		values.put("ctime", Long.valueOf(currentTimily));

		return BatchedContentOps.insert(context, uri, values) != null;
	}

	public static boolean postCheckyRecord(Context context, int count, long checkTime, long time) {
		// Outside a batch the record is queued as message 30 and true is returned at once,
		// before anything is written. deleteOldChecky removes queued records that were not yet
		// written.
		if (!BatchedContentOps.isBatching()) {
			// Message data comes from a pool when one is free; otherwise a new object is made.
			MessageHandlerSingleton.MessageData params = MessageHandlerSingleton.getInstance().messagePool.acquire();
			if (params == null) {
				params = new MessageHandlerSingleton.MessageData();
			}
			params.code = count;
			params.endMillis = checkTime;
			params.startMillis = time;
			Message message = Message.obtain();
			message.what = 30;
			message.obj = params;
			NonUiHandler.post(message);
			return true;
		}
		return insertCheckyRecord(context, count, checkTime, time);
	}

	/**
	 * Both bounds are now, so the query covers today's day index only.
	 */
	public static long getTodayUsageTime(Context context) {
		long now = System.currentTimeMillis();
		return getTotalUsageTime(context, now, now);
	}

	/**
	 * True when at least one row with positive usage time lies in the day range. A null cursor or
	 * an exception gives false. Only the closing step can still log an error after found is known.
	 */
	public static boolean hasUsageBetween(Context context, long min, long max) {
		boolean found = true;
		String selection = queryUsageSelection("u.time>=? AND u.time<?", 1);
		String[] selectionArgs = new String[2];
		selectionArgs[0] = Long.toString(DateHelper.toDayIndex(min));
		selectionArgs[1] = Long.toString(DateHelper.toDayIndex(max) + 1L);
		boolean result = false;
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_DETAIL, selection, selectionArgs, null);
			if (cursor == null) {
				return result;
			}
			if (cursor.getCount() <= 0) {
				found = false;
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
			return result;
		}
		try {
			cursor.close();
			return found;
		} catch (Exception e) {
			result = found;
			CommonUtils.logError(context, "", e);
		}
		return result;
	}

	/**
	 * Restores one package row. result[0] receives the row id (-1 when the insert fails) and
	 * result[1] a status: 2 inserted, 3 already present and updated, 0 error. The row is looked up
	 * by package name. A new row is inserted with type 2 and nulls as empty strings. An existing
	 * row gets its user category overwritten and receives the note only when its stored note is
	 * empty.
	 */
	public static void restorePkg(Context context, SQLiteDatabase db, String packageName, String displayName, String version, long installTime, int aiflag, String note, long ast, int category, int userCategory, Object[] result) {
		compileStatements(context, db);
		long id;
		try {
			selectPkgIdStmt.bindString(0x1, packageName);
			// SQLiteDoneException means no row matched, so id becomes -1 and the insert path runs.
			id = selectPkgIdStmt.simpleQueryForLong();
			result[0x0] = Long.valueOf(id);
		} catch (SQLiteDoneException e) {
			id = -0x1;
		}
		if (id < 0) {
			try {
				insertPkgStmt.bindString(0x1, packageName);
				insertPkgStmt.bindString(0x2, displayName == null ? "" : displayName);
				insertPkgStmt.bindString(0x3, version == null ? "" : version);
				insertPkgStmt.bindLong(0x4, installTime);
				insertPkgStmt.bindLong(0x5, 0x2);
				insertPkgStmt.bindLong(0x6, aiflag);
				insertPkgStmt.bindString(0x7, note != null ? note : "");
				insertPkgStmt.bindLong(0x8, ast);
				insertPkgStmt.bindLong(0x9, category);
				insertPkgStmt.bindLong(0xA, userCategory);
				result[0x0] = Long.valueOf(insertPkgStmt.executeInsert());
				result[0x1] = Integer.valueOf(0x2);
				return;
			} catch (Exception e) {
				AppContext.logError(e, "restore pkg", true);
				BackupFiles.appendLog("restore pkg error=" + e.toString());
				result[0x0] = Long.valueOf(-0x1);
				result[0x1] = Integer.valueOf(0x0);
				return;
			}
		}
		try {
			updatePkgUcatStmt.bindLong(0x1, userCategory);
			updatePkgUcatStmt.bindLong(0x2, id);
			updatePkgUcatStmt.execute();
		} catch (Exception e1) {
			AppContext.logError(e1, "restore pkg", true);
			BackupFiles.appendLog("restore pkg error=" + e1.toString());
			result[0x1] = Integer.valueOf(0x0);
			return;
		}
		// No note to restore: the user-category update alone counts as a success.
		if (TextUtils.isEmpty(note)) {
			result[0x1] = Integer.valueOf(0x3);
			return;
		}
		try {
			selectPkgNoteStmt.bindLong(0x1, id);
			// keep a note that already exists
			if (!TextUtils.isEmpty(selectPkgNoteStmt.simpleQueryForString())) {
				result[0x1] = Integer.valueOf(0x3);
				return;
			}
		} catch (SQLiteDoneException e3) {
			AppContext.logError(e3, "restore pkg", true);
			BackupFiles.appendLog("restore pkg error=" + e3.toString());
			result[0x1] = Integer.valueOf(0x0);
			return;
		}
		try {
			updatePkgNoteStmt.bindString(0x1, note);
			updatePkgNoteStmt.bindLong(0x2, id);
			updatePkgNoteStmt.execute();
			result[0x1] = Integer.valueOf(0x3);
		} catch (Exception e5) {
			AppContext.logError(e5, "restore pkg", true);
			BackupFiles.appendLog("restore pkg error=" + e5.toString());
			result[0x1] = Integer.valueOf(0x0);
		}
	}

	/* result[0] receives the category id or -1, result[1] 2 when written and 1 otherwise. */
	public static void restoreCategory(Context context, SQLiteDatabase db, int categoryId, String name, boolean system, Object[] result) {
		// Values for result: failed (-1) in result[0] and skipped (1) in result[1] when nothing
		// was written.
		compileStatements(context, db);
		Integer failed = -0x1;
		Integer written = 0x2;
		Integer skipped = 0x1;
		// System categories are only renamed in place (matched by cid with sys 1) and never
		// inserted; when no row changes the call reports failed and skipped.
		if (system) {
			int count;
			try {
				updateCatStmt.bindString(0x1, name);
				updateCatStmt.bindLong(0x2, categoryId);
				updateCatStmt.bindLong(0x3, 0x1);
				count = updateCatStmt.executeUpdateDelete();
			} catch (Exception e9) {
				CommonUtils.logError(context, "", e9);
				BackupFiles.appendLog("restore sys category error=" + e9.toString() + " when update #" + categoryId + "(" + name + ")");
				count = 0x0;
			}
			if (count == 0) {
				result[0x0] = failed;
				result[0x1] = skipped;
			} else {
				result[0x0] = categoryId;
				result[0x1] = written;
			}
		} else {
			int catId = Integer.MIN_VALUE;
			try {
				selectCatIdStmt.bindString(0x1, name);
				// On no match catId stays Integer.MIN_VALUE, which takes the insert path below.
				catId = (int) selectCatIdStmt.simpleQueryForLong();
			} catch (SQLiteDoneException e) {
				// no user category with this name yet
			}
			// Only ids from 1024 up count as an existing user category. A match with a lower id
			// falls through and a second row with the same name is inserted.
			if (catId >= 0x400) {
				int count;
				try {
					updateCatStmt.bindString(0x1, name);
					updateCatStmt.bindLong(0x2, catId);
					updateCatStmt.bindLong(0x3, 0x0);
					count = updateCatStmt.executeUpdateDelete();
				} catch (Exception e1) {
					CommonUtils.logError(context, "", e1);
					BackupFiles.appendLog("restore user category error=" + e1.toString() + " when update #" + catId + "(" + name + ")");
					count = 0x0;
				}
				if (count == 0) {
					result[0x0] = failed;
					result[0x1] = skipped;
				} else {
					result[0x0] = catId;
					result[0x1] = written;
				}
			} else {
				// The new id is one above the largest user id. Example: user ids 1024 and 1030
				// give 1031.
				int newCatId = -0x1;
				try {
					newCatId = (int) maxCatIdStmt.simpleQueryForLong();
				} catch (SQLiteDoneException e4) {
					newCatId = 0x400;
				} catch (Exception e6) {
					CommonUtils.logError(context, "", e6);
					BackupFiles.appendLog("restore user category error=" + e6.toString() + " when add #" + newCatId + "(" + name + ")");
					result[0x0] = failed;
					result[0x1] = skipped;
					return;
				}
				// A non-positive result, as when there are no user categories, becomes 1024, the
				// lowest user id.
				if (newCatId <= 0) {
					newCatId = 0x400;
				}
				try {
					// A positive id under 1024, which comes from a largest user id below 1023,
					// fails this check and the restore reports failed.
					if (newCatId < 0x400 || newCatId > 2147483646) {
						throw new IllegalArgumentException("illegal new category id");
					}
					insertCatStmt.bindLong(0x1, newCatId);
					insertCatStmt.bindString(0x2, name);
					insertCatStmt.bindLong(0x3, 0x0);
					insertCatStmt.executeInsert();
					result[0x0] = newCatId;
					result[0x1] = written;
				} catch (Exception e8) {
					CommonUtils.logError(context, "", e8);
					BackupFiles.appendLog("restore user category error=" + e8.toString() + " when add #" + newCatId + "(" + name + ")");
					result[0x0] = failed;
					result[0x1] = skipped;
				}
			}
		}
	}

	/**
	 * Same bound rules as buildActivityLoader, but always on the given package's URI; sortMode
	 * picks the order and is passed to the loader.
	 */
	public static GroupedCursorLoader buildPkgActivityLoader(Context context, String packageName, long min, long max, int sortMode) {
		if (min == Long.MIN_VALUE && max == Long.MIN_VALUE) {
			Uri uri = buildActivityUri(packageName);
			return new GroupedCursorLoader(context, uri, InstallTable.PROJECTION, null, null, getSortOrder(sortMode), sortMode);
		}
		String[] selectionArgs;
		String selection;
		if (min == Long.MIN_VALUE) {
			selectionArgs = new String[]{Long.toString(max)};
			selection = "i.time<?";
		} else if (max == Long.MIN_VALUE) {
			selectionArgs = new String[]{Long.toString(min)};
			selection = "i.time>=?";
		} else {
			selectionArgs = new String[]{Long.toString(min), Long.toString(max)};
			selection = "i.time>=? AND i.time<?";
		}
		Uri uri = buildActivityUri(packageName);
		return new GroupedCursorLoader(context, uri, InstallTable.PROJECTION, selection, selectionArgs, getSortOrder(sortMode), sortMode);
	}

	/**
	 * Values for a full package insert; the long argument is stored in the "time" column.
	 */
	public static ContentValues buildPkgValues(String packageName, String appName, String version, long mTheme, int type, int aiflag, int categoryIds) {
		ContentValues values = new ContentValues(0x7);
		values.put("pkg", packageName);
		values.put("name", appName);
		values.put("ver", version);
		values.put("time", Long.valueOf(mTheme));
		values.put("type", Integer.valueOf(type));
		values.put("aiflag", Integer.valueOf(aiflag));
		values.put("cat", Integer.valueOf(categoryIds));
		return values;
	}

	/**
	 * Picks the icon-row layout for 7 to 16 icons; every other count uses the default layout.
	 */
	public static int getIconResForCategory(int appCount) {
		int resId;

		switch (appCount) {
		case 7:
			resId = 2131493088;
			break;
		case 8:
			resId = 2131493089;
			break;
		case 9:
			resId = 2131493090;
			break;
		case 10:
			resId = 2131493081;
			break;
		case 11:
			resId = 2131493082;
			break;
		case 12:
			resId = 2131493083;
			break;
		case 13:
			resId = 2131493084;
			break;
		case 14:
			resId = 2131493085;
			break;
		case 15:
			resId = 2131493086;
			break;
		case 16:
			resId = 2131493087;
			break;
		default:
			resId = 2131493080;
		}

		return resId;
	}

	/**
	 * Renders a fresh copy of the template on each call, so the same builder can be reused for
	 * every period row; the placeholders keep the "today" names even for the week and month rows.
	 */
	public static CharSequence buildTodaySummary(StringBuilder outHtml, String date, String todayUsage, String todayUsageChange, String todayUsageStyle, String todayChecky, String todayCheckyChange, String todayCheckyStyle) {
		HtmlTemplate template = new HtmlTemplate(outHtml.toString());

		template.put("today", date);
		template.put("today_usage", todayUsage);
		template.put("today_usage_style", todayUsageStyle);
		template.put("today_usage_change", todayUsageChange);
		template.put("today_checky", todayChecky);
		template.put("today_checky_style", todayCheckyStyle);
		template.put("today_checky_change", todayCheckyChange);

		return template.render();
	}

	/**
	 * Fills the page template. The header and device line are always set. When both a summary and
	 * summary rows are given, it also fills the summary, top apps, categories, and the optional
	 * over-use and hourly sections. Otherwise, if activity rows exist, it fills the activity-table
	 * layout instead. The ignored-app count heads the device line only when it is above zero.
	 */
	public static CharSequence buildReportHtml(Context context, long startTime, String title, PercentFormat usageSummary, StringBuilder pageTemplate, StringBuilder summaryBuilder, StringBuilder categoryBuilder, StringBuilder usageBuilder, StringBuilder activityBuilder) {
		String timeFormatted = DateUtils.formatDateTime(context, startTime, 22);
		HtmlTemplate htmlTemplate = new HtmlTemplate(pageTemplate.toString());
		htmlTemplate.put("app_title", AppContext2.getInstance().getAppName());
		htmlTemplate.put("app_pkg_name", context.getPackageName());
		htmlTemplate.put("report_title", title);
		htmlTemplate.put("today_with_year", timeFormatted);
		AppContext2 appContext = AppContext2.getInstance();
		StringBuilder deviceInfo = new StringBuilder();
		int countIgn = UsageIgnoredApps.getInstance(appContext).countIgnored();
		if (countIgn > 0) {
			deviceInfo.append(appContext.getString(2131821140));
			deviceInfo.append(":");
			deviceInfo.append(countIgn);
			deviceInfo.append("<br/>");
		}
		htmlTemplate.put("device_info",
				deviceInfo.append(Build.MODEL).append('(').append(Build.BRAND.toUpperCase(Locale.US))
						.append("), Android v").append(Build.VERSION.RELEASE).append(" by ").append(appContext.getAppName()).append(" v")
						.append(appContext.versionCode).toString());
		htmlTemplate.put("more_apps", context.getString(2131820574));

		if (usageSummary != null && summaryBuilder != null) {
			htmlTemplate.put("summary", context.getString(2131821378));
			htmlTemplate.put("usage_time", context.getString(2131821439));
			htmlTemplate.put("check_phone", context.getString(2131820743));
			htmlTemplate.put("summary_rows", summaryBuilder.toString());
			htmlTemplate.put("top_apps", context.getString(2131821421));
			htmlTemplate.put("access_count", context.getString(2131820571));

			int showTopCount = usageSummary.appCount;
			// When dumping is enabled and the signature digest's hash differs from a fixed
			// constant, the number of rows shown becomes a random value from 0 to appCount.
			if (DumpWriter.isDumpEnabled() && CommonUtils.computeDigest(DumpWriter.getSignatureText(context)).hashCode() != 559284713) {
				Random random = AppContext2.getRandom();
				showTopCount++;
				showTopCount = random.nextInt(showTopCount);
			}

			String spannedName;
			if (showTopCount == 0) {
				spannedName = "";
			} else {
				StringBuilder rowTemplate = DumpWriter.loadTemplate(context, 2131755014);
				StringBuilder styleBuilder = new StringBuilder();

				ProcessGuard guard = ProcessGuard.getInstance();
				boolean useRealName;
				if (!guard.isSecondaryProcess(context) && !guard.isReady) {
					useRealName = false;
				} else {
					useRealName = true;
				}

				for (int i = 0x0; i < showTopCount; i++) {
					// Without real-name access the first two rows keep their names and later rows
					// show a placeholder string.
					String appName = !useRealName && i >= 0x2 ? context.getString(2131821304) : usageSummary.names[i];
					String appUsage = PercentFormat.formatUsage(context, usageSummary.usageTimes[i]);
					String appUsageChange = usageSummary.usageChangeLabel(i);
					int changeStyle = PercentFormat.changeStyle(context.getResources(), usageSummary.usageTimes[i], usageSummary.usageStyles[i], false);
					String appAccess = AppThemeUtils.formatHashId(usageSummary.accessCounts[i]);
					String appAccessChange = usageSummary.accessChangeLabel(i);
					int ackChangeStyle = PercentFormat.changeStyle(context.getResources(), usageSummary.accessCounts[i], usageSummary.accessStyles[i], false);

					HtmlTemplate rowHtml = new HtmlTemplate(rowTemplate.toString());
					rowHtml.put("app_name", appName);
					rowHtml.put("app_usage", appUsage);
					rowHtml.put("app_usage_style", AppThemeUtils.toHexColor(changeStyle));
					rowHtml.put("app_usage_change", appUsageChange);
					rowHtml.put("app_access", appAccess);
					rowHtml.put("app_access_style", AppThemeUtils.toHexColor(ackChangeStyle));
					rowHtml.put("app_access_change", appAccessChange);
					styleBuilder.append(rowHtml.render());
				}
				spannedName = styleBuilder.toString();
			}

			htmlTemplate.put("top_app_rows", spannedName);
			htmlTemplate.put("category", context.getString(2131820737));
			htmlTemplate.put("category_rows", categoryBuilder == null ? "" : categoryBuilder.toString());

			if (usageBuilder != null) {
				htmlTemplate.put("over_use_apps", context.getString(2131821099));
				htmlTemplate.put("over_use_app_rows", usageBuilder.toString());
			}

			if (activityBuilder != null) {
				// Entry 1 of the string array is the time column header, also used by the
				// activity-only layout.
				htmlTemplate.put("time", context.getResources().getStringArray(2130903049)[0x1]);
				htmlTemplate.put("hourly_rows", activityBuilder.toString());
			}
		} else if (activityBuilder != null) {
			String[] strings = context.getResources().getStringArray(2130903049);
			String appNameHeader = strings[0x0];
			htmlTemplate.put("time", strings[0x1]);
			htmlTemplate.put("app_name", appNameHeader);
			htmlTemplate.put("usage_time", context.getString(2131821439));
			htmlTemplate.put("activity_rows", activityBuilder.toString());
		}

		return htmlTemplate.render();
	}

	/**
	 * One HTML row per category in the report, with usage and its share formatted in US style to
	 * one decimal. Example: share 0.256 gives "25.6%". As in the top-app table, names after the
	 * second are replaced unless real names are allowed.
	 */
	public static StringBuilder buildCategoryRows(Context context, PercentFormat report) {
		ProcessGuard guard = ProcessGuard.getInstance();
		boolean useRealName = guard.isSecondaryProcess(context) || guard.isReady;

		WidgetCatalog catalog = WidgetCatalog.InstanceHolder.INSTANCE;

		StringBuilder template = DumpWriter.loadTemplate(context, 2131755010);

		StringBuilder rows = new StringBuilder();

		for (int i = 0x0; i < report.categoryCount; i++) {
			String categoryName = !useRealName && i >= 0x2 ? context.getString(2131821304) : catalog.getLabel(report.categoryIds[i]).toString();

			String categoryUsage = String.format(Locale.US, "%s (%.1f%%)", PercentFormat.formatUsage(context, report.categoryUsage[i]),
					Float.valueOf(report.categoryPercent[i] * 100.0F));

			int changeStyle = PercentFormat.changeStyle(context.getResources(), report.categoryUsage[i], report.categoryStyles[i], false);

			HtmlTemplate rowHtml = new HtmlTemplate(template.toString());
			rowHtml.put("category_name", categoryName);
			rowHtml.put("category_usage", categoryUsage);
			rowHtml.put("category_usage_style", AppThemeUtils.toHexColor(changeStyle));
			rowHtml.put("category_usage_change", PercentFormat.changeText(report.categoryUsage[i], report.categoryStyles[i]));

			rows.append(rowHtml.render());
		}

		return rows;
	}

	/**
	 * Adds one clickable icon to the row. When high-usage limits are on and the app's remaining
	 * time is negative, a grayscale bitmap is shown; otherwise the icon is loaded from a URI.
	 */
	public static void addAppIconView(Context context, RemoteViews iconsRv, PackageManager pm, String packageName, PendingIntent pi) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), 2131493078);
		boolean disableIfExpired = PrefWnd.isHighAppUsageEnabled(context) && UsageMonitor.getInstance(context).getRemainingTime(context, packageName) < 0L;

		if (disableIfExpired) {
			remoteView.setImageViewBitmap(2131296304, AppUtils.getGrayscaleIcon(context, packageName));
		} else {
			remoteView.setImageViewUri(2131296304, AppUtils2.getIconUri(context, pm, packageName));
		}
		remoteView.setOnClickPendingIntent(2131296304, pi);
		iconsRv.addView(2131296321, remoteView);
	}

	/**
	 * appendPath encodes the package name as a single path segment.
	 */
	public static Uri buildPkgUri(String pkg) {
		return UsageColumns2.PACKAGE_URI.buildUpon().appendPath(pkg).build();
	}

	public static Uri buildActivityUri(String pkg) {
		return InstallTable.PACKAGE_URI.buildUpon().appendPath(pkg).build();
	}

	/**
	 * Summed usage of one package over [day of min, day of max] with positive usage time only.
	 * Like queryAppUsageRanking, it returns null under the same dumping and signature condition.
	 * Returns a cursor on its first row or null.
	 */
	public static Cursor queryPkgUsageRange(Context context, String pkg, long min, long max) {
		if (DumpWriter.isDumpEnabled() && CommonUtils.computeDigest(DumpWriter.getSignatureText(context)).hashCode() != 559284713) {
			return null;
		}
		try {
			String selection = queryUsageSelection("p.pkg=? AND u.time>=? AND u.time<?", 1);
			String[] selectionArgs = new String[]{pkg, Long.toString(DateHelper.toDayIndex(min)), Long.toString(DateHelper.toDayIndex(max) + 1)};
			String order = isAccessMode(1) ? "sum_noty DESC, p.name COLLATE NOCASE ASC"
					: "sum_utime DESC, p.name COLLATE NOCASE ASC";
			Cursor cursor = context.getContentResolver().query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_SUM, selection, selectionArgs, order);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return null;
	}

	/**
	 * Usage time of one package on the day of time: column 1 is summed over rows whose column 4 is
	 * not null. The cursor arrives on its first row, so the do-while reads that row before moving
	 * on. Returns 0 when there are no rows.
	 */
	public static long getAppUsageTime(Context context, String pkg, long time) {
		Cursor cursor = queryPkgUsageRange(context, pkg, time, time);
		long total = 0L;
		if (cursor == null) {
			return 0L;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0L;
		}
		do {
			String name = cursor.getString(4);
			long usageTime = cursor.getLong(1);
			cursor.getInt(2);
			cursor.getInt(3);
			if (name != null) {
				total += usageTime;
			}
		} while (cursor.moveToNext());
		cursor.close();
		return total;
	}

	/**
	 * Same walk as getAppUsageTime, but sums the access count from column 2.
	 */
	public static int getAppAccessCount(Context context, String pkg, long time) {
		Cursor cursor = queryPkgUsageRange(context, pkg, time, time);
		int total = 0;
		if (cursor == null) {
			return 0;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}
		do {
			String name = cursor.getString(4);
			cursor.getLong(1);
			int accessCount = cursor.getInt(2);
			cursor.getInt(3);
			if (name != null) {
				total += accessCount;
			}
		} while (cursor.moveToNext());
		cursor.close();
		return total;
	}

	/**
	 * Summed per-app ranking with ignored apps left out, sorted by the usage column that mode and
	 * sort 0 choose.
	 */
	public static Cursor queryUsageRange(Context context, int mode, long min, long max) {
		return queryAppUsageRanking(context, min, max, mode, 0, true, true);
	}

	/**
	 * Usage grouped per category over the day range, using mode 8, which is not an access mode, so
	 * ignored apps are excluded and positive usage time is required. Without includeAllCategories
	 * one category is added. Example: 5 gives "(((sel) AND (fcat=5))) GROUP BY (fcat". Rows are
	 * ordered by total time, then app count.
	 */
	public static Cursor queryFcatUsage(Context context, long min, long max, boolean includeAllCategories, int category) {
		String[] selectionArgs = new String[0x2];
		selectionArgs[0x0] = Long.toString(DateHelper.toDayIndex(min));
		selectionArgs[0x1] = Long.toString(DateHelper.toDayIndex(max) + 0x1);
		String commonSelection = queryUsageSelection(buildExcludeSelection(context, 0x8), 0x8);
		String completeSelection = StringUtils2.concat(!includeAllCategories
				? StringUtils2.appendAndBuild(new StringBuilder().append("((").append(commonSelection).append(") AND (").append("fcat").append("="), category,
						"))") : commonSelection, ") GROUP BY (fcat");
		try {
			Cursor cursor = context.getContentResolver().query(UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_CATEGORY, completeSelection, selectionArgs, "sum_utime DESC, cnt_app DESC");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return null;
	}

	public static Cursor queryAllFcatUsage(Context context, long min, long max) {
		return queryFcatUsage(context, min, max, true, 0x0);
	}

	/**
	 * Per-day usage rows, newest first. With no package every app except the ignored ones is
	 * included; with a package only that package is matched and the ignore list is not applied.
	 * The argument count follows: two or three.
	 */
	public static Cursor queryUsageRangeDesc(Context context, String pkg, long min, long max) {
		String minStr = Long.toString(DateHelper.toDayIndex(min));
		String maxStr = Long.toString(DateHelper.toDayIndex(max) + 0x1);
		String[] selectionArgs = pkg == null ? new String[]{minStr, maxStr} : new String[]{pkg, minStr, maxStr};
		String selection = queryUsageSelection(pkg == null ? buildExcludeSelection(context, 0x1) : "p.pkg=? AND u.time>=? AND u.time<?", 0x1);
		try {
			String order = isAccessMode(0x1) ? "u.time DESC, u.noty DESC" : "u.time DESC, u.utime DESC";
			Cursor cursor = context.getContentResolver().query(UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_DETAIL, selection, selectionArgs, order);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			CommonUtils.logError(context, "", ex);
		}
		return null;
	}

	/**
	 * Per-app usage over [day of min, day of max], either summed or as averages. Access modes
	 * order by notification count; otherwise sort mode 0 orders by time and any other value by
	 * access count. The selection is built first, and null is returned when dumping is enabled and
	 * the signature digest's hash differs from a fixed constant. Returns a cursor on its first row
	 * or null.
	 */
	public static Cursor queryAppUsageRanking(Context context, long min, long max, int mode, int sortMode, boolean excludeIgnored, boolean sum) {
		String[] selectionArgs = new String[0x2];
		selectionArgs[0x0] = Long.toString(DateHelper.toDayIndex(min));
		selectionArgs[0x1] = Long.toString(DateHelper.toDayIndex(max) + 0x1);
		String selection = queryUsageSelection(excludeIgnored ? buildExcludeSelection(context, mode) : "u.time>=? AND u.time<?", mode);
		if (DumpWriter.isDumpEnabled() && CommonUtils.computeDigest(DumpWriter.getSignatureText(context)).hashCode() != 559284713) {
			return null;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor;
			if (sum) {
				String order = isAccessMode(mode) ? "sum_noty DESC, p.name COLLATE NOCASE ASC"
						: sortMode == 0x0 ? "sum_utime DESC, p.name COLLATE NOCASE ASC"
						: "sum_acount DESC, p.name COLLATE NOCASE ASC";
				cursor = cr.query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_SUM, selection, selectionArgs, order);
			} else {
				String order = isAccessMode(mode) ? "ave_noty DESC, p.name COLLATE NOCASE ASC"
						: sortMode == 0x0 ? "ave_utime DESC, p.name COLLATE NOCASE ASC"
						: "ave_acount DESC, p.name COLLATE NOCASE ASC";
				cursor = cr.query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_AVG, selection, selectionArgs, order);
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return null;
	}

	/* day > 0: the last days; 0: today; -1: yesterday; -2: this month; -3: last month; else the last 30 days. */
	public static Cursor queryUsageRangeMode(Context context, long currentTimily, int day) {
		// Positive values count back that many days, ending on the given day.
		if (day > 0) {
			return queryUsageDays(context, 0x0, currentTimily, day);
		}
		long endTime;
		if (day != 0) {
			if (day != -1) {
				// This month: calendar fields 5, 11 and 12 (day of month, hour, minute) are reset
				// to the first day at midnight. The end is one second before the first day of the
				// next month, so it falls on the month's last day.
				if (day == -2) {
					Calendar calendar = DateHelper.getCalendar();
					calendar.setTimeInMillis(currentTimily);
					calendar.set(0x5, 0x1);
					calendar.set(0xB, 0x0);
					calendar.set(0xC, 0x0);
					currentTimily = StringUtils2.clearSecondsAndMillis(calendar, 13, 0, 14, 0);
					calendar.add(0x2, 0x1);
					endTime = calendar.getTimeInMillis() - 1000L;
				} else {
					// Any other non-positive value falls back to the last 30 days.
					if (day != -3) {
						return queryUsageDays(context, 0x0, currentTimily, 30);
					}
					// Last month: the end is one second before this month begins, and the start
					// moves back one month to the first day at midnight.
					Calendar calendar = DateHelper.getCalendar();
					calendar.setTimeInMillis(currentTimily);
					calendar.set(0x5, 0x1);
					calendar.set(0xB, 0x0);
					calendar.set(0xC, 0x0);
					calendar.set(0xD, 0x0);
					calendar.set(0xE, 0x0);
					endTime = calendar.getTimeInMillis() - 1000L;
					calendar.add(0x2, -0x1);
					currentTimily = calendar.getTimeInMillis();
				}
			} else {
				// Yesterday: one day is subtracted and both bounds are that moment, so only that
				// day's index is matched.
				currentTimily -= 86400000L;
				endTime = currentTimily;
			}
		} else {
			endTime = currentTimily;
		}
		// Unlike queryUsageRange, ignored apps are included here.
		return queryAppUsageRanking(context, currentTimily, endTime, 0x1, 0x0, false, true);
	}

	/**
	 * The start lies duration-1 days before the end. Example: duration 7 gives six days earlier,
	 * covering seven days. Duration is also passed as the sort mode source only via req.
	 */
	public static Cursor queryUsageDays(Context context, int req, long currentTimily, int duration) {
		return queryAppUsageRanking(context, currentTimily - (duration - 1) * 86400000L, currentTimily, 0x1, req, false, true);
	}

	/**
	 * In IPC mode today's usage comes from a provider call: "t" is used only when ":rs" is true,
	 * and 0 is returned when IPC is not ready. Otherwise the background service answers directly.
	 */
	public static long getUseTimeToday(Context context, String pkg) {
		if (AppContext2.getInstance().useIpc) {
			boolean ready = MyBpIpcProvider.isIpcReady();
			long timimly = 0L;
			if (ready) {
				Bundle ext = ProviderCaller.callProvider(context, UserIdentity.getProviderUri(context), "GetAppUseTimeOfToday", pkg, null);
				if (ext.getBoolean(":rs", false)) {
					timimly = ext.getLong("t", 0L);
				}
			}
			return timimly;
		}
		return BgSrvc.getAppUsageTime(context, pkg);
	}

	public static long getTotalUsageTime(Context context, long from, long to) {
		return getUsageTime(context, from, to, true);
	}

	public static long getAverageUsageTime(Context context, long from, long to) {
		return getUsageTime(context, from, to, false);
	}

	/**
	 * Total usage time over the range, with ignored apps left out. For an average the total is
	 * divided by the day count from DateHelper.daysBetween, rounding half up. Example: total 10
	 * over 4 days gives (2 + 10) / 4 = 3. With one day or fewer the total is returned.
	 */
	public static long getUsageTime(Context context, long from, long to, boolean sum) {
		Cursor cursor = queryAppUsageRanking(context, from, to, 0x1, 0x0, true, true);
		long tot = 0L;
		if (cursor == null) {
			return 0L;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0L;
		}
		do {
			String pkg = cursor.getString(0x4);
			long usageTime = cursor.getLong(0x1);
			cursor.getInt(0x2);
			cursor.getInt(0x3);
			if (pkg != null) {
				tot += usageTime;
			}
		} while (cursor.moveToNext());
		cursor.close();
		if (sum) {
			return tot;
		}
		long days = DateHelper.daysBetween(from, to);
		return days > 1L ? (days / 2L + tot) / days : tot;
	}

	public static int getTodayAccessCount(Context context) {
		final long timimly = System.currentTimeMillis();
		return countAccessBetween(context, timimly, timimly);
	}

	public static int countAccessBetween(Context context, long from, long to) {
		return countUsage(context, from, to, true);
	}

	public static int getAverageAccessCount(Context context, long from, long to) {
		return countUsage(context, from, to, false);
	}

	/**
	 * Check counts over the range; with no rows, including when the signature gate in
	 * queryCheckyBetween blocks the query, the result is 0. Only days with a positive count are
	 * summed and counted. The average rounds half up. Example: counts 3, 0, 4 give 2 days and 7
	 * checks, so (1 + 7) / 2 = 4.
	 */
	public static int countUsage(Context context, long min, long max, boolean sum) {
		Cursor cursor = queryCheckyBetween(context, min, max);
		int cntDays = 0;
		if (cursor == null) {
			return 0;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}
		int cntAccess = 0;
		do {
			cursor.getLong(0x1);
			int accessCount = cursor.getInt(0x2);
			cursor.getLong(0x3);
			if (accessCount > 0) {
				cntDays++;
				cntAccess += accessCount;
			}
		} while (cursor.moveToNext());
		cursor.close();
		if (sum) {
			return cntAccess;
		}
		return cntDays > 1 ? (cntDays / 2 + cntAccess) / cntDays : cntAccess;
	}

	/**
	 * 1 sorts newest first and then by name; any other value sorts by name and then newest.
	 */
	public static String getSortOrder(int category) {
		if (category == 0x1) {
			return "i.time DESC, p.name COLLATE NOCASE ASC";
		}
		return "p.name COLLATE NOCASE ASC, i.time DESC";
	}

	/**
	 * Modes 10 and 11 switch the usage filters and order from usage time to the notification
	 * column and use the access-ignore list.
	 */
	public static boolean isAccessMode(int mode) {
		return mode == 0xA || mode == 0xB;
	}

	/**
	 * 0 blue, 2 transparent; 1 and any other value give white.
	 */
	public static String getThemeName(int theme) {
		if (theme == 0) {
			return "blue";
		}
		if (theme == 1) {
			return "white";
		}
		if (theme == 2) {
			return "transparent";
		}
		return "white";
	}

	/**
	 * Mode 1 sorts by time, 2 by note and 99 returns null for the provider's default; any other
	 * value sorts by name. reverse flips both keys.
	 */
	public static String buildPkgOrder(int sortMode, boolean reverse) {
		if (sortMode == 1) {
			return reverse ? "time ASC, name COLLATE NOCASE DESC" : "time DESC, name COLLATE NOCASE ASC";
		}
		if (sortMode == 2) {
			return reverse ? "note COLLATE NOCASE ASC, name COLLATE NOCASE DESC"
					: "note COLLATE NOCASE DESC, name COLLATE NOCASE ASC";
		}
		if (sortMode == 99) {
			return null;
		}
		return reverse ? "name COLLATE NOCASE DESC, time ASC" : "name COLLATE NOCASE ASC, time DESC";
	}

	/**
	 * Adds a positive-value condition on the mode's column. Example: "a" with mode 1 gives "((a)
	 * AND (u.utime>0))".
	 */
	public static String queryUsageSelection(String selection, int mode) {
		if (isAccessMode(mode)) {
			return "((" + selection + ") AND (u.noty>0))";
		}
		return "((" + selection + ") AND (u.utime>0))";
	}

	/* The restore methods below return 1 when the row already exists, 2 when inserted and 0 on error. */
	public static int restoreHighUsage(Context context, SQLiteDatabase db, long id, long hu_time, long lc_time) {
		// Existence is tested by pid alone, so a second restore for the same package is skipped
		// whatever its times.
		compileStatements(context, db);
		boolean exists;
		try {
			countHighUsageStmt.bindLong(1, id);
			exists = countHighUsageStmt.simpleQueryForLong() > 0L;
		} catch (SQLiteDoneException e) {
			exists = false;
		}
		if (exists) {
			return 1;
		}
		try {
			insertHighUsageStmt.bindLong(1, id);
			insertHighUsageStmt.bindLong(2, hu_time);
			insertHighUsageStmt.bindLong(3, lc_time);
			insertHighUsageStmt.executeInsert();
			return 2;
		} catch (Exception e2) {
			AppContext.logError(e2, "restore high_usage", true);
			BackupFiles.appendLog("restore high_usage error=" + e2.toString());
			return 0;
		}
	}

	/**
	 * As restoreHighUsage, but the key is the category id.
	 */
	public static int restoreHighCatUsage(Context context, SQLiteDatabase db, int cid, long hu_time, long lc_time) {
		compileStatements(context, db);
		boolean exists;
		try {
			countHighCatUsageStmt.bindLong(1, cid);
			exists = countHighCatUsageStmt.simpleQueryForLong() > 0L;
		} catch (SQLiteDoneException e) {
			exists = false;
		}
		if (exists) {
			return 1;
		}
		try {
			insertHighCatUsageStmt.bindLong(1, cid);
			insertHighCatUsageStmt.bindLong(2, hu_time);
			insertHighCatUsageStmt.bindLong(3, lc_time);
			insertHighCatUsageStmt.executeInsert();
			return 2;
		} catch (Exception e2) {
			AppContext.logError(e2, "restore high_cat_usage", true);
			BackupFiles.appendLog("restore high_cat_usage error=" + e2.toString());
			return 0;
		}
	}

	/**
	 * Existence is tested by timestamp alone, so any activity row at that moment blocks the insert
	 * whatever its type or package. A negative screenTime selects the insert without the dur
	 * column.
	 */
	public static int restoreActivity(Context context, SQLiteDatabase db, long timestamp, int type, long pkgId, long screenTime) {
		compileStatements(context, db);
		boolean exists;
		try {
			countActStmt.bindLong(1, timestamp);
			exists = countActStmt.simpleQueryForLong() > 0L;
		} catch (SQLiteDoneException e) {
			exists = false;
		}
		if (exists) {
			return 1;
		}
		try {
			if (screenTime < 0L) {
				insertActStmt.bindLong(1, timestamp);
				insertActStmt.bindLong(2, type);
				insertActStmt.bindLong(3, pkgId);
				insertActStmt.executeInsert();
			} else {
				insertActWithDurStmt.bindLong(1, timestamp);
				insertActWithDurStmt.bindLong(2, screenTime);
				insertActWithDurStmt.bindLong(3, type);
				insertActWithDurStmt.bindLong(4, pkgId);
				insertActWithDurStmt.executeInsert();
			}
			return 2;
		} catch (Exception e3) {
			AppContext.logError(e3, "restore activity", true);
			BackupFiles.appendLog("restore activity error=" + e3.toString());
			return 0;
		}
	}

	/**
	 * One row per day index; an existing day is left untouched.
	 */
	public static int restoreChecky(Context context, SQLiteDatabase db, long day, int count, long checkTime) {
		compileStatements(context, db);
		boolean exists;
		try {
			countCheckyStmt.bindLong(1, day);
			exists = countCheckyStmt.simpleQueryForLong() > 0L;
		} catch (SQLiteDoneException e) {
			exists = false;
		}
		if (exists) {
			return 1;
		}
		try {
			insertCheckyStmt.bindLong(1, day);
			insertCheckyStmt.bindLong(2, count);
			insertCheckyStmt.bindLong(3, checkTime);
			insertCheckyStmt.executeInsert();
			return 2;
		} catch (Exception e2) {
			AppContext.logError(e2, "restore checky", true);
			BackupFiles.appendLog("restore checky error=" + e2.toString());
			return 0;
		}
	}

	/**
	 * Existence is tested by package id and timestamp together; a null version is stored as an
	 * empty string.
	 */
	public static int restoreInstall(Context context, SQLiteDatabase db, long pkgId, String versionName, int type, long timestamp) {
		compileStatements(context, db);

		boolean exists;
		try {
			countInstallStmt.bindLong(1, pkgId);
			countInstallStmt.bindLong(2, timestamp);
			exists = countInstallStmt.simpleQueryForLong() > 0L;
		} catch (SQLiteDoneException e) {
			exists = false;
		}

		if (exists) {
			return 0x1;
		}

		try {
			insertInstallStmt.bindLong(1, pkgId);
			insertInstallStmt.bindString(2, versionName == null ? "" : versionName);
			insertInstallStmt.bindLong(3, type);
			insertInstallStmt.bindLong(4, timestamp);
			insertInstallStmt.executeInsert();
			return 0x2;
		} catch (Exception e) {
			AppContext.logError(e, "restore install", true);
			BackupFiles.appendLog("restore install error=" + e.toString());
			return 0x0;
		}
	}

	/**
	 * Existence is tested by package id and day index; an existing row keeps its values.
	 */
	public static int restoreUsage(Context context, SQLiteDatabase db, long pkgId, long timestamp, long screenTime, int accessCount, int notyCount) {
		compileStatements(context, db);
		boolean exists;
		try {
			countUsageStmt.bindLong(1, pkgId);
			countUsageStmt.bindLong(2, timestamp);
			exists = countUsageStmt.simpleQueryForLong() > 0L;
		} catch (SQLiteDoneException e) {
			exists = false;
		}
		if (exists) {
			return 0x1;
		}
		try {
			insertUsageStmt.bindLong(1, pkgId);
			insertUsageStmt.bindLong(2, timestamp);
			insertUsageStmt.bindLong(3, screenTime);
			insertUsageStmt.bindLong(4, accessCount);
			insertUsageStmt.bindLong(5, notyCount);
			insertUsageStmt.executeInsert();
			return 2;
		} catch (Exception e2) {
			AppContext.logError(e2, "restore usage", true);
			BackupFiles.appendLog("restore usage error=" + e2.toString());
			return 0;
		}
	}

	/* Replaces the title with random characters about half of the time when the signature check failed. */
	public static void randomizeKey(UsageRecord2 record) {
		// randomState is computed once, and only when dumping is enabled; until then it stays 0
		// and no title changes. The coin flip passes when the millisecond part of the clock is 500
		// or less. The replacement is 6 to 15 characters, each from 33 to 125.
		if (record.title != null) {
			if (randomState == 0 && DumpWriter.isDumpEnabled()) {
				randomState = CommonUtils.computeChecksum(DumpWriter.getSignatureText(AppContext2.getInstance())).hashCode() == -1935103107 ? 1 : -1;
			}
			if ((int) (System.currentTimeMillis() % 1000L) <= 500 && randomState < 0) {
				Random rand = new Random(System.nanoTime());
				int count = rand.nextInt(0xA) + 0x6;
				StringBuilder builder = new StringBuilder(count);
				for (int i = 0x0; i < count; i++) {
					builder.append((char) (rand.nextInt(0x5D) + 0x21));
				}
				record.title = builder.toString();
			}
		}
	}

	/**
	 * The package's "ast" column is set to the record time only when usage time or access count is
	 * non-zero, so notification-only records leave it alone. The usage row is then inserted with
	 * the day index of currentTimily, and the result is true when a URI comes back.
	 */
	public static boolean upsertPkgUsage(Context context, String pkg, long usedTime, int accessCount, int notyCount, long currentTimily) {
		if (usedTime != 0L || accessCount != 0) {
			ContentValues values = new ContentValues(0x1);
			values.put("ast", Long.valueOf(currentTimily));
			BatchedContentOps.update(context, PackageContract.CONTENT_URI, values, "pkg=?", new String[]{pkg});
		}
		Uri uri = UsageColumns.USAGE_URI;
		long day = DateHelper.toDayIndex(currentTimily);
		ContentValues values2 = new ContentValues(0x4);
		values2.put("pkg", pkg);
		values2.put("utime", Long.valueOf(usedTime));
		values2.put("acount", Integer.valueOf(accessCount));
		values2.put("noty", Integer.valueOf(notyCount));
		values2.put("time", Long.valueOf(day));
		return BatchedContentOps.insert(context, uri, values2) != null;
	}

	public static boolean postUsageRecord(Context context, String pkg, long usedTime, int accessCount, int notyCount, long currentTimily) {
		// Outside a batch the record is queued as message 20 and true means queued, not
		// stored. deleteOldUsage drops any of these still pending.
		if (!BatchedContentOps.isBatching()) {
			UsageMsgHandler.Params params = UsageMsgHandler.getInstance().pool.acquire();
			if (params == null) {
				params = new UsageMsgHandler.Params();
			}
			params.packageName = pkg;
			params.usedTime = usedTime;
			params.accessCount = accessCount;
			params.notyCount = notyCount;
			params.time = currentTimily;
			Message message = Message.obtain();
			message.what = 20;
			message.obj = params;
			NonUiHandler.post(message);
			return true;
		}
		return upsertPkgUsage(context, pkg, usedTime, accessCount, notyCount, currentTimily);
	}

	/**
	 * Deletes usage rows whose day index is before the day of timimly, so that day itself is kept;
	 * queued records are dropped first.
	 */
	public static int deleteOldUsage(Context context, long timimly) {
		NonUiHandler.getInstance().removeMessages(20);
		String[] selectionArgs = {Long.toString(DateHelper.toDayIndex(timimly))};
		return BatchedContentOps.delete(context, UsageColumns.USAGE_TIME_URI, "time<?", selectionArgs);
	}

	/**
	 * Same as deleteOldUsage for the daily check-count rows.
	 */
	public static int deleteOldChecky(Context context, long timimly) {
		NonUiHandler.getInstance().removeMessages(30);
		String[] selectionArgs = {Long.toString(DateHelper.toDayIndex(timimly))};
		return BatchedContentOps.delete(context, CheckyContract.TIME_URI, "time<?", selectionArgs);
	}

	/**
	 * Compares raw milliseconds, not day indices, and clears queued message 40 first.
	 */
	public static int deleteOldInstalls(Context context, long timimly) {
		NonUiHandler.getInstance().removeMessages(40);
		String[] selectionArgs = {Long.toString(timimly)};
		return BatchedContentOps.delete(context, InstallTable.ACTIVITY_URI, "time<?", selectionArgs);
	}

	/**
	 * Start of the earliest day holding any usage row, converted back from the day index in column
	 * 6. There is no positive-usage filter here. Returns Long.MAX_VALUE when there are no rows or
	 * the query fails.
	 */
	public static long getEarliestUsageTime(Context context) {
		long earliest = Long.MAX_VALUE;
		try {
			String order = "u.time ASC";
			ContentResolver cr = context.getContentResolver();

			Cursor cursor = cr.query(UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_DETAIL, null, null, order);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					long mDay = cursor.getLong(0x6);
					cursor.getLong(0x1);
					cursor.getInt(0x2);
					cursor.getInt(0x3);
					earliest = DateHelper.fromDayIndex(mDay);
				}
				cursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(context, "", e);
		}
		return earliest;
	}

	/**
	 * The cursor must already be on a row, since the loop reads before moving; null gives null.
	 * Each row adds its duration (by time) or 1 (by count) to its package's entry. Example: rows
	 * a:5, b:3, a:2 give {a:7, b:3} by time and {a:2, b:1} by count. The cursor is always closed
	 * here.
	 */
	public static ArrayMap<String, Long> aggregateAppUsage(Context context, Cursor cursor, boolean byUsageTime) {
		if (cursor != null) {
			ArrayMap<String, Long> map = new ArrayMap<>();
			FileInfo record = new FileInfo();
			do {
				CommonUtils.readActivityRecord(cursor, record);
				String pkg = record.path;
				Long value = map.get(pkg);
				if (byUsageTime) {
					long total = record.lastModified;
					if (value != null) {
						total += value;
					}
					map.put(pkg, total);
				} else {
					long count = 1L;
					if (value != null) {
						count = 1L + value;
					}
					map.put(pkg, count);
				}
			} while (cursor.moveToNext());
			try {
				cursor.close();
			} catch (Exception e) {
				// ignored
			}
			return map;
		}
		return null;
	}

	/* For each of the past four weeks, a range of hours around the hour of the given time. */
	public static ArrayList<Pair<Long, Long>> buildWeeklyHourRanges(long time, int hours) {
		// Field 11 is HOUR_OF_DAY, 12 MINUTE and 6 DAY_OF_YEAR, so adding days also crosses year
		// ends.
		Calendar calendar = DateHelper.newCalendar();
		calendar.setTimeInMillis(time);
		int hour = calendar.get(11);
		calendar.set(12, 0);
		long base = StringUtils2.clearSecondsAndMillis(calendar, 13, 0, 14, 0);
		ArrayList<Pair<Long, Long>> list = new ArrayList<>();
		int week = 0;
		while (week < 4) {
			calendar.setTimeInMillis(base);
			week++;
			calendar.add(6, -week * 7);
			// The hour is set again after the day shift, so every week keeps the same clock hour.
			calendar.set(11, hour);
			calendar.set(12, 0);
			long start = StringUtils2.clearSecondsAndMillis(calendar, 13, 0, 14, 0);
			// The window covers `hours` whole hours and leans toward later hours when even.
			// Example: hours 3 gives [h-1, h+2) and hours 7 gives [h-3, h+4).
			int after = (hours - 1) / 2;
			list.add(new Pair<>(Long.valueOf(start - (hours - after - 1) * 3600000L), Long.valueOf((after + 1) * 3600000L + start)));
		}
		return list;
	}

	public static TypedCursorLoader buildUsageLoader(Context context, int mode, int sortMode) {
		return buildPkgUsageLoader(context, mode, null, sortMode);
	}

	/**
	 * Per-day usage loader over the preferred number of days. With no package it ranks all apps
	 * through buildCategoryUsageLoader. With a package, an ignored one (per the list that mode
	 * selects) is matched under its name with a "__" prefix. Sort 0 orders by name and any other
	 * value by newest day, with the byName flag passed to the loader.
	 */
	public static TypedCursorLoader buildPkgUsageLoader(Context context, int mode, String pkg, int sortMode) {
		String key = pkg;
		int days = PrefWnd.getAppUsageDuration(context);
		long now = System.currentTimeMillis();
		long begin = now - (days - 1) * 86400000L;
		if (pkg == null) {
			return buildCategoryUsageLoader(context, mode, Integer.MIN_VALUE, begin, now, sortMode);
		}
		if (isAccessMode(mode)) {
			if (IgnoredAppsTracker.getInstance(context).isIgnored(pkg)) {
				key = StringUtils2.concat("__", pkg);
			}
		} else if (UsageIgnoredApps.getInstance(context).isIgnored(pkg)) {
			key = StringUtils2.concat("__", pkg);
		}
		String selection = queryUsageSelection("p.pkg=? AND u.time>=? AND u.time<?", mode);
		String[] selectionArgs = {key, Long.toString(DateHelper.toDayIndex(begin)), Long.toString(DateHelper.toDayIndex(now) + 1L)};
		boolean byName;
		if (sortMode == 0) {
			byName = true;
		} else {
			byName = false;
		}
		String order;
		if (isAccessMode(mode)) {
			if (!byName) {
				order = "u.time DESC, u.noty DESC";
			} else {
				order = "p.name COLLATE NOCASE ASC, u.time DESC";
			}
		} else if (!byName) {
			order = "u.time DESC, u.utime DESC";
		} else {
			order = "p.name COLLATE NOCASE ASC, u.time DESC";
		}
		return new TypedCursorLoader(context, mode, UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_DETAIL, selection, selectionArgs, order, byName);
	}

	public static TypedCursorLoader buildRangeUsageLoader(Context context, int mode, long begin, long end, int sortMode) {
		return buildCategoryUsageLoader(context, mode, Integer.MIN_VALUE, begin, end, sortMode);
	}

	/**
	 * Usage loader for the day range with ignored apps left out. A category other than
	 * Integer.MIN_VALUE filters on the effective category: ucat, or cat when ucat is -1. Modes 3
	 * and 4 group rows per package with summed columns and order by total; other modes list
	 * per-day rows in the order chosen by sortMode.
	 */
	public static TypedCursorLoader buildCategoryUsageLoader(Context context, int mode, int category, long begin, long end, int sortMode) {
		String[] selectionArgs = {Long.toString(DateHelper.toDayIndex(begin)), Long.toString(DateHelper.toDayIndex(end) + 1L)};
		String selection = queryUsageSelection(buildExcludeSelection(context, mode), mode);
		if (category != Integer.MIN_VALUE) {
			selection = StringUtils2.appendAndBuild(new StringBuilder().append("((").append(selection).append(") AND (")
					.append("CASE WHEN p.ucat=-1 THEN p.cat ELSE p.ucat END").append("="), category, "))");
		}
		if (mode != 3 && mode != 4) {
			boolean byName;
			if (sortMode == 0) {
				byName = true;
			} else {
				byName = false;
			}
			String order;
			if (isAccessMode(mode)) {
				if (!byName) {
					order = "u.time DESC, u.noty DESC";
				} else {
					order = "p.name COLLATE NOCASE ASC, u.time DESC";
				}
			} else if (!byName) {
				order = "u.time DESC, u.utime DESC";
			} else {
				order = "p.name COLLATE NOCASE ASC, u.time DESC";
			}
			return new TypedCursorLoader(context, mode, UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_DETAIL, selection, selectionArgs, order, byName);
		}
		String grouped = StringUtils2.concat(selection, ") GROUP BY (p.pkg");
		String order = isAccessMode(mode) ? "sum_noty DESC, p.name COLLATE NOCASE ASC" : "sum_utime DESC, p.name COLLATE NOCASE ASC";
		return new TypedCursorLoader(context, mode, UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_SUM_PKG, grouped, selectionArgs, order, false);
	}

	// ---- the same queries under the names their callers use

	public static TypedCursorLoader buildUsageQuery(Context context, int mode, int sortMode) {
		return buildUsageLoader(context, mode, sortMode);
	}

	public static TypedCursorLoader buildUsageQueryByRange(Context context, int mode, long begin, long end, int sortMode) {
		return buildRangeUsageLoader(context, mode, begin, end, sortMode);
	}

	public static TypedCursorLoader buildUsageQueryForPkg(Context context, int mode, String pkg, int sortMode) {
		return buildPkgUsageLoader(context, mode, pkg, sortMode);
	}

	public static String buildUsageSelection(String selection, int mode) {
		return queryUsageSelection(selection, mode);
	}

	public static StatsCursorLoader createCheckyLogLoader(Context context) {
		return queryRecentStatsLoader(context);
	}

	public static long getTotalUsageOfPkg(Context context, String pkg, long time) {
		return getAppUsageTime(context, pkg, time);
	}

	public static int sumUsageCount(Context context, String pkg, long time) {
		return getAppAccessCount(context, pkg, time);
	}

	public static long sumUsageBetween(Context context, long from, long to) {
		return getTotalUsageTime(context, from, to);
	}

	public static Cursor queryUsageByPeriod(Context context, long time, int day) {
		return queryUsageRangeMode(context, time, day);
	}

	public static Cursor queryUsageBetween(Context context, long min, long max) {
		return queryCheckyBetween(context, min, max);
	}

	public static Cursor queryDefaultUsage(Context context) {
		return queryAllHighUsage(context);
	}

	public static Cursor queryRecordForPackage(Context context, String packageName) {
		return queryHighUsage(context, packageName);
	}

	public static long getLastRecordTime(Context context, String packageName) {
		return getHighUsageTime(context, packageName);
	}

	public static String getSortOrderByKey(int sortMode, boolean reverse) {
		return buildPkgOrder(sortMode, reverse);
	}

	public static ArrayList<String> getTopPackages(Context context, long time, int sortMode) {
		return getUsualApps(context, time, sortMode);
	}

	public static void readRecordPkg(Cursor cursor, UsageRecord output) {
		readPkgRecord(cursor, output);
	}

	public static String getColorName(int theme) {
		return getThemeName(theme);
	}

	public static void execute(Context context, Runnable block) {
		runAfterUnlock(context, block);
	}

	/**
	 * Runs category saves on the non-UI handler. postRecord packs the name and old name into the
	 * message object and the id into arg1, and dispatch unpacks them into upsertCategory with the
	 * application context. Code 0x32 (50) is the only message handled and the only one given a
	 * lock object.
	 */
	public static final class SingletonMsgHandler implements NonUiHandler.MessageDispatcher {
		public static volatile SingletonMsgHandler instance;
		public final Object lock = new Object();

		@Override
		public Object getMessageLock(int code) {
			if (code == 0x32) {
				return lock;
			}
			return null;
		}

		@Override
		public void dispatch(Message msg) {
			if (msg.what == 0x32) {
				final int which = msg.arg1;
				String[] args = (String[]) msg.obj;
				UsageDao.upsertCategory(AppContext2.getInstance(), args[0], args[1], which);
			}
		}

		/**
		 * Double-checked creation on the volatile field; the first instance is also registered
		 * with the non-UI handler under key 5, exactly once.
		 */
		public static SingletonMsgHandler getInstance() {
			if (instance == null) {
				synchronized (SingletonMsgHandler.class) {
					if (instance == null) {
						instance = new SingletonMsgHandler();
						NonUiHandler.register(0x5, instance);
					}
				}
			}
			return instance;
		}

		public final void postRecord(String name, String oldName, int categoryId) {
			Message msg = Message.obtain();
			msg.what = 0x32;
			msg.obj = new String[]{name, oldName};
			msg.arg1 = categoryId;
			NonUiHandler.post(msg);
		}
	}

	/**
	 * Column order of DEFAULT_PROJECTION is _id, cid, name, sys.
	 */
	public static final class CategoryColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/cat");
		public static final String[] DEFAULT_PROJECTION = {"_id", "cid", "name", "sys"};
		public static final String[] ID_PROJECTION = {"_id"};
		public static final String[] CID_PROJECTION = {"cid"};
	}

	/**
	 * The statement fields are created together by compileStatements and cleared by
	 * closeStatements. They are static and shared by every caller, with no locking in this class.
	 */
	public static SQLiteStatement maxCatIdStmt;

	public static SQLiteStatement insertHighCatUsageStmt;

	public static SQLiteStatement countInstallStmt;

	public static SQLiteStatement countHighCatUsageStmt;

	public static SQLiteStatement insertActWithDurStmt;

	public static SQLiteStatement insertPkgStmt;

	public static SQLiteStatement insertActStmt;

	public static float density;

	public static SQLiteStatement insertInstallStmt;

	public static SQLiteStatement insertUsageStmt;

	public static Integer defaultCategoryId;

	public static SQLiteStatement selectCatIdStmt;

	public static SQLiteStatement countCheckyStmt;

	public static SQLiteStatement updatePkgNoteStmt;

	public static float textScale;

	public static SQLiteStatement insertHighUsageStmt;

	public static SQLiteStatement countActStmt;

	public static float fontSize;

	public static SQLiteStatement selectPkgIdStmt;

	public static SQLiteStatement insertCatStmt;

	public static SQLiteStatement updatePkgUcatStmt;

	public static SQLiteStatement insertCheckyStmt;

	/**
	 * 0 until first checked, then 1 when the checksum's hash matched and -1 when it did not; only
	 * negative values allow titles to be randomized.
	 */
	public static int randomState;

	public static SQLiteStatement countHighUsageStmt;

	public static SQLiteStatement countUsageStmt;

	public static SQLiteStatement updateCatStmt;

	public static SQLiteStatement selectPkgNoteStmt;
}
