/*
 * Renders usage rows from a cursor in one of five row layouts. The layout depends on
 * selectedPosition and filterMode: selectedPosition 1 gives per-app rows and any other value gives
 * per-date rows. newView inflates a row and tags it with a holder that records the row type, and
 * fillView keeps a recycled view only while that type still matches. bindView reads each row into
 * the shared itemInfo record, then fills a main value and a percent or date line. groupMode, set
 * together with a cursor swap, chooses count-based or duration-based values, and percentages use
 * per-section totals reached by casting the adapter to SectionedStatsAdapter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.google.firebase.crashlytics.R;

import java.util.Locale;

public abstract class ItemListAdapter extends CursorListAdapter2 {
	public int groupMode;
	/**
	 * The same record is reused for every row, and readRecord overwrites it, so its values hold
	 * only during one bind call.
	 */
	public UsageRecord2 itemInfo;

	public ItemListAdapter(AppCompatActivity context, Cursor c, int flags, ActionMode.Callback modeCallback) {
		super(context, c, flags, modeCallback);
		// Starting at 1 makes the first rows per-app.
		selectedPosition = 1;
		itemInfo = new UsageRecord2();
	}

	// Row types 1-3 show one app per row, 10-11 show one date per row
	public final int getViewType() {
		int viewType;
		// Example: selectedPosition 1 with filterMode 2 gives 2. Any other selectedPosition with
		// filterMode 3 gives 11, and a filterMode other than 2 or 3 falls to 1 or 10.
		if (selectedPosition == 1) {
			if (filterMode == 3) {
				viewType = 3;
			} else if (filterMode == 2) {
				viewType = 2;
			} else {
				viewType = 1;
			}
		} else {
			if ((filterMode == 2)
					|| (filterMode == 3)) {
				viewType = 11;
			} else {
				viewType = 10;
			}
		}
		return viewType;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final int viewType = getViewType();
		int layoutId;
		// Each of the five row types has its own layout; any other value throws.
		switch (viewType) {
		case 1:
			layoutId = 2131493145;
			break;
		case 2:
			layoutId = 2131493143;
			break;
		case 3:
			layoutId = 2131493144;
			break;
		case 10:
			layoutId = 2131493134;
			break;
		case 11:
			layoutId = 2131493133;
			break;
		default:
			throw new IllegalStateException(StringUtils2.concat("unsupported view type: ", viewType));
		}

		final View v = inflater.inflate(layoutId, parent, false);
		final ItemViewHolder holder = new ItemViewHolder();

		// position stores the row type, not a list index; fillView compares it with the current
		// type.
		holder.position = viewType;
		holder.iconView = (ImageView) CommonUtils.findViewByIdSafe(v, R.id.icon);
		holder.titleView = (TextView) CommonUtils.findViewByIdSafe(v, R.id.title);
		holder.sizeView = (TextView) CommonUtils.findViewByIdSafe(v, R.id.size);
		holder.subtitleView = (TextView) CommonUtils.findViewByIdSafe(v, R.id.subtitle);

		v.setTag(holder);
		return v;
	}

	public ItemViewHolder getHolder(View view) {
		final Object tag = view.getTag();
		// A view without an ItemViewHolder tag gives null, and callers then skip binding instead
		// of failing.
		return (tag instanceof ItemViewHolder) ? (ItemViewHolder) tag : null;
	}

	/**
	 * groupMode is set before the swap, so rows bound from the new cursor already use the new
	 * mode.
	 */
	public Cursor setGroupModeAndSwap(Cursor cursor, int subMode) {
		groupMode = subMode;
		return super.swapCursor(cursor);
	}

	@Override
	public View fillView(Context context, Cursor cursor, View convertView, ViewGroup parent) {
		final ItemViewHolder holder = getHolder(convertView);
		if (holder == null) {
			return convertView;
		}

		final int viewType = getViewType();
		// When filterMode or selectedPosition has changed since this view was inflated, a fresh
		// view of the right type is inflated instead of reusing it.
		if (holder.position != viewType) {
			return newView(mContext, mCursor, parent);
		}

		return convertView;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		int viewType = getViewType();
		switch (viewType) {
		case 1:
		case 3:
		case 2: {
			final ItemViewHolder holder = getHolder(view);
			if (holder == null) {
				break;
			}

			UsageDao.readRecord(cursor, itemInfo);

			final PseudoAppObj appObj = getAppObj(context, itemInfo.packageName, itemInfo.title);
			loader.load(appObj.packageName, holder.iconView, packageManager);

			holder.titleView.setText(itemInfo.title);

			String strDuration;
			String strPercent;
			// With groupMode 10, the main value is the formatted type count. The percent is that
			// count over the section's folder count, so a type of 3 in a section of 12 gives
			// "25.0%". No section, or a count of 0, gives "0.0%".
			if (groupMode == 10) {
				strDuration = AppThemeUtils.formatHashId(itemInfo.type);
				final int rank = cursor.getPosition();
				final int sec = ((SectionedStatsAdapter) this).sectionIndexOf(rank);
				final int n = (sec < 0) ? 0 : ((SectionedStatsAdapter) this).mStats.folderCounts.valueAt(sec);

				double pct = 0;
				if (n > 0) {
					double part = (double) itemInfo.type;
					double total = (double) n;
					pct = part / total * 100;
				}
				// Locale.US keeps "." as the decimal separator whatever the device locale is.
				strPercent = String.format(Locale.US, "%.1f%%", pct);

				// filterMode 1 puts the percent into the main text and hides the subtitle.
				if (filterMode == 1) {
					strDuration = String.format("%s (%s)", strDuration, strPercent);
					strPercent = null;
				}
			} else {
				// Otherwise rowId is formatted as a duration, in style 2 for filterMode 3 and
				// style 1 for the rest. The percent is rowId over the section's size total, so 30
				// of 120 gives "25.0%".
				strDuration = DateHelper.formatDuration(context, itemInfo.rowId,
						(filterMode == 3) ? 2 : 1);
				final String strCount = AppThemeUtils.formatHashId(itemInfo.count);

				final int rank = cursor.getPosition();
				final int sec = ((SectionedStatsAdapter) this).sectionIndexOf(rank);
				final long sum = (sec < 0) ? 0 : ((SectionedStatsAdapter) this).mStats.sizes.valueAt(sec).longValue();

				double pct = 0;
				if (sum > 0L) {
					double part = (double) itemInfo.rowId;
					double total = (double) sum;
					pct = part / total * 100;
				}
				strPercent = String.format(Locale.US, "%.1f%%", pct);

				// filterMode 1 combines the string-resource duration, the percent and the count
				// into one text and hides the subtitle. filterMode 2 adds the count in parentheses
				// and keeps the percent as the subtitle.
				if (filterMode == 1) {
					strDuration = String.format("%s (%s) (%s)",
							context.getString(2131820607, strDuration), strPercent, strCount);
					strPercent = null;
				} else if (filterMode == 2) {
					strDuration += " (" + strCount + ')';
				}
			}

			// A null main value makes sizeView INVISIBLE, which keeps its space, while a null
			// percent makes the subtitle GONE.
			if (strDuration == null) {
				holder.sizeView.setText(null);
				holder.sizeView.setVisibility(View.INVISIBLE);
			} else {
				holder.sizeView.setText(strDuration);
				holder.sizeView.setVisibility(View.VISIBLE);
			}
			if (strPercent == null) {
				holder.subtitleView.setVisibility(View.GONE);
			} else {
				holder.subtitleView.setText(strPercent);
				holder.subtitleView.setVisibility(View.VISIBLE);
			}
		}
		break;
		case 10:
		case 11: {
			final ItemViewHolder holder = getHolder(view);
			if (holder == null) {
				break;
			}

			UsageDao.readRecord(cursor, itemInfo);

			// startTime holds a day index, which is turned into a time before formatting.
			long durationTime = DateHelper.fromDayIndex(itemInfo.startTime);
			String strDuration;
			String strPrice;
			// filterMode 1 and 2 show an abbreviated date with year; other modes a relative day.
			if (filterMode != 1 && filterMode != 2) {
				strDuration = CacheHolder.formatRelativeTime(context, durationTime, false).toString();
				if (groupMode == 10) {
					strPrice = AppThemeUtils.formatHashId(itemInfo.type);
				} else {
					strPrice = DateHelper.formatDuration(context, itemInfo.rowId, 2);
					if (filterMode == 1) {
						strPrice = context.getString(2131820607, strPrice);
					}
				}
			} else {
				strDuration = DateUtils.formatDateTime(context, durationTime,
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
				if (groupMode == 10) {
					strPrice = AppThemeUtils.formatHashId(itemInfo.type);
				} else {
					strPrice = DateHelper.formatDuration(context, itemInfo.rowId, 1);
					if (filterMode == 1) {
						strPrice = context.getString(2131820607, strPrice);
					}
				}
			}

			// In date rows the date goes in subtitleView and the value in sizeView; the subtitle
			// is set only when that view exists.
			if (holder.subtitleView != null) {
				if (strDuration == null) {
					holder.subtitleView.setVisibility(View.GONE);
				} else {
					holder.subtitleView.setText(strDuration);
					holder.subtitleView.setVisibility(View.VISIBLE);
				}
			}
			if (strPrice == null) {
				holder.sizeView.setText(null);
				holder.sizeView.setVisibility(View.INVISIBLE);
			} else {
				holder.sizeView.setText(strPrice);
				holder.sizeView.setVisibility(View.VISIBLE);
			}
		}
		break;
		default:
			throw new IllegalStateException(StringUtils2.concat("unsupported view type: ", viewType));
		}

		// Selection state is refreshed for every row, even when binding was skipped because the
		// view had no holder.
		updateSelection(view, cursor.getPosition());
	}
}
