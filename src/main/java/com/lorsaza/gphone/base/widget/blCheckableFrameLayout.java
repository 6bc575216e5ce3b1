package com.lorsaza.gphone.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A FrameLayout implementing Checkable, where checked shows up as state_checked so state-list
 * drawables and backgrounds react to it.
 */
public class blCheckableFrameLayout extends FrameLayout implements Checkable {

    public blCheckableFrameLayout(Context context) {
        super(context, null);
    }

    public blCheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public blCheckableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout's four-argument constructor exists only from Lollipop, so this one must not be
     * called on older releases.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public blCheckableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        final boolean populated = super.dispatchPopulateAccessibilityEvent(event);
        if (!populated) {
            // The checked flag is added only when super did not fully populate the event.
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
        // Reserve one extra slot for state_checked; mergeDrawableStates needs it, or the array
        // overflows.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns without refreshing the drawable state.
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
