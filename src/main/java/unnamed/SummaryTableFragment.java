/*
 * Fills the table from the inherited data field when the view is created. populate can run again
 * and rebuilds all rows each time. A null summary hides the view and clears dataLoaded. In each
 * value row, StringUtils2.findTextView picks a cell for one value, a formatter on the summary sets
 * its text, and PercentFormat.formatPercentInto receives that cell with a pair of values.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Renders a UsageSummary as a table: a header row, then for each period a title row followed by a
 * value row, plus an optional most used apps section at the end.
 */
public final class SummaryTableFragment extends DaySummaryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Inflated with attachToRoot false because the fragment returns the view itself; populate
        // runs first, so a null data field leaves the view hidden.
        final ViewGroup view = (ViewGroup) inflater.inflate(2131492943, container, false);

        populate(getContext(), view, data);

        return view;
    }

    @Override
    public void populate(Context context, ViewGroup view, UsageSummary data) {
        // The view is hidden but its rows are not cleared, so rows from an earlier call stay until
        // a later non-null call.
        if (data == null) {
            dataLoaded = false;
            view.setVisibility(View.GONE);
            return;
        }

        dataLoaded = true;
        view.setVisibility(View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final long timestamp = data.timestamp;

        final TextView timestampText = (TextView) CommonUtils.findViewByIdSafe(view, 2131296919);
        // The timestamp appears twice: here with flag value 22, and in the day title row with
        // weekday, date and abbreviated names.
        timestampText.setText(DateUtils.formatDateTime(context, timestamp, 22));

        final TableLayout listTable = (TableLayout) CommonUtils.findViewByIdSafe(view, 2131296886);

        // Clears rows from a previous call; without this, every call would append another full set
        // of rows.
        removeChildViews(listTable);

        // Header row with two string resources; the apps section reuses this layout with the same
        // first string and a different second one.
        ViewGroup tableRow = (ViewGroup) inflater.inflate(2131492941, listTable, false);
        ((TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296953)).setText(2131821439);
        ((TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296431)).setText(2131820743);
        listTable.addView(tableRow);

        tableRow = (ViewGroup) inflater.inflate(2131492939, listTable, false);
        ((TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296919)).setText(DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        listTable.addView(tableRow);

        // The left cell shows formatDayRangeA with dayFirst and daySecond given to
        // formatPercentInto; the right cell shows formatDayRange with dayThird and dayFourth.
        tableRow = (ViewGroup) inflater.inflate(2131492940, listTable, false);
        TextView cell = (TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296922);
        // The left lookup passes context and the right does not, which calls two different
        // findTextView overloads; every value row repeats this.
        TextView percCell = (TextView) StringUtils2.findTextView(context, data.dayFirst, cell, tableRow, 2131296923);
        percCell.setText(data.formatDayRangeA());
        PercentFormat.formatPercentInto(percCell, data.dayFirst, data.daySecond);
        cell = (TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296920);
        percCell = (TextView) StringUtils2.findTextView(data.dayThird, cell, tableRow, 2131296921);
        percCell.setText(data.formatDayRange());
        PercentFormat.formatPercentInto(percCell, data.dayThird, data.dayFourth);
        listTable.addView(tableRow);

        tableRow = (ViewGroup) inflater.inflate(2131492939, listTable, false);
        ((TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296919)).setText(context.getString(2131820892, 7));
        listTable.addView(tableRow);

        // Week and month values pair first with third and fifth with seventh, unlike the day row's
        // consecutive fields.
        tableRow = (ViewGroup) inflater.inflate(2131492940, listTable, false);
        cell = (TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296922);
        percCell = (TextView) StringUtils2.findTextView(context, data.weekFirst, cell, tableRow, 2131296923);
        percCell.setText(data.formatWeekRangeA());
        PercentFormat.formatPercentInto(percCell, data.weekFirst, data.weekThird);
        cell = (TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296920);
        percCell = (TextView) StringUtils2.findTextView(data.weekFifth, cell, tableRow, 2131296921);
        percCell.setText(data.formatWeekRange());
        PercentFormat.formatPercentInto(percCell, data.weekFifth, data.weekSeventh);
        listTable.addView(tableRow);

        tableRow = (ViewGroup) inflater.inflate(2131492939, listTable, false);
        ((TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296919)).setText(context.getString(2131820892, 30));
        listTable.addView(tableRow);

        tableRow = (ViewGroup) inflater.inflate(2131492940, listTable, false);
        cell = (TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296922);
        percCell = (TextView) StringUtils2.findTextView(context, data.monthFirst, cell, tableRow, 2131296923);
        percCell.setText(data.formatMonthRange());
        PercentFormat.formatPercentInto(percCell, data.monthFirst, data.monthThird);
        cell = (TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296920);
        percCell = (TextView) StringUtils2.findTextView(data.monthFifth, cell, tableRow, 2131296921);
        percCell.setText(data.formatMonthRangeA());
        PercentFormat.formatPercentInto(percCell, data.monthFifth, data.monthSeventh);
        listTable.addView(tableRow);

        // The most used apps section is added only when appCount is positive. names, usageTimes
        // and accessCounts must each hold at least appCount entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        if (data.appCount > 0) {
            // Row from its own layout, added with no text set, placed before the apps header.
            listTable.addView((ViewGroup) inflater.inflate(2131492942, listTable, false));

            tableRow = (ViewGroup) inflater.inflate(2131492941, listTable, false);
            ((TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296953)).setText(2131821439);
            ((TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296431)).setText(2131820571);
            listTable.addView(tableRow);

            // Each app adds two rows, a title with names[i] and a value row, so 3 apps add 6 rows
            // after the header.
            for (int i = 0; i < data.appCount; i++) {
                tableRow = (ViewGroup) inflater.inflate(2131492939, listTable, false);
                ((TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296919)).setText(data.names[i]);
                listTable.addView(tableRow);

                tableRow = (ViewGroup) inflater.inflate(2131492940, listTable, false);
                cell = (TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296922);
                percCell = (TextView) StringUtils2.findTextView(context, data.usageTimes[i], cell, tableRow, 2131296923);
                // bindTime and bindCount receive the cell and index i, taking the place of the
                // range text used in the period rows.
                data.bindTime(percCell, i);
                percCell = (TextView) CommonUtils.findViewByIdSafe(tableRow, 2131296920);
                percCell = (TextView) StringUtils2.findTextView(data.accessCounts[i], percCell, tableRow, 2131296921);
                data.bindCount(percCell, i);
                listTable.addView(tableRow);
            }
        }
    }
}
