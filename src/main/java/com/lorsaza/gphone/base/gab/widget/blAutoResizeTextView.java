package com.lorsaza.gphone.base.gab.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text view that shrinks its text size until the text fits its width, down to the
 * minimum text size. The size given in the layout or by setTextSize is the largest it uses.
 */
public class blAutoResizeTextView extends AppCompatTextView {
    public float minTextSize;
    public float maxTextSize;
    public final TextPaint measurePaint = new TextPaint();

    public blAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = maxTextSize;
    }

    public blAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = maxTextSize;
    }

    /** In pixels. */
    public void setMinTextSize(float size) {
        minTextSize = Math.min(size, maxTextSize);
        resizeText(getWidth());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // A size set from outside is the new upper bound.
        maxTextSize = getTextSize();
        resizeText(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the super constructor, before maxTextSize is set.
        if (maxTextSize > 0) {
            resizeText(getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            resizeText(w);
        }
    }

    /** Picks the largest size from maxTextSize down to minTextSize, in steps of 1px, that fits. */
    public void resizeText(int width) {
        final int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return;
        }
        measurePaint.set(getPaint());
        float size = maxTextSize;
        measurePaint.setTextSize(size);
        while (size > minTextSize && measurePaint.measureText(text, 0, text.length()) > available) {
            size = Math.max(minTextSize, size - 1f);
            measurePaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // super: this size is not a new upper bound.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
