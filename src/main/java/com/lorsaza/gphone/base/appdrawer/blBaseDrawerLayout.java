/*
 * Drawer layout whose touch handling can be switched off through setEnabled, and which turns
 * exceptions from drawing and touch processing into quiet failures. A drawing failure is passed to
 * AppContext's crash handler and the child counts as not drawn. A touch failure counts as not
 * intercepted or not handled.
 */
package com.lorsaza.gphone.base.appdrawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import unnamed.AppContext;

public class blBaseDrawerLayout extends DrawerLayout {
	public boolean touchEnabled;

	public blBaseDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sets touchEnabled, which would otherwise start false and ignore every touch.
		setEnabled(true);
	}

	public blBaseDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEnabled(true);
	}

	public blBaseDrawerLayout(Context context) {
		super(context);
		setEnabled(true);
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		try {
			return super.drawChild(canvas, child, drawingTime);
		} catch (Throwable e) {
			AppContext.getInstance().onCrash(Thread.currentThread(), e);
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled nothing is intercepted, so touches pass straight to the child views.
		if (touchEnabled) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Throwable e) {
				// treat a failure as not intercepted
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchEnabled) {
			try {
				// True is returned whatever the drawer's own result, so the layout keeps the
				// gesture while enabled.
				super.onTouchEvent(event);
				return true;
			} catch (Throwable e) {
				// it happens, just for safe
			}
		}
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		touchEnabled = enabled;
		super.setEnabled(enabled);
	}
}
