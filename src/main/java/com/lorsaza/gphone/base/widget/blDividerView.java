/*
 * Draws a thin divider: every constructor sets the background to a fixed grey color resource, and
 * onMeasure forces the height to 1dp unless the parent gives an exact height.
 */
package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import unnamed.Colors;
import unnamed.DisplayUtils;

/**
 * Separator line
 * 
 */
public final class blDividerView extends View {

	public blDividerView(Context context) {
		super(context);
		applyBackground();
	}

	public blDividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyBackground();
	}

	public blDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyBackground();
	}

	public blDividerView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyBackground();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only EXACTLY heights are kept; wrap_content (AT_MOST) or UNSPECIFIED become exactly 1dp,
		// while the width spec passes through untouched.
		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPxInt(1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Runs after the super constructor, so any background set in XML is replaced by this color.
	 */
	public final void applyBackground() {
		setBackgroundColor(ContextCompat.getColor(getContext(), Colors.bl_material_grey_600));
	}

}
