/*
 * Cursor-backed list adapter for a timeline of records. Each row is read into one shared FileInfo,
 * and describeRow decides between a full row (type 0) and an empty Space (type 1), for example for
 * an ignored app. bindView fills the time, icon, title, subtitle and timeline flags;
 * hasUpcomingEntry scans ahead in the cursor and then restores the position and the rowInfo fields
 * it changed. getItemViewType, isEnabled and bindView all overwrite rowInfo, so each caller must
 * use its values right after its own read.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.base.gab.widget.blAutoResizeTextView;
import com.lorsaza.gphone.uninstaller.al.TimelineView;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.text.DateFormat;

public class CursorListAdapter extends CursorListAdapter2 {
	/**
	 * Scratch record overwritten by every read; it describes only the row read last.
	 */
	public final FileInfo rowInfo;
	/**
	 * When true, bindView colours the detail text by comparing lastModified with the PrefWnd
	 * threshold.
	 */
	public boolean highlightExpired;
	public final ColorStateList colorNormal;
	public final ColorStateList colorHighlight;
	public final boolean showIcons;
	public final DateFormat timeFormat;
	public final DateFormat dateFormat;

	public CursorListAdapter(AppCompatActivity context, boolean showIcons) {
		super(context, null, 2, null);
		this.showIcons = showIcons;
		rowInfo = new FileInfo();
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
		colorNormal = ThemeUtils.getTextColor(context);
		colorHighlight = ColorStateList.valueOf(ContextCompat.getColor(context, 2131099676));
	}

	@Override
	public int getItemViewType(int position) {
		// Row type 0 when describeRow gives a title, 1 when it returns null, as for ignored apps
		// of kind 7 or 200.
		Cursor c = getRowCursor(position);
		int rowType;
		if (c != null) {
			CommonUtils.readRecord(c, rowInfo);
			rowType = describeRow(context, rowInfo) == null ? 1 : 0;
		} else {
			rowType = 1;
		}
		return rowType;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two types that getItemViewType returns.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only kinds 7, 200 and 201 are clickable; just the flags are read, not the whole record.
		Cursor c = getRowCursor(position);
		if (c != null) {
			CommonUtils.readRecordFlags(c, rowInfo);
			int kind = rowInfo.fileKind;
			return kind == 7 || kind == 200 || kind == 201;
		}
		return false;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The type is worked out again from the cursor's current position, which also overwrites
		// rowInfo.
		int rowType = getItemViewType(cursor.getPosition());
		View v;
		RowHolder holder = new RowHolder();
		holder.viewType = rowType;
		if (rowType == 0) {
			v = inflater.inflate(2131492895, parent, false);
			// Row views are looked up under R.id.bottom of the inflated layout.
			holder.rowView = CommonUtils.findViewByIdSafe(v, R.id.bottom);
			holder.timeView = (TextView) CommonUtils.findViewByIdSafe(holder.rowView, R.id.time);
			if (holder.timeView instanceof blAutoResizeTextView) {
				blAutoResizeTextView autoResizeTextView = (blAutoResizeTextView) holder.timeView;
				// Auto-resizing time text shrinks no further than 10sp, converted to pixels.
				autoResizeTextView.setMinTextSize(DisplayUtils.spToPx(10));
			}
			holder.iconView = (ImageView) CommonUtils.findViewByIdSafe(holder.rowView, R.id.icon);
			holder.titleView = (TextView) CommonUtils.findViewByIdSafe(holder.rowView, R.id.title);
			holder.detailView = (TextView) CommonUtils.findViewByIdSafe(holder.rowView, R.id.desc);
			holder.timeline = (TimelineView) CommonUtils.findViewByIdSafe(holder.rowView, R.id.timeline);
		} else {
			// Type 1 rows are an empty Space; bindView returns at once for them.
			v = new Space(context);
		}
		v.setTag(holder);
		return v;
	}

	@Override
	public View fillView(Context context, Cursor cursor, View convertView, ViewGroup parent) {
		// Returns the given view unchanged.
		return convertView;
	}

	/**
	 * Throws IllegalStateException naming the position when getItem yields null, so callers never
	 * get null.
	 */
	public final Cursor getRowCursor(int position) {
		Cursor result = (Cursor) getItem(position);
		if (result == null) {
			throw new IllegalStateException(StringUtils2.concat("couldn't move cursor to position ", position));
		}
		return result;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RowHolder holder = (RowHolder) view.getTag();
		// 1 by default and 2 for app rows (kinds 7 and 200); combined into the timeline flags
		// below.
		int lineType = 1;
		if (holder.viewType == 1) {
			return;
		}
		// The record is read again because other calls may have overwritten rowInfo since this row
		// was last read.
		CommonUtils.readRecord(cursor, rowInfo);
		holder.itemKey = rowInfo.path;
		holder.itemExtra = rowInfo.mimeType;
		holder.itemKind = rowInfo.fileKind;
		// The capacity field is shown in the locale's time format.
		holder.timeView.setText(timeFormat.format(Long.valueOf(rowInfo.capacity)));
		String title = describeRow(context, rowInfo);

		int kind = rowInfo.fileKind;
		if (kind == 7) {
			// An ignored app returns here, leaving the row's title, subtitle and timeline as they
			// were.
			if (UsageIgnoredApps.getInstance(context).isIgnored(rowInfo.path)) {
				return;
			}
			loader.load(rowInfo.path, holder.iconView, packageManager);
			lineType = 2;
		} else if (kind == 200) {
			if (IgnoredAppsTracker.getInstance(context).isIgnored(rowInfo.path)) {
				return;
			}
			loader.load(rowInfo.path, holder.iconView, packageManager);
			lineType = 2;
		} else {
			boolean showDetailAsIcon = false;
			// For kind 5, bit 0x400 shows the icon at once; with neither 0x400 nor 0x800 set and
			// showIcons true, the lookahead decides: listed mode when PrefWnd.isCheckyOnScreenOn,
			// otherwise only when bit 0x200 is set. Example: accessMode 0x200 with that pref off
			// scans with listed false.
			if (kind == 5) {
				int mode = rowInfo.accessMode;
				if ((mode & 0x400) != 0x400 && (mode & 0x800) != 0x800) {
					if (showIcons) {
						if (PrefWnd.isCheckyOnScreenOn(context)) {
							showDetailAsIcon = hasUpcomingEntry(cursor, true);
						} else if ((rowInfo.accessMode & 0x200) == 0x200) {
							showDetailAsIcon = hasUpcomingEntry(cursor, false);
						}
					}
				} else {
					showDetailAsIcon = (rowInfo.accessMode & 0x400) == 0x400;
				}
			}

			if (showDetailAsIcon) {
				holder.iconView.setImageResource(2131230950);
			} else {
				holder.iconView.setImageDrawable(null);
			}
		}

		// The last row adds 0x100 to lineType, every other row 0x300; for example, an app row that
		// is not last gets 2|0x300 = 0x302.
		if (title != null) {
			if (cursor.isLast()) {
				holder.timeline.flags = lineType | 0x100;
				holder.timeline.invalidate();
			} else {
				holder.timeline.flags = lineType | 0x300;
				holder.timeline.invalidate();
			}
			holder.titleView.setText(title);
			String subTitle = null;
			kind = rowInfo.fileKind;
			// Kinds 200 and 201 show the app name; the others show lastModified as a duration,
			// with negatives clamped to 0 and 0 leaving the subtitle null.
			if (kind == 200 || kind == 201) {
				subTitle = getAppObj(context, rowInfo.path, rowInfo.mimeType).appName;
			} else {
				long time = rowInfo.lastModified;
				if (time < 0) {
					time = 0;
				}
				if (time != 0) {
					subTitle = DateHelper.formatDuration(this.context, time, 0);
				}
			}
			holder.detailView.setText(subTitle);
			if (highlightExpired) {
				ColorStateList color = colorNormal;
				// Highlight is chosen when lastModified is at or above the PrefWnd timeline
				// threshold.
				if (rowInfo.lastModified >= PrefWnd.getHighlightUsageTimeTimeline(context)) {
					color = colorHighlight;
				}
				holder.detailView.setTextColor(color);
			}
		}

	}

	/**
	 * Moves forward from the current row: returns true at the first kind 6 entry; stops with false
	 * at a kind 5 entry when listed is true, or at a kind 5 entry with bit 0x200 when listed is
	 * false; returns false at the end of the cursor. Restores the position and both saved rowInfo
	 * fields so bindView can go on using them.
	 */
	public final boolean hasUpcomingEntry(Cursor cursor, boolean listed) {
		boolean found;
		int saveMode = rowInfo.fileKind;
		int saveMode2 = rowInfo.accessMode;
		int saveCursorPos = cursor.getPosition();

		int kind;
		for (found = false; cursor.moveToNext();) {
			CommonUtils.readRecordFlags(cursor, rowInfo);
			kind = rowInfo.fileKind;
			if (kind == 6) {
				found = true;
				break;
			}
			if (kind == 5) {
				if (listed) {
					break;
				}
				if ((rowInfo.accessMode & 0x200) == 0x200) {
					break;
				}
			}
		}
		cursor.moveToPosition(saveCursorPos);
		rowInfo.fileKind = saveMode;
		rowInfo.accessMode = saveMode2;
		return found;
	}

	/**
	 * Returns null for ignored apps of kind 7 or 200, each checked against its own ignore list;
	 * the app name for other kind 7 rows; a type label for every other row.
	 */
	public final String describeRow(Context ctx, FileInfo url) {
		String txt;
		int kind = url.fileKind;
		if (kind == 7) {
			if (UsageIgnoredApps.getInstance(ctx).isIgnored(url.path)) {
				return null;
			}
			txt = getAppObj(ctx, url.path, url.mimeType).appName;
		} else if (kind == 200) {
			if (IgnoredAppsTracker.getInstance(ctx).isIgnored(url.path)) {
				return null;
			}
			txt = CommonUtils.getRecordTypeLabel(ctx, url.fileKind, url.accessMode);
		} else {
			txt = CommonUtils.getRecordTypeLabel(ctx, url.fileKind, url.accessMode);
		}
		return txt;
	}

	/**
	 * Kept as the view's tag; viewType tells bindView whether to fill the row at all.
	 */
	public static class RowHolder {
		public int viewType;
		public View rowView;
		public TimelineView timeline;
		public ImageView iconView;
		public TextView titleView;
		public TextView detailView;
		public int itemKind;
		public String itemExtra;
		public TextView timeView;
		public String itemKey;
	}
}
