package com.lorsaza.gphone.uninstaller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.ValueListener;

/**
 * LinearLayout that draws its children desaturated and at 75% opacity while onChange(true) is in
 * effect.
 */
public class MyGrayableLinearLayout extends LinearLayout implements ValueListener {
    public boolean grayscale;
    public Paint grayPaint;

    public MyGrayableLinearLayout(Context context) {
        super(context, null);
        initGrayscale();
    }

    public MyGrayableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGrayscale();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (grayscale) {
            // Start a new layer to render its children into. The layer is then flushed
            // back onto the original canvas using the gray paint object.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), grayPaint,
                Canvas.ALL_SAVE_FLAG);
            // Render all the children into the layer
            super.dispatchDraw(canvas);
            // Restore the layers count to "remove" the newly added layer
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    public final void initGrayscale() {
        grayscale = false;
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns every color into its gray level.
        colorMatrix.setSaturation(0);

        grayPaint = new Paint();
        grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // about 75% opacity
        grayPaint.setAlpha(192);
    }

    @Override
    public void onChange(boolean value) {
        // Redraws only on an actual change, so repeated values cost nothing.
        if (grayscale != value) {
            grayscale = value;
            invalidate();
        }
    }
}
