/*
 * Each test feeds a small fixed input to one helper and checks the exact output: signed
 * percentages against a base, template text with literal substitution, and MatrixCursor rows in
 * PROJECTION_DETAIL order folded into maps keyed by day index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the usage views and the emailed report rest on: the change against the period before, the
 * report's templates and the per-day and per-week sums of usage rows.
 */
@RunWith(RobolectricTestRunner.class)
public final class UsageReportRulesTest {

	@Test
	public void changeAgainstThePeriodBefore() {
		assertEquals("+25%", PercentFormat.formatRange(125, 100));
		assertEquals("-10%", PercentFormat.formatRange(90, 100));
		assertEquals("0%", PercentFormat.formatRange(100, 100));
		// nothing to compare with
		assertEquals("0%", PercentFormat.formatRange(0, 0));
		// A non-zero value against a zero base has no finite percentage, so the result is an en
		// dash.
		assertEquals("\u2013", PercentFormat.formatRange(5, 0));
	}

	@Test
	public void templateFillsItsPlaceholdersAndDropsUnknownOnes() {
		HtmlTemplate t = new HtmlTemplate("<td>{{app_name}}</td><td>{{app_usage}}</td>{{missing}}");
		// The value holds $ and a backslash, which regex replacement strings treat as special; the
		// expected output needs them copied as given.
		t.put("app_name", "A $1 \\ B");
		t.put("app_usage", "5m");
		// {{missing}} was never put, so it renders as nothing.
		assertEquals("<td>A $1 \\ B</td><td>5m</td>", t.render());
	}

	@Test
	public void usageRowsAreSummedPerDay() {
		MatrixCursor c = new MatrixCursor(UsageColumns.PROJECTION_DETAIL);
		// id, utime, acount, noty, pkg, name, day, pid, ver, time, type
		c.addRow(new Object[] {1, 1000L, 1, 0, "a", "A", 10L, 1, "", 0L, 3});
		c.addRow(new Object[] {2, 500L, 2, 1, "b", "B", 10L, 2, "", 0L, 3});
		// A third row on day 12 gives two distinct days.
		c.addRow(new Object[] {3, 300L, 0, 4, "a", "A", 12L, 1, "", 0L, 3});
		c.moveToFirst();
		MonthlySummary s = new MonthlySummary();
		s.load(c);

		assertEquals(2, s.size());
		// Day 10's utime values add up: 1000 + 500 = 1500.
		assertEquals(1500L, (long) s.durations.get(10L));
		// counts sums the acount column for day 10: 1 + 2 = 3.
		assertEquals(3, (int) s.counts.get(10L));
		// hits takes the noty column, which is 4 for day 12's single row.
		assertEquals(4, (int) s.hits.get(12L));
		// The average runs over days, not rows: (1500 + 300) / 2 = 900.
		assertEquals(900L, s.avgDuration);
		assertEquals(10L, s.firstDay);
		assertEquals(12L, s.lastDay);
	}

	@Test
	public void aWeeksFirstDayStartsThatWeek() {
		long weekStart = DateHelper.startOfWeek(System.currentTimeMillis());
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(weekStart);
		// Adding seven calendar days, rather than seven times 24 hours, keeps the step correct
		// across daylight-saving changes.
		next.add(Calendar.DAY_OF_YEAR, 7);
		long first = DateHelper.toDayIndex(weekStart);
		long second = DateHelper.toDayIndex(next.getTimeInMillis());
		MatrixCursor c = new MatrixCursor(UsageColumns.PROJECTION_DETAIL);
		c.addRow(new Object[] {1, 1000L, 1, 0, "a", "A", first, 1, "", 0L, 3});
		c.addRow(new Object[] {2, 500L, 2, 1, "a", "A", second, 1, "", 0L, 3});
		c.moveToFirst();
		WeeklyUsageReader s = new WeeklyUsageReader();
		s.load(c);

		assertEquals(2, s.size());
		// Each week keeps its own sum under its first day index, so neither row is merged into the
		// other week.
		assertEquals(1000L, (long) s.durations.get(first));
		assertEquals(500L, (long) s.durations.get(second));
	}
}
