/*
 * Adapts a cursor of timeline rows to list views, showing a formatted date from column 1 next to a
 * TimelineView. A SparseDateIndex supplied with the cursor maps row positions to an id and a
 * label. Row views are reused through a ViewHolder kept in each view's tag.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsaza.gphone.uninstaller.al.TimelineView;
import com.google.firebase.crashlytics.R;

/**
 * Timeline list adapter.
 */
public final class TimelineAdapter extends CursorListAdapter
        implements LabeledListAdapter
{
    /**
     * Parallel arrays times and values, looked up by position; null until swapCursorWithMap sets
     * it.
     */
    public SparseDateIndex idMap;

    public TimelineAdapter(AppCompatActivity activity, boolean autoRequery) {
        super(activity, autoRequery);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        return super.swapCursor(cursor);
    }

    /**
     * The map is set before the cursor swap, so lookups after the swap use the matching index; the
     * old cursor is returned unclosed.
     */
    public Cursor swapCursorWithMap(Cursor cursor, SparseDateIndex idIndex) {
        idMap = idIndex;
        return super.swapCursor(cursor);
    }

    @Override
    public long getItemKey(int position) {
        long id = 0;
        if (idMap != null) {
            final int index = idMap.indexOfKey(position);
            // A missing position or an index past either array gives the defaults, 0 for the key
            // and "" for the label; each array is bounds-checked separately.
            if (index >= 0 && index < idMap.times.length) {
                id = idMap.times[index];
            }
        }
        return id;
    }

    @Override
    public String getItemLabel(int position) {
        String label = "";
        if (idMap != null) {
            final int index = idMap.indexOfKey(position);
            if (index >= 0 && index < idMap.values.length) {
                label = idMap.values[index];
            }
        }
        return label;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Cursor cursor;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (convertView == null) {
            // This a new view we inflate a new layout
            convertView = inflater.inflate(2131492896, parent, false);
            // Now we can fill the layout with the right values
            holder = new ViewHolder();
            holder.title = (TextView) CommonUtils.findViewByIdSafe(convertView, R.id.title);
            holder.timeline = (TimelineView) CommonUtils.findViewByIdSafe(convertView, R.id.timeline);
            convertView.setTag(holder);
        }

        // drawing flags; the first row uses a different set
        holder.timeline.flags = (position == 0 ? 512 : 768) | 3;
        // The first row gets 512 | 3 = 515 and every other row 768 | 3 = 771; invalidate redraws
        // the view with those flags.
        holder.timeline.invalidate();

        // A null item means the cursor could not reach this position, and this throws instead of
        // drawing an empty row.
        cursor = (Cursor) getItem(position);
        if (cursor == null) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // Column 1 is read as a long, kept in rowInfo.capacity and formatted with the adapter's
        // date format as the title.
        rowInfo.capacity = cursor.getLong(1);
        holder.title.setText(dateFormat.format(rowInfo.capacity));

        return convertView;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Unlike swapCursor, this closes the old cursor.
        final Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public boolean hasItems() {
        // Always true, whether or not a cursor is set.
        return true;
    }

    public static class ViewHolder {
        public TextView title;
        public TimelineView timeline;
    }
}
