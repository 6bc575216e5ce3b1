package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that exposes Checkable state as state_checked in its drawable state, so
 * selectors can style it.
 */
public class blCheckableConstraintLayout extends ConstraintLayout implements Checkable {

    public blCheckableConstraintLayout(Context context) {
        super(context, null);
    }

    public blCheckableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public blCheckableConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        final boolean populated = super.dispatchPopulateAccessibilityEvent(event);
        if (!populated) {
            // checked is written only when super reports the event was not fully populated.
            event.setChecked(checked);
        }
        return populated;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates writes state_checked into the
        // returned array, and without it the array would overflow.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
        if (checked) {
            ViewGroup.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value skips the drawable-state refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public boolean checked = false;
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
}
