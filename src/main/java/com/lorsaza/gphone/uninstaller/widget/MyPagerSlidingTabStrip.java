/*
 * A tab strip that tints its indicator with the theme's secondary color and can ignore touches.
 * While touchEnabled is false, both touch hooks return false without reaching the superclass, so
 * the strip neither intercepts nor consumes any gesture.
 */
package com.lorsaza.gphone.uninstaller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import unnamed.AppThemeUtils;

public class MyPagerSlidingTabStrip extends PagerSlidingTabStrip {
	public boolean touchEnabled;

	public MyPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchEnabled = true;
		setIndicatorColor(AppThemeUtils.getThemeSecondaryColor(getContext()));
	}

	public MyPagerSlidingTabStrip(Context context) {
		super(context);
		touchEnabled = true;
		setIndicatorColor(AppThemeUtils.getThemeSecondaryColor(getContext()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here lets the touch go on to the child tabs; returning false in
		// onTouchEvent also declines it.
		return touchEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchEnabled ? super.onTouchEvent(ev) : false;
	}
}
