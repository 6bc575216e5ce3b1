/*
 * Builds a report page for one month range as a table of text rows. onCreateView inflates the root
 * layout and renders the fragment's monthRange into it straight away; render hides the page and
 * clears hasData when the range is null. Otherwise it writes the month name into the header and
 * builds groups of a subheader row and a four-cell usage row. There is one group for the range's
 * totals and one labeled with a fixed 90 remaining days. When appCount is positive, a padding row
 * and a title row follow, then one group per item.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Calendar;

public final class ReportDetailFragment extends SummaryFragment {
	/**
	 * Called to have the fragment instantiate its user interface view.
	 */
	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is added to the container by the
		// fragment framework.
		final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.part_root, container, false);
		render(getContext(), vg, monthRange);
		return vg;
	}

	@Override
	public void render(
			final Context context, final ViewGroup pagerItem, final CalendarMonthRange data) {
		if (null == data) {
			hasData = false;
			pagerItem.setVisibility(View.GONE);
			return;
		} else {
			hasData = true;
			pagerItem.setVisibility(View.VISIBLE);
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		TextView tv;

		// header
		tv = (TextView) CommonUtils.findRequiredView(pagerItem, R.id.sub);
		// The header shows only the month of rangeStart; rangeEnd is used just for the date range
		// text.
		final Calendar calendar = DateHelper.newCalendar();
		calendar.setTimeInMillis(data.rangeStart);
		tv.setText(DateHelper.getMonthName(calendar.get(Calendar.MONTH)));

		final TableLayout tl = (TableLayout) CommonUtils.findRequiredView(pagerItem, R.id.part);
		clearViews(tl);
		ViewGroup lv1, lv2, lv3;

		// totals
		lv1 = (ViewGroup) inflater.inflate(R.layout.part_title, tl, false);
		tv = (TextView) CommonUtils.findRequiredView(lv1, R.id.lbl);
		tv.setText(R.string.total);
		tv = (TextView) CommonUtils.findRequiredView(lv1, R.id.text);
		tv.setText(R.string.usage);
		tl.addView(lv1);

		lv2 = (ViewGroup) inflater.inflate(R.layout.part_sub, tl, false);
		tv = (TextView) CommonUtils.findRequiredView(lv2, R.id.sub);
		tv.setText(DateHelper.formatDateRangeAbbrev(context, data.rangeStart, data.rangeEnd));
		tl.addView(lv2);

		// Each usage row pairs a value with a percentage: ctime and pctime take the millis pair,
		// mobile and pmobile the offset pair. Each percent cell gets both its text and a binding
		// from the same two values.
		lv3 = (ViewGroup) inflater.inflate(R.layout.part_usage, tl, false);
		tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.ctime);
		tv.setText(PercentFormat.formatAmount(context, data.weekStartMillis));
		tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.pctime);
		tv.setText(PercentFormat.formatPercent(data.weekStartMillis, data.weekEndMillis));
		PercentFormat.bindPercent(tv, data.weekStartMillis, data.weekEndMillis);
		tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.mobile);
		tv.setText(AppThemeUtils.formatHashId(data.weekStartOffset));
		tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.pmobile);
		tv.setText(PercentFormat.formatPercent(data.weekStartOffset, data.weekEndOffset));
		PercentFormat.bindPercent(tv, data.weekStartOffset, data.weekEndOffset);
		tl.addView(lv3);

		// totals for remaining days
		lv2 = (ViewGroup) inflater.inflate(R.layout.part_sub, tl, false);
		tv = (TextView) CommonUtils.findRequiredView(lv2, R.id.sub);
		// The day count in this label is always 90, not taken from data.
		tv.setText(context.getString(R.string.format_remaining_days, 90));
		tl.addView(lv2);

		lv3 = (ViewGroup) inflater.inflate(R.layout.part_usage, tl, false);
		tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.ctime);
		tv.setText(PercentFormat.formatAmount(context, data.nextStartMillis));
		tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.pctime);
		tv.setText(PercentFormat.formatPercent(data.nextStartMillis, data.nextEndMillis));
		PercentFormat.bindPercent(tv, data.nextStartMillis, data.nextEndMillis);
		tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.mobile);
		tv.setText(AppThemeUtils.formatHashId(data.nextStartOffset));
		tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.pmobile);
		tv.setText(PercentFormat.formatPercent(data.nextStartOffset, data.nextEndOffset));
		PercentFormat.bindPercent(tv, data.nextStartOffset, data.nextEndOffset);
		tl.addView(lv3);

		// With appCount zero or negative the padding and detail title are not added, so the table
		// ends after the second group.
		if (data.appCount > 0) {
			// per-item details
			tl.addView((ViewGroup) inflater.inflate(R.layout.part_title_padding, tl, false));
			// The detail title reuses the total label but shows the date string in its second
			// cell.
			lv1 = (ViewGroup) inflater.inflate(R.layout.part_title, tl, false);
			tv = (TextView) CommonUtils.findRequiredView(lv1, R.id.lbl);
			tv.setText(R.string.total);
			tv = (TextView) CommonUtils.findRequiredView(lv1, R.id.text);
			tv.setText(R.string.date);
			tl.addView(lv1);

			// names, usageTimes and accessCounts must each hold at least appCount entries, or
			// indexing throws.
			for (int i = 0; i < data.appCount; ++i) {
				lv2 = (ViewGroup) inflater.inflate(R.layout.part_sub, tl, false);
				tv = (TextView) CommonUtils.findRequiredView(lv2, R.id.sub);
				tv.setText(data.names[i]);
				tl.addView(lv2);

				lv3 = (ViewGroup) inflater.inflate(R.layout.part_usage, tl, false);
				tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.ctime);
				tv.setText(PercentFormat.formatAmount(context, data.usageTimes[i]));
				tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.pctime);
				// Per-item percent cells are filled by the data object's own bind methods with
				// index i, not by formatPercent.
				data.bindTime(tv, i);
				tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.mobile);
				tv.setText(AppThemeUtils.formatHashId(data.accessCounts[i]));
				tv = (TextView) CommonUtils.findRequiredView(lv3, R.id.pmobile);
				data.bindCount(tv, i);
				tl.addView(lv3);
			}
		}
	}
}
