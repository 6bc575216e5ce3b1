/*
 * Gives an ImageView the same tinting and checkable behavior, plus setTint for use from code. The
 * filter color comes from tintList matched against the current drawable state and is picked again
 * on every drawable state change. The checked flag is merged in as state_checked and reported to
 * accessibility, and changing it via setChecked or toggle refreshes drawable state, which applies
 * the tint again.
 */
package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lorsaza.gphone.uninstaller.R;

public class blTintImageView extends AppCompatImageView implements Checkable {

	public ColorStateList tintList;
    public boolean checked;
    public static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };	
	
	/**
	 * tintList stays null here, so drawableStateChanged leaves the filter alone until setTint is
	 * called.
	 */
	public blTintImageView(Context context) {
		super(context);
	}

	public blTintImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.TintWidgets, 0, 0);
		tintList = a.getColorStateList(R.styleable.TintWidgets_bl_tint);
		a.recycle();
	}

	public blTintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.TintWidgets, defStyleAttr, 0);
		tintList = a.getColorStateList(R.styleable.TintWidgets_bl_tint);
		a.recycle();
	}
	

	/**
	 * Replaces any XML list with a single-color list, so every state, checked or not, maps to this
	 * color and later state changes keep it.
	 */
	public void setTint(int color) {
		tintList = ColorStateList.valueOf(color);
        // Applied now, because no drawable state change may follow to trigger
        // drawableStateChanged.
        setColorFilter(tintList.getColorForState(getDrawableState(), Color.TRANSPARENT));
	}
	
	@Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // A null tintList means no bl_tint was given and setTint was never called, and the filter
        // is then left as is.
        if(tintList != null) {
			final int[] state = getDrawableState();
			int color = tintList.getColorForState(state, Color.TRANSPARENT);
			setColorFilter(color);
		}
	}
	
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot holds state_checked when it is merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            ImageView.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		boolean populated = super.dispatchPopulateAccessibilityEvent(event);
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
		// Only a real change refreshes state, which runs the tint lookup again.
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
