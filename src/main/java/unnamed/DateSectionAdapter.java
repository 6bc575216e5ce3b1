/*
 * Cursor-backed adapter with two layouts chosen by selectedPosition. In mode 1 each row shows the
 * date from cursor column 4; otherwise it shows the app name and icon from columns 6 and 5.
 * sectionData comes in with the cursor through changeCursorWithStats, and its per-section counts
 * map a position to a section timestamp. All row reads go through getRowCursor, which moves the
 * shared cursor and fills the shared item.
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

public final class DateSectionAdapter extends AppItemCursorAdapter implements LabeledListAdapter
{
	public Calendar mCalendar = new GregorianCalendar();
	public SparseValueStore sectionData;

	public DateSectionAdapter(AppCompatActivity context, Cursor c, int flags, ActionMode.Callback callback)
	{
		super(context, c, flags, callback);
	}

	/**
	 * Subtracts each section's count in turn until the position goes negative. With counts 3 and
	 * 2, position 4 drops to 1 and then -1, giving section 1. Positions past the total, or a null
	 * sectionData, give 0. The outer loop always runs at most once.
	 */
	@Override
	public long getItemKey(int position)
	{
		int section = -1;
		for (SparseValueStore mData1 = sectionData; mData1 != null; )
		{
			SparseIntArray counts = mData1.counts;
			int size = counts.size();
			for (int i = 0; i < size; i++)
			{
				position -= counts.valueAt(i);
				if (position < 0)
				{
					section = i;
					break;
				}
			}
			break;
		}
		if (section < 0)
		{
			return 0;
		}
		Long key = sectionData.timestamps.valueAt(section);
		return key != null ? (long) key : 0L;
	}

	public final void bindRowStrings(int position)
	{
		Cursor c = getRowCursor(position);
		// Column 6 supplies the display name and column 5 the package name.
		item.name = c.getString(6);
		item.packageName = c.getString(5);
	}

	@Override
	public String getItemLabel(int position)
	{
		// Mode 1 labels a row with the day of month of its end time. Otherwise the label is the
		// first letter of the name, upper-cased in the default locale, and an empty or null name
		// gives a single space.
		if (selectedPosition == 1)
		{
			Cursor c = getRowCursor(position);
			item.endTime = c.getLong(4);
			mCalendar.setTimeInMillis(item.endTime);
			return Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		}
		else
		{
			bindRowStrings(position);
			String title = item.name;
			if ((title != null) && (title.length() != 0))
			{
				return title.substring(0, 1).toUpperCase(Locale.getDefault());
			}
		}
		return " ";
	}

	/**
	 * Throws instead of returning, so callers never read a cursor that failed to move to the
	 * requested row.
	 */
	public final Cursor getRowCursor(int position)
	{
		Cursor c = (Cursor) getItem(position);
		if (c == null)
		{
			throw new IllegalStateException(
					"couldn't move cursor to position " + position);
		}
		return c;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent)
	{
		Context context = parent.getContext();
		ItemViewHolder3 holder = null;
		View view = null;

		if (convertView != null)
		{
			holder = (ItemViewHolder3) convertView.getTag();
			// The holder's position records the layout, 0 for mode 1 and 1 otherwise. A recycled
			// view built for the other layout is dropped and inflated again.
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
					? 2131493029 : 2131493024, parent,
					false);
			holder = new ItemViewHolder3();
			holder.position = selectedPosition == 1 ? 0 : 1;
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.iconView = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
		}

		if (selectedPosition == 1)
		{
			Cursor row = getRowCursor(position);
			item.endTime = row.getLong(4);
			// The relative time is upper-cased in the default locale before display.
			CharSequence str = CacheHolder.formatRelativeTime(context, item.endTime, true);
			holder.titleView.setText(str.toString().toUpperCase(Locale.getDefault()));
		}
		else
		{
			bindRowStrings(position);
			// The icon is loaded for the package that getAppObj resolves from the row's package
			// and name.
			PseudoAppObj obj = getAppObj(context, item.packageName, item.name);
			loader.load(obj.packageName, holder.iconView, packageManager);
			holder.titleView.setText(item.name);
		}

		return view;
	}

	/**
	 * Stores the sections before the swap, so they match the new cursor. The old cursor is
	 * returned unclosed for the caller to handle.
	 */
	public Cursor changeCursorWithStats(Cursor cursor, SparseValueStore stats)
	{
		sectionData = stats;
		return super.swapCursor(cursor);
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

	/**
	 * Reports items whatever the cursor holds.
	 */
	@Override
	public boolean hasItems()
	{
		return true;
	}
}
