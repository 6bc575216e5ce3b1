/*
 * Draws the layout's children desaturated and partly transparent while grayed is true, and
 * normally otherwise. initGrayscale builds one Paint whose color filter sets saturation to zero.
 * dispatchDraw sends the children through an offscreen layer drawn with that paint only in the
 * grayed state. onChange switches the state and asks for a redraw.
 */
package com.lorsaza.gphone.uninstaller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.ValueListener;

public class MyGrayableRelativeLayout extends RelativeLayout implements ValueListener {
	public Paint grayPaint;
	public boolean grayed;

	public MyGrayableRelativeLayout(Context context) {
		super(context, null);
		initGrayscale();
	}

	public MyGrayableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGrayscale();
	}

	public final void initGrayscale() {
		grayed = false;
		ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        grayPaint = new Paint();
        grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        // An alpha of 192 out of 255 leaves the grayed content at about 75% opacity.
        grayPaint.setAlpha(192);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		if (grayed) {
			// Children are drawn into an offscreen layer the size of the view, and the matching
			// restore composites that layer through grayPaint.
			canvas.saveLayer(0, 0, getWidth(), getHeight(), grayPaint, Canvas.ALL_SAVE_FLAG);

	        try {
				super.dispatchDraw(canvas);
			} catch (Exception e) {
			}

			canvas.restore();
		} else {
			try {
				super.dispatchDraw(canvas);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onChange(boolean enabled) {
		// A redraw is requested only when the flag actually changes, so repeated calls with the
		// same value do nothing.
		if (grayed != enabled) {
			grayed = enabled;
			invalidate();
		}
	}
}
