/*
 * Shows a memory summary as text over a bar drawn from a theme drawable. setMemory stores total
 * and used and formats the label. onDraw paints the drawable clipped to the free share of the
 * width, measured from the left, before drawing the text on top.
 */
package com.lorsaza.gphone.uninstaller.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorsaza.gphone.uninstaller.R;

import java.util.Locale;

import unnamed.CommonUtils;

public class MemInfoView extends AppCompatTextView {
    public Drawable progressDrawable;
    public long used;
    public long total;
    public String text;

    public MemInfoView(Context context) {
        this(context, null);
    }

    public MemInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar drawable comes from the theme attribute memInfoProgress, read once when the view
        // is built.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] {R.attr.memInfoProgress});
        progressDrawable = ta.getDrawable(0);
        ta.recycle();
        setMemory(0, 0, "");
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int cx = getWidth();
        final int cy = getHeight();

        if (total > 0) {
            // With width 300, used 1 and total 4, usedPx is 75 and leftPx is 225, so the drawable
            // shows over x 0 to 225; if used exceeds total, usedPx caps at 300 and nothing is
            // drawn.
            final int usedPx = Math.min(cx, Math.round(((float)used / (float)total) * cx));
            final int leftPx = cx - usedPx;
            if (leftPx > 0) {
                progressDrawable.setBounds(0, 0, cx, cy);
                canvas.save();
                canvas.clipRect(0, 0, leftPx, cy);
                progressDrawable.draw(canvas);
                canvas.restore();
            }
        }

        // The text is drawn after the bar so it stays readable above it.
        super.onDraw(canvas);
    }

    public final void setMemory(long total, long used, String freeText) {
        final Resources res = getResources();
        // A zero or negative total resets both fields, so onDraw draws no bar and the label is
        // just freeText.
        if (total > 0) {
            this.total = total;
            this.used = used;
            text = res.getString(R.string.mem_info,
                CommonUtils.formatByteSizeWithUnit(total, 2),
                String.format(Locale.US, "%s (%.1f%%)", CommonUtils.formatByteSizeWithUnit(used, 2), (float)used / total * 100),
                freeText);
        } else {
            this.total = this.used = 0;
            text = freeText;
        }
        setText(text);
    }
}
