/*
 * Extends the timessquare calendar picker to tint each day cell by its usage and to find a date
 * cell on screen. init installs one decorator that asks the callback for each cell's day value and
 * the maximum, then runs the library's own init. findVisibleDateCell walks the month, grid, row
 * and cell child views in order.
 */
package com.lorsaza.gphone.uninstaller.comm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarGridView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarRowView;
import com.squareup.timessquare.MonthView;

import java.util.Collections;
import java.util.Date;

import unnamed.CommonUtils;
import unnamed.DateHelper;

public final class MyCalendarPickerView extends CalendarPickerView {
    /**
     * The usage behind the calendar: each day's cell is tinted by its share of the largest value.
     */
    public interface OnGetDataCallback {
        /** The usage of the day with this day index. */
        long getDayValue(long dayIndex);

        /** The value that tints a cell fully. */
        long getMaxValue();

        /** Whether days without usage can't be picked. */
        boolean disablesEmptyDays();
    }

    /**
     * Set by init, but the decorator uses the callback it captured, so changing this field later
     * doesn't change tinting.
     */
    public OnGetDataCallback dataCallback;

    public MyCalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the days from min up to max (exclusive), tinted by the usage that data gives.
     */
    public FluentInitializer init(Date min, Date max, final OnGetDataCallback data) {
        dataCallback = data;
        setDecorators(Collections.<CalendarCellDecorator>singletonList(new CalendarCellDecorator() {
            @Override
            public void decorate(CalendarCellView cellView, Date date) {
                final long value = data.getDayValue(DateHelper.toDayIndex(date.getTime()));
                final long max = data.getMaxValue();
                // Alpha runs from 32 up to a cap of 160 and is 0 for no usage or no positive max.
                // Example: value 50 with max 100 gives 32 + 64 = 96.
                final int alpha = max <= 0 || value <= 0 ? 0 : (int) Math.min(160, 32 + 128 * value / max);
                cellView.setBackgroundColor(Color.argb(alpha, 0x42, 0x85, 0xF4));
                // This only ever disables a cell; otherwise selectability is left as the library
                // set it.
                if (data.disablesEmptyDays() && value <= 0) {
                    cellView.setSelectable(false);
                }
            }
        }));
        return init(min, max);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (super.onInterceptTouchEvent(ev)) {
            // Intercept only when super wants.
            return true;
        }
        return false;
    }

    /**
     * Returns the first enabled cell with text whose visible rect passes the test below, checking
     * months in child order, or null if none passes.
     */
    public View findVisibleDateCell() {
        final int childCount = getChildCount();
        if (childCount <= 0) {
            return null;
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof MonthView) {
                MonthView monthView = (MonthView) child;
                Rect visRect = new Rect();
                CalendarGridView grid = null;
                // If a month holds more than one grid, the last one found is used.
                for (int g = 0; g < monthView.getChildCount(); g++) {
                    if (monthView.getChildAt(g) instanceof CalendarGridView) {
                        grid = (CalendarGridView) monthView.getChildAt(g);
                    }
                }
                if (grid == null) {
                    continue;
                }
                // Rows are read from index 1, so childCount - 1 rows are scanned.
                int rowCount = grid.getChildCount() - 1;
                CalendarCellView cellView = null;
                // Row 0 is skipped; date rows start at index 1.
                for (int r = 0; r < rowCount; r++) {
                    CalendarRowView child2 = (CalendarRowView) grid.getChildAt(r + 1);
                    if (child2 != null) {
                        int cellCount = child2.getChildCount();
                        for(int i2 = 0; i2 < cellCount; i2++) {
                            cellView = (CalendarCellView) child2.getChildAt(i2);
                            if ((cellView != null) && cellView.isEnabled() && !TextUtils.isEmpty(cellView.getText())
                                    && CommonUtils.getVisibleRect(cellView, visRect)) {
                                // Accepts a cell only when CommonUtils.getVisibleRect returns true
                                // and the rect's top is at least four fifths of its bottom. For
                                // example, top 90 with bottom 100 passes, and top 10 with bottom
                                // 100 fails.
                                if (visRect.top >= visRect.bottom * 4 / 5) {
                                    break;
                                }
                            }
                            // Reset after every rejected cell, so cellView is non-null only when
                            // the break above kept an accepted cell.
                            cellView = null;
                        }

                        if (cellView != null) {
                            break;
                        }
                    }
                }

                if (cellView != null) {
                    return cellView;
                }
            }
        }
        return null;
    }
}
