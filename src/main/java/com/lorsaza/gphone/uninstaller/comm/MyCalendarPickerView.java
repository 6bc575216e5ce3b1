package com.lorsaza.gphone.uninstaller.comm;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarRowView;
import com.squareup.timessquare.MonthView;

import unnamed.CommonUtils;

public final class MyCalendarPickerView extends CalendarPickerView {
    public MyCalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
     * Returns the first enabled, non-empty date cell that passes the visibility test, searching
     * month views in child order. Returns null when no cell qualifies.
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
                int rowCount = monthView.攢.getChildCount() - 1;
                CalendarCellView cellView = null;
                // Row 0 is skipped; date rows start at index 1.
                for (int r = 0; r < rowCount; r++) {
                    CalendarRowView child2 = (CalendarRowView) monthView.攢.getChildAt(r + 1);
                    if (child2 != null) {
                        int cellCount = child2.getChildCount();
                        for(int i2 = 0; i2 < cellCount; i2++) {
                            cellView = (CalendarCellView) child2.getChildAt(i2);
                            if ((cellView != null) && cellView.isEnabled() && !TextUtils.isEmpty(cellView.getText())
                                    && CommonUtils.getVisibleRect(cellView, visRect)) {
                                if (visRect.top >= visRect.bottom * 4 / 5) {
                                    break;
                                }
                            }
                            // Reset so a cell that failed the test is not returned once the loop
                            // ends.
                            cellView = null;
                        }

                        // A matching cell was found, so stop scanning rows.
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
