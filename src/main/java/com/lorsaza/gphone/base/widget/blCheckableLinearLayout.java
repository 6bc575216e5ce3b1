/*
 * Gives a LinearLayout a checked state that feeds into drawable state and accessibility events, so
 * a state_checked selector in its background or children can react. setChecked stores the flag and
 * refreshes drawable state, which makes the framework call onCreateDrawableState again; toggle and
 * isChecked work on the same field.
 */
package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class blCheckableLinearLayout extends LinearLayout implements Checkable {

	/**
	 * Writing this field directly skips refreshDrawableState, so selectors keep showing the old
	 * state; change it through setChecked or toggle.
	 */
	public boolean checked;
	public static final int[] CHECKED_STATE_SET = {
	    android.R.attr.state_checked
	};

	public blCheckableLinearLayout(Context context) {
		super(context, null);
		checked = false;
	}
	public blCheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		checked = false;
	}

	public blCheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		checked = false;
	}

	public blCheckableLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		checked = false;
	}

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the merge below has room for state_checked.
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
		// Checked is set only when no child filled in the event, and the super result is returned
		// unchanged.
		if(!populated)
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
		// Setting the same value again does nothing, so no redundant state refresh happens.
		if(checked != _checked)
		{
			checked = _checked;
            refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}


}
