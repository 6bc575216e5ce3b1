package unnamed;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Notifications (activity rows of general type 200) of a time range counted per hour, keyed by the
 * start of the hour; highlight is the average count of the hours that have notifications.
 */
public final class EventSummary implements Cloneable {
	public final long startTime;
	public final long endTime;
	public ArrayList<Long> entries = new ArrayList<>();
	public int lastIndex = -1;
	public LongSparseArray<Integer> countByHour = new LongSparseArray<>();
	public int totalCount;
	public int highlight;

	public EventSummary(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/** Reads activity rows (time in column 1, type in column 2); the cursor must be on a row. */
	public void load(Cursor cursor) {
		entries.clear();
		countByHour.clear();
		final Calendar cal = DateHelper.createCalendar();
		do {
			final long time = cursor.getLong(1);
			if ((cursor.getInt(2) & 0xFF) != 200 || time < startTime || time >= endTime) {
				continue;
			}
			cal.setTimeInMillis(time);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			final long hour = cal.getTimeInMillis();
			countByHour.put(hour, countByHour.get(hour, 0) + 1);
			entries.add(time);
		} while (cursor.moveToNext());
		totalCount = entries.size();
		lastIndex = totalCount - 1;
		final int hours = countByHour.size();
		highlight = hours == 0 ? 0 : Math.round((float) totalCount / hours);
	}

	public int count() {
		return entries.size();
	}

	public int size() {
		return countByHour.size();
	}

	public EventSummary copy() {
		try {
			final EventSummary copy = (EventSummary) super.clone();
			copy.entries = new ArrayList<>(entries);
			copy.countByHour = countByHour.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
