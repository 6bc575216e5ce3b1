/*
 * Walks a cursor of activity rows and groups them by the month that holds each row's end value. It
 * fills the inherited per-period maps with summed dur, type and pid values, then sets their
 * averages and the first and last keys.
 */
package unnamed;

import android.database.Cursor;

public final class ActivityStatsCalculator extends MonthlySummary {
	/**
	 * The cursor must already sit on a row, since the loop reads before moveToNext; column
	 * positions are fixed, so the query's column order has to match these indexes.
	 */
	@Override
	public void readRecord(Cursor c) {
		long firstDay = Long.MAX_VALUE, end_day = Long.MIN_VALUE;
		final int dur_idx = 1;
		final int type_idx = 2;
		final int pid_idx = 3;
		final int end_time_idx = 6;
		// bounds of the range that holds the current row
		long from_day = 0, to_day = 0;
		// day whose stat is being summed
		long curr_day = 0;
		// stat of current day
		long sum_dur = 0;
		int sum_type = 0, sum_pid = 0;
		// sum stat among multi days
		long sum_all_day_dur = 0, sum_all_day_type = 0, sum_all_day_pid = 0;
		int day_cnt = 0;
		long curr_end_time;
		long curr_dur, day;
		int curr_type, curr_pid;
		do {
			curr_end_time = c.getLong(end_time_idx);
			curr_dur = c.getLong(dur_idx);
			curr_type = c.getInt(type_idx);
			curr_pid = c.getInt(pid_idx);
			// Month bounds are recomputed only when the row falls outside the cached range, so
			// each row maps to the day index of its month's first day.
			if (curr_end_time < from_day || curr_end_time > to_day) {
				final long now = DateHelper.fromDayIndex(curr_end_time);
				final long month_start = DateHelper.startOfMonth(now);
				final long month_end = DateHelper.endOfMonth(month_start);
				from_day = DateHelper.toDayIndex(month_start);
				to_day = DateHelper.toDayIndex(month_end);
			}
			day = from_day;
			if (firstDay > day) {
				firstDay = day;
			}
			if (end_day < day) {
				end_day = day;
			}
			// Seeding curr_day from the first row keeps the first comparison from flushing empty
			// totals.
			if (day_cnt == 0) {
				curr_day = day;
			}
			if (day != curr_day) {
				durations.put(curr_day, Long.valueOf(sum_dur));
				counts.put(curr_day, Integer.valueOf(sum_type));
				hits.put(curr_day, Integer.valueOf(sum_pid));
				sum_all_day_dur += sum_dur;
				sum_all_day_type += sum_type;
				sum_all_day_pid += sum_pid;
				curr_day = day;
				sum_dur = sum_type = sum_pid = 0;
			}
			++day_cnt;
			sum_dur += curr_dur;
			sum_type += curr_type;
			sum_pid += curr_pid;
		} while (c.moveToNext());
		durations.put(curr_day, Long.valueOf(sum_dur));
		counts.put(curr_day, Integer.valueOf(sum_type));
		hits.put(curr_day, Integer.valueOf(sum_pid));
		final long no_day = durations.size();
		// Averages divide by the number of keys in durations using integer division; e.g. dur 10
		// and 20 in one month and 5 in the next give {30, 5} and avgDuration 35/2 = 17.
		avgDuration = (sum_all_day_dur + sum_dur) / no_day;
		avgCount = (int)((sum_all_day_type + sum_type) / no_day);
		avgHits = (int)((sum_all_day_pid + sum_pid) / no_day);

		this.firstDay = firstDay;
		this.lastDay = end_day;
	}

    @Override
	public ActivityStatsCalculator clone() {
		return (ActivityStatsCalculator)super.clone();
	}
}
