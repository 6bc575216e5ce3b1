/*
 * Lets outside code observe nested pre-scroll events in a CoordinatorLayout. Listeners in
 * scrollListeners are called after the layout's behaviors have handled each event and share the
 * same consumed array, and the list is emptied when the view leaves the window.
 */
package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

public class blCoordinatorLayout extends CoordinatorLayout {
	
	/**
	 * Not copied before iteration, so adding or removing a listener from inside a callback throws
	 * ConcurrentModificationException.
	 */
	public final ArrayList<NestedScrollListener> scrollListeners = new ArrayList<NestedScrollListener>();
	public interface NestedScrollListener {
		void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);
	}

	public blCoordinatorLayout(Context context) {
		super(context);
	}

	public blCoordinatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public blCoordinatorLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onDetachedFromWindow() {
		// Listeners must be registered again after the view is reattached.
		scrollListeners.clear();
		super.onDetachedFromWindow();
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy,
			int[] consumed, int type) {
		// super runs first, so listeners see what the behaviors already put in consumed and may
		// add to it.
		super.onNestedPreScroll(target, dx, dy, consumed, type);
		for(NestedScrollListener l : scrollListeners) {
			l.onNestedPreScroll(target, dx, dy, consumed, type);
		}
	}
	
}
