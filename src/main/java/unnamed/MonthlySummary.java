package unnamed;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

/**
 * Usage rows summed per day (the day index in column 6): usage time (column 1), launches (column 2)
 * and notifications (column 3), with their averages over the days and the first and last day.
 * counts holds the column countColumn names: launches, or notifications for the notification
 * chart. Subclasses sum per week or per month instead.
 */
public class MonthlySummary implements Cloneable {
	public int countColumn = 2;
	public LongSparseArray<Long> durations = new LongSparseArray<>();
	public LongSparseArray<Integer> counts = new LongSparseArray<>();
	public LongSparseArray<Integer> hits = new LongSparseArray<>();
	public long avgDuration;
	public int avgCount;
	public int avgHits;
	public long firstDay;
	public long lastDay;
	/** Sums over all days. */
	public long totalDuration;
	public int totalCount;
	public int totalHits;

	/** The cursor must be on its first row. */
	public final void load(Cursor cursor) {
		readRecord(cursor);
	}

	public void readRecord(Cursor cursor) {
		final boolean hasDay = cursor.getColumnCount() > 6;
		long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
		long totalDuration = 0, totalCount = 0, totalHits = 0;
		do {
			final long day = hasDay ? cursor.getLong(6) : 0;
			final long duration = cursor.getLong(1);
			final int count = cursor.getInt(countColumn);
			final int hit = cursor.getInt(3);
			durations.put(day, durations.get(day, 0L) + duration);
			counts.put(day, counts.get(day, 0) + count);
			hits.put(day, hits.get(day, 0) + hit);
			totalDuration += duration;
			totalCount += count;
			totalHits += hit;
			first = Math.min(first, day);
			last = Math.max(last, day);
		} while (cursor.moveToNext());
		final int days = durations.size();
		avgDuration = totalDuration / days;
		avgCount = (int) (totalCount / days);
		avgHits = (int) (totalHits / days);
		firstDay = first;
		lastDay = last;
		this.totalDuration = totalDuration;
		this.totalCount = (int) totalCount;
		this.totalHits = (int) totalHits;
	}

	public void clear() {
		durations.clear();
		counts.clear();
		hits.clear();
		avgDuration = 0;
		avgCount = 0;
		avgHits = 0;
		firstDay = 0;
		lastDay = 0;
		totalDuration = 0;
		totalCount = 0;
		totalHits = 0;
	}

	public int size() {
		return durations.size();
	}

	public int count() {
		return durations.size();
	}

	@Override
	public MonthlySummary clone() {
		try {
			final MonthlySummary copy = (MonthlySummary) super.clone();
			copy.durations = durations.clone();
			copy.counts = counts.clone();
			copy.hits = hits.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
