/*
 * Shows a usage comparison for a picked date range as a table. bindView takes a UsageWindowStats,
 * writes the range label and rebuilds the table. The table gets a heading, then rows for the
 * selected range, 30 days and 90 days, each showing a usage time and a count with a percentage
 * derived from a pair of fields. When items exist, a second heading follows with one row per item.
 * onCreateView inflates the layout and binds the data held by the dialog.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

public final
class UsageDetailFragment extends DayPickerDialog {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(2131492944, container, false);
		// A null data hides the content instead of filling it.
		bindView(getActivity(), view, data);
		return view;
	}

	@Override
	public void bindView(final Context context, ViewGroup content, UsageWindowStats data) {
		final boolean hasData = (data != null);

		// dataLoaded records whether the last bind had data; without data the content is hidden,
		// not emptied.
		dataLoaded = hasData;
		int visible = (hasData) ? View.VISIBLE : View.GONE;
		content.setVisibility(visible);

		if (!hasData) {
			return;
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		// The range label is formatted once and used both in the content header and in the first
		// table row.
		final String dateRange = DateHelper.formatDateRangeAbbrev(context, data.rangeStart, data.rangeEnd);

		{
			final TextView textView = (TextView) CommonUtils.findViewByIdSafe(content, R.id.usage_detail_content_col1);
			textView.setText(dateRange);
		}

		TableLayout table = (TableLayout) CommonUtils.findViewByIdSafe(content, R.id.insight_detail_table);
		// Clearing first makes a repeated bind rebuild the rows instead of appending a second set.
		clearContent(table);

		// heading row

		{
			// Inflating with the table as parent but unattached gives the row the table's layout
			// params; addView attaches it.
			final ViewGroup row = (ViewGroup) inflater.inflate(2131492946, table, false);
			TextView textView = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_heading_col1);
			textView.setText(2131821378);
			textView = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_heading_col2);
			textView.setText(2131821439);
			textView = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_heading_col3);
			textView.setText(2131820743);
			table.addView(row);
		}

		// selected date range

		{
			final ViewGroup row = (ViewGroup) inflater.inflate(2131492945, table, false);
			TextView textView = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col1);
			textView.setText(dateRange);
			{
				final TextView usageTime = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col2);
				// showTimeAndFind writes shortStart into the usage cell. The returned view then
				// gets PercentFormat's text for the pair shortStart, shortEnd, and applyTo runs on
				// it with the same pair.
				textView = (TextView) StringUtils2.showTimeAndFind(context, data.shortStart, usageTime, row, R.id.usage_detail_content_col2_diff);
				textView.setText(PercentFormat.format(data.shortStart, data.shortEnd));
				PercentFormat.applyTo(textView, data.shortStart, data.shortEnd);
			}
			{
				final TextView accessCount = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col3);
				// Same pattern for counts: shortCount is shown and the percentage pairs it with
				// shortTotal.
				textView = (TextView) StringUtils2.showNumberAndFind(data.shortCount, accessCount, row, R.id.usage_detail_content_col3_diff);
				textView.setText(PercentFormat.format(data.shortCount, data.shortTotal));
				PercentFormat.applyTo(textView, data.shortCount, data.shortTotal);
			}
			table.addView(row);
		}

		// last 30 days

		{
			final ViewGroup row = (ViewGroup) inflater.inflate(2131492945, table, false);
			TextView textView =  (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col1);
			// 30 is the argument of the same format string that the 90-day row fills with 90.
			textView.setText(context.getString(2131820892, Integer.valueOf(30)));
			{
				final TextView usageTime = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col2);
				// Same cells as the first row, fed from the mid fields.
				textView = (TextView) StringUtils2.showTimeAndFind(context, data.midStart, usageTime, row, R.id.usage_detail_content_col2_diff);
				textView.setText(PercentFormat.format(data.midStart, data.midEnd));
				PercentFormat.applyTo(textView, data.midStart, data.midEnd);
			}
			{
				final TextView accessCount = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col3);
				textView = (TextView) StringUtils2.showNumberAndFind(data.midCount, accessCount, row, R.id.usage_detail_content_col3_diff);
				textView.setText(PercentFormat.format(data.midCount, data.midTotal));
				PercentFormat.applyTo(textView, data.midCount, data.midTotal);
			}
			table.addView(row);
		}

		// last 90 days

		{
			final ViewGroup row = (ViewGroup) inflater.inflate(2131492945, table, false);
			TextView textView =  (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col1);
			textView.setText(context.getString(2131820892, Integer.valueOf(90)));
			{
				final TextView usageTime = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col2);
				// Same cells again, fed from the long fields.
				textView = (TextView) StringUtils2.showTimeAndFind(context, data.longStart, usageTime, row, R.id.usage_detail_content_col2_diff);
				textView.setText(PercentFormat.format(data.longStart, data.longEnd));
				PercentFormat.applyTo(textView, data.longStart, data.longEnd);
			}
			{
				final TextView accessCount = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col3);
				textView = (TextView) StringUtils2.showNumberAndFind(data.longCount, accessCount, row, R.id.usage_detail_content_col3_diff);
				textView.setText(PercentFormat.format(data.longCount, data.longTotal));
				PercentFormat.applyTo(textView, data.longCount, data.longTotal);
			}
			table.addView(row);
		}

		// The item section appears only when appCount is positive. It uses the same row layouts
		// as the rows above.
		if (data.appCount > 0) {

			// separator, heading and one row per item
			table.addView((ViewGroup) inflater.inflate(2131492942, table, false));

			{
				final ViewGroup row = (ViewGroup) inflater.inflate(2131492946, table, false);
				TextView textView = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_heading_col1);
				textView.setText(2131821421);
				textView = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_heading_col2);
				textView.setText(2131821439);
				textView = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_heading_col3);
				textView.setText(2131820571);
				table.addView(row);
			}

			// names, usageTimes and accessCounts are read at every index below appCount, so each
			// must hold at least that many entries.
			for (int i = 0;i < data.appCount;++i) {
				// Item rows reuse the content layout, but data.bindTime and data.bindCount fill
				// the diff cells for index i in place of PercentFormat.
				final ViewGroup row = (ViewGroup) inflater.inflate(2131492945, table, false);
				TextView textView = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col1);
				textView.setText(data.names[i]);
				{
					final TextView usageTime = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col2);
					textView = (TextView) StringUtils2.showTimeAndFind(context, data.usageTimes[i], usageTime, row, R.id.usage_detail_content_col2_diff);
					data.bindTime(textView, i);
				}
				{
					final TextView accessCount = (TextView) CommonUtils.findViewByIdSafe(row, R.id.usage_detail_content_col3);
					textView = (TextView) StringUtils2.showNumberAndFind(data.accessCounts[i], accessCount, row, R.id.usage_detail_content_col3_diff);
					data.bindCount(textView, i);
				}
				table.addView(row);
			}
		}
	}
}
