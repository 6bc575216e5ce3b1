/*
 * Paints a color swatch: shape 2 draws a circle, and any other value draws a rectangle. Each shape
 * has up to three layers drawn in order: a pattern when the fill is not fully opaque, the fill
 * when it is not fully transparent, and the stroke when it is at least half a pixel wide and
 * visible. initPaints sets defaults and builds the paints once, onSizeChanged fits the pattern to
 * the view and builds the circle's bitmap shader, and setFillColor changes the fill and redraws.
 */
package com.lorsaza.gphone.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AlphaBackgroundDrawable;
import unnamed.DisplayUtils;

/**
 * Color button drawn as a rectangle or a circle with a fill color and a stroke,
 * showing a background pattern behind colors that are not fully opaque.
 */
public class blColorBtn extends FrameLayout {

	/**
	 * Supplies the pattern bitmap; its bounds are set in onSizeChanged.
	 */
	public AlphaBackgroundDrawable backgroundDrawable;
	public Paint fillPaint;
	public Paint strokePaint;
	/**
	 * Gets its BitmapShader in onSizeChanged; the circle branch draws the pattern through it.
	 */
	public Paint bitmapPaint;
	public int shape;
	/**
	 * Read by onDraw for alpha checks, so it must stay equal to fillPaint's color, which
	 * setFillColor keeps in step.
	 */
	public int color;
	public int strokeColor;
	public float strokeWidth;		
	
	public blColorBtn(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	public blColorBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}	

	public blColorBtn(Context context) {
		super(context);
		initPaints();
	}	
	
	@SuppressLint("NewApi")
	public final void initPaints() {
		// In edit mode DisplayUtils is initialized here, before the dp conversions below use it.
		if(isInEditMode()) {
			DisplayUtils.init(getContext());
		}
		// A ViewGroup skips onDraw by default; without this the swatch would never paint.
		setWillNotDraw(false);
		//init rectangle shape by default
		shape = 1;
		//init a white fill
		int color_fill = -1;
		//init stroke color
		int stroke_color = Color.argb(0xa0, 0x80, 0x80, 0x80);
		//init stroke width
		float stroke_width = DisplayUtils.dpToPxFromInt(3);
		
		this.color = color_fill;
		this.strokeColor = stroke_color;
		this.strokeWidth = stroke_width;
		
		//for filling the shape
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color_fill);
		
		//for drawing the stroke
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(stroke_width);
		strokePaint.setColor(stroke_color);
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		
		backgroundDrawable = new AlphaBackgroundDrawable(DisplayUtils.dpToPxInt(5));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		if(w == 0 || h == 0) {
			return;
		}
		// Example: w=100, h=60 and a 3px stroke give outerRadius 30 and a fill radius of 27, and
		// the stroke is centered at 28.5 so its band covers 27 to 30.
		if(shape == 2) {
			float circleX = w / 2.0f;
			float circleY = h / 2.0f;
			float outerRadius = Math.min(w, h) / 2.0f;
			float radius = outerRadius - strokeWidth;
			// An alpha of 0xff would hide the pattern entirely, so it is skipped; the default
			// white fill never shows it.
			if(Color.alpha(color) != 0xff) {
				canvas.drawCircle(circleX, circleY, radius, bitmapPaint);				
			}
			if(Color.alpha(color) > 0) {
				canvas.drawCircle(circleX, circleY, radius, fillPaint);
			}
			if(strokeWidth >= 0.5f && Color.alpha(strokeColor) > 0) {
				canvas.drawCircle(circleX, circleY, outerRadius - strokeWidth / 2.0f, strokePaint);
			}
		}
		else {
			if(Color.alpha(color) != 0xff) {
				canvas.drawBitmap(backgroundDrawable.bitmap, null, backgroundDrawable.getBounds(), backgroundDrawable.paint);
			}
			if(Color.alpha(color) > 0) {
				// The fill is inset by the full stroke width so it meets the stroke's inner edge,
				// while the stroke is drawn at a half-width inset so its band fits inside the
				// view.
				canvas.drawRect(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth, fillPaint);
			}
			if(strokeWidth >= 0.5f && Color.alpha(strokeColor) > 0) {
				canvas.drawRect(strokeWidth / 2.0f, strokeWidth / 2.0f, w - strokeWidth / 2.0f, h - strokeWidth / 2.0f, strokePaint);
			}
		}
		super.onDraw(canvas);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are skipped so no empty bounds or shader is built; onDraw also returns early
		// in that case.
		if(w == 0 || h == 0) {
			return;
		}
		backgroundDrawable.setBounds(0, 0, w, h);
		// CLAMP repeats the bitmap's edge pixels past its size instead of tiling it.
		bitmapPaint.setShader(new BitmapShader(backgroundDrawable.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}
	
	public void setFillColor(int color) {
		this.color = color;
		fillPaint.setColor(color);
		invalidate();
	}

}
