package com.lorsaza.gphone.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsaza.gphone.uninstaller.R;

/**
 * A LinearLayout whose measured size is capped by boundedWidth and boundedHeight. A value of 0
 * means no cap.
 */
public class blBoundedLinearLayout extends LinearLayout {

    public blBoundedLinearLayout(Context context) {
        super(context);
        readAttributes(null);
    }

    public blBoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public blBoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public blBoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        boolean remeasure = false;

        // Caps only shrink. With boundedWidth 300, a measured width of 480 is remeasured at
        // exactly 300, while 200 stays 200.
        if (boundedWidth > 0 && boundedWidth < width) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    boundedWidth, View.MeasureSpec.EXACTLY);
            remeasure = true;
        }
        if (boundedHeight > 0 && boundedHeight < height) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    boundedHeight, View.MeasureSpec.EXACTLY);
            remeasure = true;
        }

        // The second pass runs only when a cap applied, so that children are measured against the
        // capped size.
        if (remeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public int boundedWidth;
    public int boundedHeight;

    /**
     * Without attrs both bounds reset to 0, which disables the caps.
     */
    public final void readAttributes(AttributeSet attrs) {
        if (null != attrs) {
            final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BoundedView);
            boundedWidth = ta.getDimensionPixelSize(R.styleable.BoundedView_boundedWidth, 0);
            boundedHeight = ta.getDimensionPixelSize(R.styleable.BoundedView_boundedHeight, 0);
            ta.recycle();
        } else {
            boundedWidth = 0;
            boundedHeight = 0;
        }
    }
}
