package unnamed;

import android.database.Cursor;

import androidx.collection.SparseArrayCompat;

/**
 * Usage per category (rows of UsageColumns.PROJECTION_CATEGORY grouped by fcat: usage time in
 * column 1, category in column 7, app count in column 8).
 */
public final class IndexSet implements Cloneable {
	public static final class Summary implements Cloneable {
		/** Usage time per category. */
		public SparseArrayCompat<Long> values = new SparseArrayCompat<>();
		/** Number of apps per category. */
		public SparseArrayCompat<Integer> apps = new SparseArrayCompat<>();

		public int count() {
			return values.size();
		}

		public int size() {
			return values.size();
		}

		public long getTotalTime() {
			long total = 0;
			for (int i = 0; i < values.size(); i++) {
				total += values.valueAt(i);
			}
			return total;
		}

		@Override
		public Summary clone() {
			try {
				final Summary copy = (Summary) super.clone();
				copy.values = values.clone();
				copy.apps = apps.clone();
				return copy;
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	public Summary index = new Summary();

	/** The cursor must be on its first row. */
	public void load(Cursor cursor) {
		do {
			final int category = cursor.getInt(7);
			index.values.put(category, index.values.get(category, 0L) + cursor.getLong(1));
			index.apps.put(category, index.apps.get(category, 0) + cursor.getInt(8));
		} while (cursor.moveToNext());
	}

	@Override
	public IndexSet clone() {
		try {
			final IndexSet copy = (IndexSet) super.clone();
			copy.index = index.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
