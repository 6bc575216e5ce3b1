/*
 * Tints a checkable image button with a color filter that follows its drawable state. The bl_tint
 * color state list is read from XML, and each drawable state change picks the matching color and
 * applies it as a filter. setChecked updates the flag and refreshes drawable state, which adds
 * state_checked through onCreateDrawableState and so runs drawableStateChanged and the tint lookup
 * again.
 */
package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;

import com.lorsaza.gphone.uninstaller.R;

/**
 * Checkable image button tinted from a color state list
 */
public class blTintImageButton extends AppCompatImageButton  implements Checkable {

	public ColorStateList tintList;
    public boolean checked;
    public static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };	
	
	/**
	 * No attributes are read here, so tintList stays null and no filter is applied.
	 */
	public blTintImageButton(Context context) {
		super(context);
	}

	public blTintImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.TintWidgets, 0, 0);
		tintList = a.getColorStateList(R.styleable.TintWidgets_bl_tint);
		// The TypedArray is recycled right after the single read.
		a.recycle();
	}

	public blTintImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.TintWidgets, defStyleAttr, 0);
		tintList = a.getColorStateList(R.styleable.TintWidgets_bl_tint);
		a.recycle();
	}
	
	@Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if(tintList != null) {
			final int[] state = getDrawableState();
			// States with no matching entry map to TRANSPARENT, which with the SRC_ATOP mode of
			// setColorFilter(int) leaves the image unchanged.
			int color = tintList.getColorForState(state, Color.TRANSPARENT);
			setColorFilter(color);
		}
	}
	
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // extraSpace + 1 reserves room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            ImageButton.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		boolean populated = super.dispatchPopulateAccessibilityEvent(event);
		// Checked is added only when super did not populate the event.
		if(!populated) {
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
		// Repeated calls with the same value skip the refresh.
		if(checked != _checked) {
			checked = _checked;
			refreshDrawableState();
		}		
	}

	@Override
	public void toggle() {
		setChecked(!checked);		
	}

}
