/*
 * A ViewPager whose swiping can be switched off with swipeEnabled. When it is off, both touch
 * hooks return false and the superclass never sees the event.
 */
package com.lorsaza.gphone.uninstaller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
	public boolean swipeEnabled;

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipeEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (swipeEnabled) {
			// If the superclass throws IllegalArgumentException while intercepting, the event
			// counts as not intercepted.
			try {
				return super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeEnabled) {
			try {
				// In this hook, any exception from the superclass makes the event count as not
				// handled.
				return super.onTouchEvent(ev);
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}
}
