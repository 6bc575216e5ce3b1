/*
 * Draws the text of an auto-resizing text view twice: first as a stroke in outlineColor, then
 * normally on top, which gives the text an outline.
 */
package com.lorsaza.gphone.uninstaller.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lorsaza.gphone.base.gab.widget.blAutoResizeTextView;

public final class MyAutoResizeTextOutlineView extends blAutoResizeTextView {
    public int outlineColor = Color.WHITE;

    public MyAutoResizeTextOutlineView(Context context) {
        super(context, null);
    }

    public MyAutoResizeTextOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoResizeTextOutlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        final float fontSize = getTextSize();
        ColorStateList textColor = getTextColors();

        float originalStrokeWidth = textPaint.getStrokeWidth();
        Paint.Style originalStyle = textPaint.getStyle();

        setTextColor(outlineColor);
        // getTextSize is in pixels, so text of 20 px or more gets the thicker 2.5 px outline.
        textPaint.setStrokeWidth(fontSize >= 20.f ? 2.5f : 1.5f);
        textPaint.setStyle(Paint.Style.STROKE);
        super.onDraw(canvas);

        // The colour, stroke width and style are restored so the second pass fills the glyphs with
        // the normal paint.
        setTextColor(textColor);
        textPaint.setStrokeWidth(originalStrokeWidth);
        textPaint.setStyle(originalStyle);
        super.onDraw(canvas);
    }
}
