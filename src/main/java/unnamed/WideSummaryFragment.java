/*
 * A wide-screen summary that fills a TableLayout from a CalendarMonthRange. onCreateView inflates
 * the layout and renders whatever monthRange holds, which may still be null. render hides the root
 * and clears hasData when it gets null. Otherwise it sets a month title and rebuilds the table: a
 * header row, a row for the range, a row for the last 90 days, and a per-app section when appCount
 * is positive. Each value row shows two formatted figures, each beside its formatted and coloured
 * change.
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

public final class WideSummaryFragment extends SummaryFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.fragment_summary2, container, false);
		// Before loading finishes, monthRange is null, so the view starts hidden and
		// setDataAndRender renders into it later.
		render(getActivity(), v, monthRange);
		return v;
	}

	@Override
	public void render(Context context, final ViewGroup v,
			CalendarMonthRange r) {
		if (null == r) {
			hasData = false;
			// With hasData false, SummaryFragment.onStart may start a load again.
			v.setVisibility(View.GONE);
			return;
		}

		// Once hasData is set, setDataAndRender no longer renders into this view.
		hasData = true;
		v.setVisibility(View.VISIBLE);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// title
		final TextView tvTitle = (TextView) CommonUtils.findRequiredView(v,
				R.id.tv_label);
		final Calendar start = DateHelper.newCalendar();
		// The title shows only the month of rangeStart, even if the range ends in another month.
		start.setTimeInMillis(r.rangeStart);
		tvTitle.setText(DateHelper.getMonthName(start.get(Calendar.MONTH)));
		final TableLayout tlPeriod = (TableLayout) CommonUtils.findRequiredView(
				v, R.id.tl_period);

		// Clearing first prevents duplicate rows when render runs again on the same view; the
		// footer survives.
		clearViews(tlPeriod);

		// This header row puts the period, days and money labels in tv_0, tv_3 and tv_4.
		ViewGroup row = (ViewGroup) inflater.inflate(R.layout.report_row1,
				tlPeriod, false);
		TextView tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_0);
		tv.setText(R.string.period);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_3);
		tv.setText(R.string.days);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_4);
		tv.setText(R.string.money);
		tlPeriod.addView(row);

		row = (ViewGroup) inflater.inflate(R.layout.report_row2, tlPeriod,
				false);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_label);
		tv.setText(DateHelper.formatDateRangeAbbrev(context,
				r.rangeStart, r.rangeEnd));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.right_aligned_text_view);
		// right_aligned_text_view shows the week-start figure. tv_2 shows the change from
		// weekStartMillis to weekEndMillis, coloured by colorChange. tv_5 and tv_6 do the same for
		// the offsets.
		tv.setText(PercentFormat.format(context, r.weekStartMillis));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_2);
		tv.setText(PercentFormat.formatChange(r.weekStartMillis, r.weekEndMillis));
		PercentFormat.colorChange(tv, r.weekStartMillis, r.weekEndMillis);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_5);
		tv.setText(AppThemeUtils.formatHashId(r.weekStartOffset));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_6);
		tv.setText(PercentFormat.formatChange(r.weekStartOffset, r.weekEndOffset));
		PercentFormat.colorChange(tv, r.weekStartOffset, r.weekEndOffset);
		tlPeriod.addView(row);

		row = (ViewGroup) inflater.inflate(R.layout.report_row2, tlPeriod,
				false);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_label);
		tv.setText(context.getString(
				R.string.last_x_days, 90 /* 3months */));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.right_aligned_text_view);
		tv.setText(PercentFormat.format(context, r.nextStartMillis));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_2);
		tv.setText(PercentFormat.formatChange(r.nextStartMillis, r.nextEndMillis));
		PercentFormat.colorChange(tv, r.nextStartMillis, r.nextEndMillis);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_5);
		tv.setText(AppThemeUtils.formatHashId(r.nextStartOffset));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_6);
		tv.setText(PercentFormat.formatChange(r.nextStartOffset, r.nextEndOffset));
		PercentFormat.colorChange(tv, r.nextStartOffset, r.nextEndOffset);
		tlPeriod.addView(row);

		// names, usageTimes and accessCounts must each hold at least appCount entries, or the indexing below
		// throws.
		if (r.appCount > 0) {
			row = (ViewGroup) inflater.inflate(R.layout.report_row3, tlPeriod,
					false);
			tlPeriod.addView(row);
			// detail
			row = (ViewGroup) inflater.inflate(R.layout.report_row1, tlPeriod,
					false);
			tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_0);
			tv.setText(R.string.category);
			tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_3);
			tv.setText(R.string.days);
			tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_4);
			tv.setText(R.string.total);
			tlPeriod.addView(row);
			// Each index i adds one row with the name, usage time, count and their two changes,
			// bound by bindTime and bindCount. For example, appCount 3 adds rows for indexes 0, 1
			// and 2.
			for (int i = 0; i < r.appCount; i++) {
				row = (ViewGroup) inflater.inflate(R.layout.report_row2,
						tlPeriod, false);
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_label);
				tv.setText(r.names[i]);
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.right_aligned_text_view);
				tv.setText(PercentFormat.format(context, r.usageTimes[i]));
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_2);
				r.bindTime(tv, i);
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_5);
				tv.setText(AppThemeUtils.formatHashId(r.accessCounts[i]));
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_6);
				r.bindCount(tv, i);
				tlPeriod.addView(row);
			}
		}
	}
}
