/*
 * Tests the data layer's content provider under Robolectric, writing rows through the app's
 * ContentResolver and reading them back through each contract's URI and projection. A fresh test
 * instance computes the day index once, and the usage and phone-check rows all carry it, so they
 * fall into the same day. The helpers build the insert values for usage, activity and install
 * rows. The tests check that same-day rows merge into one, that a closing activity record ends the
 * open one, and that deleting packages in bulk also removes their records.
 */
package com.lorsaza.gphone.uninstaller.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ActContract;
import unnamed.CheckyContract;
import unnamed.DateHelper;
import unnamed.InstallTable;
import unnamed.PackageContract;
import unnamed.UsageColumns;

/**
 * The data layer's rules that usage, phone-check, activity and install recording rest on.
 */
@RunWith(RobolectricTestRunner.class)
public final class DataProviderTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	/**
	 * Day index of the current time; the usage query's range from day up to, but not including,
	 * day + 1 covers exactly this one day.
	 */
	private final long day = DateHelper.toDayIndex(System.currentTimeMillis());

	@Before
	public void setUp() {
		// Registers the provider under this authority before each test, so the resolver routes the
		// contracts' URIs to it.
		Robolectric.setupContentProvider(DataProvider.class, "com.lorsaza.gphone.uninstaller.pro.data");
	}

	private void insertUsage(String pkg, long utime, int acount, int noty) {
		ContentValues v = new ContentValues();
		v.put("pkg", pkg);
		v.put("time", day);
		v.put("utime", utime);
		v.put("acount", acount);
		v.put("noty", noty);
		cr.insert(UsageColumns.USAGE_URI, v);
	}

	/** One usage row per package and day: a second record of the day adds to its counters. */
	@Test
	public void usageOfADayAddsUp() {
		insertUsage("com.example.a", 1000, 1, 0);
		insertUsage("com.example.a", 500, 0, 2);
		insertUsage("com.example.b", 70, 1, 0);

		// Columns as the assertions read them are 1 for summed utime, 2 for acount, 3 for noty and
		// 4 for the package. Sorting by sum_utime puts package a (1000 + 500 = 1500) ahead of b
		// (70).
		Cursor c = cr.query(UsageColumns.USAGE_URI, UsageColumns.PROJECTION_SUM, "u.time>=? AND u.time<?",
				new String[] {Long.toString(day), Long.toString(day + 1)}, "sum_utime DESC");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("com.example.a", c.getString(4));
		assertEquals(1500, c.getLong(1));
		assertEquals(1, c.getInt(2));
		assertEquals(2, c.getInt(3));
		c.close();
	}

	/** Phone checks of a day add up in one row: count and screen time. */
	@Test
	public void phoneChecksOfADayAddUp() {
		// A ctime of 0 marks a phone check (ccount 1), while a nonzero one adds only screen time.
		// The three rows merge into ccount 1 + 0 + 1 = 2 and ctime 0 + 60000 + 0 = 60000.
		for (long ctime : new long[] {0, 60000, 0}) {
			ContentValues v = new ContentValues();
			v.put("time", day);
			v.put("ccount", ctime == 0 ? 1 : 0);
			v.put("ctime", ctime);
			cr.insert(CheckyContract.CONTENT_URI, v);
		}
		Cursor c = cr.query(CheckyContract.CONTENT_URI, CheckyContract.PROJECTION, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(2, c.getInt(2));
		assertEquals(60000, c.getLong(3));
		c.close();
	}

	private Uri insertAct(String pkg, int type, long time) {
		ContentValues v = new ContentValues();
		v.put("pkg", pkg);
		v.put("type", type);
		v.put("time", time);
		return cr.insert(ActContract.ACT_URI, v);
	}

	/**
	 * The same app in front again keeps its activity record; a closing record (type 9) ends the
	 * open one with its duration and is not stored itself.
	 */
	@Test
	public void activityRecordsMergeAndClose() {
		// The second type 7 record at 2000 for the same package keeps the row that started at
		// 1000.
		insertAct("com.example.a", 7, 1000);
		insertAct("com.example.a", 7, 2000);
		// Closing at 4000 gives the open row a duration of 4000 - 1000 = 3000, which is read from
		// column 4. The insert returns null because nothing is stored.
		assertNull(insertAct("", 9, 4000));

		Cursor c = cr.query(ActContract.ACT_URI, ActContract.PROJECTION_WITH_PKG, null, null, "a.time ASC");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1000, c.getLong(1));
		assertEquals(3000, c.getLong(4));
		assertEquals("com.example.a", c.getString(6));
		c.close();
	}

	private void insertInstall(String pkg, int type) {
		ContentValues v = new ContentValues();
		v.put("name", "App " + pkg);
		v.put("ver", "1.0");
		v.put("type", type);
		v.put("aiflag", 0);
		v.put("cat", -1);
		// The package name travels as the last URI path segment, not in the values, and the
		// provider adds that package along with the install record.
		cr.insert(InstallTable.PACKAGE_URI.buildUpon().appendPath(pkg).build(), v);
	}

	/** An install record adds the package and is read back joined with it. */
	@Test
	public void installRecordJoinsItsPackage() {
		insertInstall("com.example.a", 1);
		Cursor c = cr.query(InstallTable.CONTENT_URI, InstallTable.PROJECTION, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("1.0", c.getString(2));
		assertEquals(1, c.getInt(3));
		assertEquals("com.example.a", c.getString(5));
		assertEquals("App com.example.a", c.getString(6));
		c.close();
	}

	/** Deleting packages in bulk removes them with their install, usage and activity records. */
	@Test
	public void bulkDeleteRemovesThePackagesRecords() {
		insertInstall("com.example.a", 1);
		insertUsage("com.example.a", 1000, 1, 0);
		insertAct("com.example.a", 7, 1000);
		insertInstall("com.example.b", 1);

		// Selection arguments carry the packages to delete, and the count returned is 1 for the
		// one package. Package b and its install must survive, while a's usage and activity rows
		// go.
		assertEquals(1, cr.delete(PackageContract.BULK_DELETE_URI, null, new String[] {"com.example.a"}));

		Cursor c = cr.query(PackageContract.CONTENT_URI, PackageContract.DEFAULT_PROJECTION, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		c = cr.query(InstallTable.CONTENT_URI, InstallTable.PROJECTION, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		c = cr.query(UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_DETAIL, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		c = cr.query(ActContract.ACT_URI, ActContract.PROJECTION_WITH_PKG, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
