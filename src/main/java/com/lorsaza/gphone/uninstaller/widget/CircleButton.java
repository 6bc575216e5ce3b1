/*
 * Draws an image button as a filled circle with a soft shadow, plus a translucent outline ring
 * that grows while the button is pressed. setColor derives a slightly brighter pressed fill, and
 * setPressed swaps the fill colour and runs an ObjectAnimator on animationProgress, which onDraw
 * adds to the ring radius. onSizeChanged must run before drawing is meaningful, because it sets
 * the centre and radii that onDraw uses.
 */
package com.lorsaza.gphone.uninstaller.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import unnamed.DisplayUtils;

public class CircleButton extends AppCompatImageView {
    public Paint mFillPaint;
    public Paint mOutlinePaint;
    public int mColor = Color.BLACK;
    public int mPressedColor;

    public int mStrokeWidth;
    public int mRadius;
    public int mInnerRadius; // Innerradius for animation
    public float mAnimationProgress;
    public int mCenterX;
    public int mCenterY;

    public ObjectAnimator mAnimator;

    public CircleButton(Context context) {
        super(context);
        initView();
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public float getAnimationProgress() {
        return mAnimationProgress;
    }

    @Keep
    public void setAnimationProgress(float state) {
        mAnimationProgress = state;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;

        // Brightens pressed color mask
        int pressedR = Math.min(255, Color.red(color) + 10);
        // Each RGB channel gains 10, capped at 255, and alpha is kept; for example, 0xFF800000
        // becomes (255, 138, 10, 10).
        int pressedG = Math.min(255, Color.green(color) + 10);
        int pressedB = Math.min(255, Color.blue(color) + 10);
        int pressedA = Math.min(255, Color.alpha(color));
        mPressedColor = Color.argb(pressedA, pressedR, pressedG, pressedB);

        mFillPaint.setColor(mColor);
        mOutlinePaint.setColor(mColor);
        // The ring uses the same colour at alpha 75, so it shows as a faint halo.
        mOutlinePaint.setAlpha(75);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The null check covers calls that arrive before initView has created the paints.
        if (mFillPaint != null) {
            mFillPaint.setColor(pressed ? mPressedColor : mColor);
        }
        // Pressing animates from the current progress, so a quick re-press continues from where
        // the ring is; releasing always restarts from the full stroke width.
        if (pressed) {
            /*
             * Grow the outline ring from its current size
             * up to mStrokeWidth.
             */
            mAnimator.setFloatValues(mAnimationProgress, mStrokeWidth);
            mAnimator.start();
        } else {
            /*
             * Shrink the outline ring back from mStrokeWidth to 0.
             */
            mAnimator.setFloatValues(mStrokeWidth, 0);
            mAnimator.start();
        }
    }

    public final void initView() {
        setFocusable(true);

        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setClickable(true);

        // The paints must exist before setColor below, which sets colours on both of them.
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutlinePaint.setStyle(Paint.Style.STROKE);

        Resources r = getResources();
        // The stroke width is 8 dp in pixels; it sets the ring thickness, the ring's travel during
        // the animation, and the gap between the fill and the view's edge.
        mStrokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, r.getDisplayMetrics());
        mFillPaint.setShadowLayer(DisplayUtils.dpToPxFromInt(3), 0, DisplayUtils.dpToPxFromInt(2), 0x3A000000);
        // The software layer lets the fill paint's shadow layer render on shapes, which hardware
        // drawing does not do on older platforms.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mFillPaint);

        setColor(Color.BLACK);

        mOutlinePaint.setStrokeWidth(mStrokeWidth);

        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The animator starts at 0 to 0; setPressed supplies the real range each time.
        mAnimator = ObjectAnimator.ofFloat(CircleButton.this, "animationProgress", new float[] {0, 0});
        /* Set the animation to run for 'shortAnimTime' milliseconds */
        mAnimator.setDuration(duration);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mCenterX = w / 2;
        mCenterY = h / 2;
        /*
         * Set the mRadius of the Circle. All the measure is based on the smaller
         * dimension, whether the height or width. This allows to have a
         * proper Circle inside the given bounds.
         */
        mRadius = (Math.min(w, h) / 2);
        // mRadius is the radius for the all over button. Radius for the
        // button inside would be the following:
        mInnerRadius = (mRadius - mStrokeWidth) - (mStrokeWidth / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The ring is drawn before the fill. With the 16 px example, at rest the ring spans radius
        // 8 to 24 and is hidden under the fill; at full progress it sits at 32 and spans 24 to 40,
        // just outside the fill.
        canvas.drawCircle(mCenterX, mCenterY, mInnerRadius + mAnimationProgress, mOutlinePaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadius - mStrokeWidth, mFillPaint);
        // super draws the image last, so the icon sits on top of both circles.
        super.onDraw(canvas);
    }
}
