/*
 * Gives a RelativeLayout the same checkable behavior: the checked flag is merged into drawable
 * state as state_checked and copied into accessibility events. Callers change it with setChecked
 * or toggle, and both end in refreshDrawableState so drawables query onCreateDrawableState again.
 */
package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class blCheckableRelativeLayout extends RelativeLayout implements Checkable {

	/**
	 * Public for reading, but assigning it directly leaves drawable state stale until something
	 * else refreshes it.
	 */
	public boolean checked;
	public static final int[] CHECKED_STATE_SET = {
	    android.R.attr.state_checked
	};

	public blCheckableRelativeLayout(Context context) {
		super(context, null);
		checked = false;
	}	

	public blCheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		checked = false;
	}
	public blCheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		checked = false;
	}

	public blCheckableRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		checked = false;
	}

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asking super for extraSpace + 1 leaves the one free slot that mergeDrawableStates fills
        // with state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }    	

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		boolean populated = super.dispatchPopulateAccessibilityEvent(event);
		if(!populated) //only when nothing else has populated the event
		{
			event.setChecked(checked);
		}
		return populated;
	}	
	
	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean _checked) {
		// Only a real change triggers refreshDrawableState; calling setChecked(true) twice
		// refreshes once.
		if(checked != _checked)
		{
			checked = _checked;
            refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		// Goes through setChecked so the flip also refreshes drawable state.
		setChecked(!checked);
	}


}
