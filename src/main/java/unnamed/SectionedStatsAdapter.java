/*
 * Adapter rows combine the cursor with the PerAppList handed in by changeCursorWithStats. The mode
 * chooses the subtitle figures: mode 10 shows folder counts, and other modes show sizes formatted
 * as durations. Positions map to sections by subtracting rowCounts, while labels and views look up
 * group data in sparse arrays keyed by position. When fixedTitle is set, it replaces every row
 * title.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.google.firebase.crashlytics.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Lists per-app usage stats. When selectedPosition is 1 each row is one group key from mStats.
 * Otherwise each row is one cursor record for an app. Without mStats, positions map to no section and
 * getItemView returns null.
 */
public final class SectionedStatsAdapter extends ItemListAdapter implements LabeledListAdapter
{
	public Calendar mCalendar = new GregorianCalendar();
	public PerAppList mStats;
	public int mMode;
	public String fixedTitle;

	public SectionedStatsAdapter(AppCompatActivity context, Cursor c, int flags,
			ActionMode.Callback callback)
	{
		super(context, c, flags, callback);
	}

	@Override
	public long getItemKey(int position)
	{
		// Uses valueAt with the section index, while getItemLabel and getItemView look keys up by
		// position.
		int section = sectionIndexOf(position);
		if (section < 0)
		{
			return 0;
		}
		Long key = mStats.groupKeys.valueAt(section);
		return key != null ? (long) key : 0L;
	}

	/**
	 * Subtracts each count until the position goes negative. With counts 3 and 2, position 3
	 * reaches 0 and then -2, giving 1. Position 5 never goes negative, so the result is -1.
	 */
	public final int sectionIndexOf(int pos)
	{
		if (mStats == null)
		{
			return -1;
		}

		SparseIntArray counts = mStats.rowCounts;
		int size = counts.size();
		for (int i = 0; i < size; i++)
		{
			pos -= counts.valueAt(i);
			if (pos < 0)
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getItemLabel(int position)
	{
		if (selectedPosition == 1)
		{
			if (mStats != null)
			{
				// The stored value is a day index, which fromDayIndex converts to milliseconds
				// before the day of month is read. A missing key falls through to a single space.
				Long key = mStats.groupKeys.get(position);
				if (key != null)
				{
					mCalendar.setTimeInMillis(DateHelper.fromDayIndex(key));
					return Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
				}
			}
		}
		else
		{
			// Fills the shared itemInfo from the cursor row, so the title read next belongs to
			// this position.
			loadCursorRow(position);
			String title = itemInfo.title;
			if ((title != null) && (title.length() > 0))
			{
				return title.substring(0, 1).toUpperCase(Locale.getDefault());
			}
		}
		return " ";
	}

	public final void loadCursorRow(int position)
	{
		// getItem moves the cursor. A null result means the move failed, so this throws instead of
		// copying a stale row into itemInfo.
		Cursor c = (Cursor) getItem(position);
		if (c == null)
		{
			throw new IllegalStateException(
					"couldn't move cursor to position " + position);
		}
		UsageDao.readRecordTitle(c, itemInfo);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent)
	{
		PerAppList stats = mStats;
		if (stats == null)
		{
			return null;
		}

		Context context = parent.getContext();
		ItemViewHolder holder = null;
		View view = null;

		if (convertView != null)
		{
			holder = (ItemViewHolder) convertView.getTag();
			// As in the date adapter, the holder's position tags the layout, 0 for mode 1 and 1
			// otherwise, and a mismatched recycled view is inflated again.
			if (holder.position != (selectedPosition == 1 ? 0 : 1))
			{
				convertView = null;
				holder = null;
			}
			else
			{
				view = convertView;
			}
		}

		if (view == null)
		{
			view = inflater.inflate(selectedPosition == 1
					? 2131493142 : 2131493130, parent,
					false);
			holder = new ItemViewHolder();
			holder.position = selectedPosition == 1 ? 0 : 1;
			// Views are looked up with findViewByIdSafe rather than directly on the view.
			holder.titleView = (TextView) CommonUtils.findViewByIdSafe(view, R.id.title);
			holder.subtitleView = (TextView) CommonUtils.findViewByIdSafe(view, 2131296496);
			holder.iconView = (ImageView) CommonUtils.findViewByIdSafe(view, R.id.icon);
			view.setTag(holder);
		}

		if (selectedPosition == 1)
		{
			Long key = stats.groupKeys.get(position);
			if (key != null)
			{
				if (fixedTitle != null)
				{
					holder.titleView.setText(fixedTitle);
				}
				else
				{
					long ts = DateHelper.fromDayIndex(key);
					CharSequence str = CacheHolder.formatRelativeTime(context, ts, true);
					holder.titleView.setText(str.toString().toUpperCase(Locale.getDefault()));
				}
				// Mode 10 shows the group's folder count through formatHashId; any other mode
				// shows its size as a duration.
				if (mMode == 10)
				{
					int count = stats.folderCounts.get(position);
					holder.subtitleView.setText(AppThemeUtils.formatHashId(count));
				}
				else
				{
					long size = stats.sizes.get(position);
					holder.subtitleView.setText(DateHelper.formatDuration(context, size, 1));
				}
			}
		}
		else
		{
			if (fixedTitle != null)
			{
				holder.titleView.setText(fixedTitle);
			}
			else
			{
				loadCursorRow(position);
				PseudoAppObj obj = getAppObj(context, itemInfo.packageName, itemInfo.title);
				loader.load(obj.packageName, holder.iconView, packageManager);
				holder.titleView.setText(itemInfo.title);
			}

			// Values are divided by the row count and rounded by adding 0.5 before truncating.
			// Folder count 7 over 2 rows gives 3.5 + 0.5, so 4. Size 1000 over 3 rows gives about
			// 333.8, so 333.
			int count = stats.rowCounts.get(position);
			StringBuilder buff = new StringBuilder();

			// show the rounded average per row
			if (mMode == 10)
			{
				double fcnt = stats.folderCounts.get(position);
				fcnt = fcnt / count + 0.5;
				buff.append(AppThemeUtils.formatHashId((int) fcnt));

				// Appends the average's unit text from a string resource after a slash.
				buff.append(" / ").append(context.getString(2131821383));

				holder.subtitleView.setText(buff.toString());
			}
			else
			{
				double size = stats.sizes.get(position);
				size = size / count + 0.5;
				buff.append(DateHelper.formatDuration(context, (long) size, 1));

				buff.append(" / ").append(context.getString(2131821383));

				holder.subtitleView.setText(buff.toString());
			}
		}

		return view;
	}

	/**
	 * Stores the stats and mode before the swap, and also passes the mode to the superclass. The
	 * old cursor is returned unclosed.
	 */
	public Cursor changeCursorWithStats(Cursor cursor, PerAppList stats, int mode)
	{
		mStats = stats;
		mMode = mode;
		return super.setGroupModeAndSwap(cursor, mode);
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		// Unlike changeCursorWithStats, this closes the replaced cursor itself.
		Cursor old = swapCursor(cursor);
		if (old != null)
		{
			old.close();
		}
	}

	@Override
	public boolean hasItems()
	{
		return true;
	}
}
