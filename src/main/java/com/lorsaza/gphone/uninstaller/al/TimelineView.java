/*
 * View that draws one node of a vertical timeline: a circle at its centre with optional lines
 * running to the top and bottom edges. Bit flags choose the lines and the circle style, initPaints
 * sets up the accent-coloured paints, and onSizeChanged keeps the centre point current.
 */
package com.lorsaza.gphone.uninstaller.al;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppThemeUtils;
import unnamed.DisplayUtils;

public final class TimelineView extends View {
	/**
	 * No circle is drawn.
	 */
	public static final int L_NORMAL = 0;

	/**
	 * Mask for the circle style.
	 */
	public static final int L_STYLE_MASK = 0xFF;

	/**
	 * Draw line in top half of this view.
	 */
	public static final int L_TOP = 0x100;
	/**
	 * Draw line in bottom half of this view.
	 */
	public static final int L_BOTTOM = 0x200;

	public float centerX, centerY;
	public Paint strokePaint, fillPaint;
	public float radius;
	public int flags;

	public TimelineView(Context context) {
		super(context);
		initPaints(context);
	}

	/**
	 * The lines stop at the circle's edge, running from the top to centerY - radius and from the
	 * bottom to centerY + radius.
	 */
	@Override public void onDraw(Canvas c) {
		final int h = getHeight();

		if ((flags & L_TOP) == L_TOP) {
			c.drawLine(centerX, 0, centerX, centerY - radius,
					strokePaint);
		}
		if ((flags & L_BOTTOM) == L_BOTTOM) {
			c.drawLine(centerX, h, centerX, centerY + radius,
					strokePaint);
		}
		// Only the low byte picks the style: 3 draws an outline, 1 or 2 draw a filled circle, and
		// 0 or any other value draws no circle.
		switch (flags & L_STYLE_MASK) {
		case L_NORMAL:
			break;
		case 3:
			// outlined circle
			c.drawCircle(centerX, centerY, radius, strokePaint);
			break;
		case 1:
		case 2:
			// filled circle
			c.drawCircle(centerX, centerY, radius, fillPaint);
			break;
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Until the first size change, both centre values are 0.
		this.centerX = w / 2.0f;
		this.centerY = h / 2.0f;
	}

	public final void initPaints(Context context) {
		// In edit mode DisplayUtils is initialised here before the dp conversions below.
		if (isInEditMode()) {
			DisplayUtils.init(context);
		}

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(DisplayUtils.dpToPxFromInt(3));
		strokePaint.setColor(AppThemeUtils.getAccentColor(context));
		// The copy keeps the stroke's colour and width; only the style changes.
		fillPaint = new Paint(strokePaint);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		radius = DisplayUtils.dpToPxFromInt(6);

		flags = L_NORMAL;
	}

	public TimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(context);
	}
}
