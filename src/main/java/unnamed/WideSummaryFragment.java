package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Wide layout: a header row, a current-period row, a 90-day row, and a per-category block when
 * count is above zero.
 */
public final class WideSummaryFragment extends SummaryFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.fragment_summary2, container, false);
		// monthRange may still be null here. render then hides the view until setDataAndRender
		// supplies a range.
		render(纊(), v, monthRange);
		return v;
	}

	@Override
	public void render(Context context, final ViewGroup v,
			CalendarMonthRange r) {
		// A null range hides the view and clears hasData, so setDataAndRender will render a later
		// result.
		if (null == r) {
			hasData = false;
			v.setVisibility(View.GONE);
			return;
		}

		hasData = true;
		v.setVisibility(View.VISIBLE);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// title
		final TextView tvTitle = (TextView) CommonUtils.findRequiredView(v,
				R.id.tv_label);
		final Calendar start = DateHelper.newCalendar();
		// The title shows only the month of startMillis, even if the range ends in another month.
		start.setTimeInMillis(r.startMillis);
		tvTitle.setText(DateHelper.getMonthName(start.get(Calendar.MONTH)));
		final TableLayout tlPeriod = (TableLayout) CommonUtils.findRequiredView(
				v, R.id.tl_period);

		// Old rows are removed first so that repeated renders do not stack up. The footer is kept.
		clearViews(tlPeriod);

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
				r.startMillis, r.endMillis));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.right_aligned_text_view);
		tv.setText(PercentFormat.format(context, r.periodAmount));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_2);
		// The change text and its color both compare the current value with the previous one, so
		// the two arguments must stay in the same order.
		tv.setText(PercentFormat.formatChange(r.periodAmount, r.prevPeriodAmount));
		PercentFormat.colorChange(tv, r.periodAmount, r.prevPeriodAmount);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_5);
		tv.setText(AppThemeUtils.formatHashId(r.periodOffset));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_6);
		tv.setText(PercentFormat.formatChange(r.periodOffset, r.prevPeriodOffset));
		PercentFormat.colorChange(tv, r.periodOffset, r.prevPeriodOffset);
		tlPeriod.addView(row);

		row = (ViewGroup) inflater.inflate(R.layout.report_row2, tlPeriod,
				false);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_label);
		tv.setText(context.getString(
				R.string.last_x_days, 90 /* 3months */));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.right_aligned_text_view);
		tv.setText(PercentFormat.format(context, r.recentAmount));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_2);
		tv.setText(PercentFormat.formatChange(r.recentAmount, r.prevRecentAmount));
		PercentFormat.colorChange(tv, r.recentAmount, r.prevRecentAmount);
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_5);
		tv.setText(AppThemeUtils.formatHashId(r.recentOffset));
		tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_6);
		tv.setText(PercentFormat.formatChange(r.recentOffset, r.prevRecentOffset));
		PercentFormat.colorChange(tv, r.recentOffset, r.prevRecentOffset);
		tlPeriod.addView(row);

		// names, amounts and offsets must each hold at least count entries, or the indexing below
		// throws.
		if (r.count > 0) {
			row = (ViewGroup) inflater.inflate(R.layout.report_row3, tlPeriod,
					false);
			// Added without any text, between the period rows and the category block.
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
			for (int i = 0; i < r.count; i++) {
				row = (ViewGroup) inflater.inflate(R.layout.report_row2,
						tlPeriod, false);
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_label);
				tv.setText(r.names[i]);
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.right_aligned_text_view);
				tv.setText(PercentFormat.format(context, r.amounts[i]));
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_2);
				// r sets the change cell for index i itself, unlike the period rows, which format
				// it here.
				r.showAmountChange(tv, i);
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_5);
				tv.setText(AppThemeUtils.formatHashId(r.offsets[i]));
				tv = (TextView) CommonUtils.findRequiredView(row, R.id.tv_6);
				r.showOffsetChange(tv, i);
				tlPeriod.addView(row);
			}
		}
	}
}
