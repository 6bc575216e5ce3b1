/*
 * Draws a square, ring-shaped progress indicator with two arcs over a full track. onMeasure forces
 * a square, derives a stroke width from the side and recomputes arcBounds, which onDraw reuses.
 * setProgress stores both fractions and may animate the primary one through a ValueAnimator whose
 * updates redraw the view. Colours come from light or dark resources chosen by
 * ThemeUtils.isNightMode when the view is built, so a theme change needs a new view.
 */
package com.lorsaza.gphone.uninstaller.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.uninstaller.R;

import unnamed.DisplayUtils;
import unnamed.ThemeUtils;

public final class CircleTwoProgressView extends View {
    public final Paint primaryPaint;
    public final Paint secondaryPaint;
    @SuppressWarnings("unused")
    public final int animDuration;
    public final Paint trackPaint;
    public final Paint centerPaint;
    public final RectF arcBounds = new RectF();

    public float strokeWidth;
    public int measuredWidth, measuredHeight;
    public int centerX, centerY;
    public float progress; // 0..1
    public float secondaryProgress; // 0..1
    public ValueAnimator animator;

    public CircleTwoProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTwoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sample values let layout previews show both arcs.
        if (isInEditMode()) {
            progress = 0.25f;
            secondaryProgress = 0.50f;
        }
        final boolean isNight = ThemeUtils.isNightMode(context);
        final int primaryColor = ContextCompat.getColor(context, isNight ? R.color.circle_progress_primary_dark : R.color.circle_progress_primary_light);
        final int secondaryColor = ContextCompat.getColor(context, isNight ? R.color.circle_progress_secondary_dark : R.color.circle_progress_secondary_light);
        final int trackColor = ContextCompat.getColor(context, isNight ? R.color.circle_progress_track_dark : R.color.circle_progress_track_light);
        primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        primaryPaint.setColor(primaryColor);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND); // make progress has rounded edges
        // The copies share the anti-alias and dither flags, stroke style and round cap, and differ
        // only in colour.
        secondaryPaint = new Paint(primaryPaint);
        secondaryPaint.setColor(secondaryColor);
        trackPaint = new Paint(primaryPaint);
        trackPaint.setColor(trackColor);
        centerPaint = new Paint(primaryPaint);
        // This fill has zero alpha, so onDraw's alpha test skips the centre circle unless its
        // alpha is raised.
        centerPaint.setColor(0x00FFFFFF);
        centerPaint.setStyle(Paint.Style.FILL);

        // The animation lasts twice the platform's long animation time.
        animDuration = getResources().getInteger(android.R.integer.config_longAnimTime) * 2;
    }

    /**
     * Sets both arcs, animating the primary one from where it is when animate is set.
     */
    public void setProgress(float secondary, float primary, boolean animate) {
        // The secondary arc is never animated; it takes its new value at once.
        secondaryProgress = secondary;
        // Any running animation is cancelled first, so only one animator writes progress at a
        // time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            progress = primary;
            invalidate();
            return;
        }
        // The animation starts from the current progress, so a mid-animation call continues
        // smoothly from where the arc is drawn.
        final ValueAnimator anim = ValueAnimator.ofFloat(progress, primary).setDuration(animDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator = anim;
        anim.start();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here stops updates from invalidating a view that is no longer attached.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until onMeasure has set a size and arcBounds.
        if (measuredWidth == 0) {
            return;
        }

        final float pTime = progress;
        float sTime = secondaryProgress;
        // The primary arc covers the smaller of both values, the
        // secondary arc continues from its end with the remainder.
        float pTimeToDraw = Math.min(pTime, sTime);

        // Each layer is drawn only while its paint has nonzero alpha, so setting a paint's alpha
        // to 0 hides that layer.
        if (centerPaint.getAlpha() > 0) {
            canvas.drawCircle(centerX, centerY, arcBounds.width() / 2, centerPaint);
        }
        // full track ring
        if (trackPaint.getAlpha() > 0) {
            canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        }

        // arcs start at the top (270 degrees) and move clockwise
        float angleToStartNext = 270;
        // With progress 0.25 and secondary 0.5, the primary arc sweeps 90 degrees from 270, the
        // next start becomes 0, and the secondary arc sweeps the remaining 0.25 as 90 degrees;
        // with progress 0.75 and secondary 0.5, only a 180 degree primary arc is drawn.
        if (pTimeToDraw > 0) {
            final float progressAngle = 360 * pTimeToDraw;
            if (primaryPaint.getAlpha() > 0) {
                canvas.drawArc(arcBounds, 270, progressAngle, false, primaryPaint);
            }
            angleToStartNext = (270 + progressAngle) % 360;
            sTime -= pTimeToDraw;
        }
        if (sTime > 0 && secondaryPaint.getAlpha() > 0) {
            final float bufferAngle = 360 * sTime;
            canvas.drawArc(arcBounds, angleToStartNext, bufferAngle, false, secondaryPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpec = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int computedSizePx = Math.min(
            heightSpec != MeasureSpec.AT_MOST ? heightSize : -heightSize,
            widthSpec != MeasureSpec.AT_MOST ? widthSize : -widthSize);
        final int prevMeasuredWidth = measuredWidth;
        final int prevMeasuredHeight = measuredHeight;
        final int prevCenterX = centerX;
        final int prevCenterY = centerY;
        // make sure we're always square
        computedSizePx = Math.min(Math.abs(widthSize), Math.abs(heightSize));
        measuredWidth = computedSizePx;
        measuredHeight = computedSizePx;

        final float minStrokeWidthPx = DisplayUtils.dpToPx(1);
        final float maxStrokeWidthPx = DisplayUtils.dpToPx(24);
        // The stroke is 5% of the side, clamped between DisplayUtils.dpToPx(1) and dpToPx(24); a
        // 200 px side gives 10 px when that lies within those bounds.
        final float computedStrokeWidth = Math.min(maxStrokeWidthPx, Math.max(minStrokeWidthPx, computedSizePx * 0.05f));
        primaryPaint.setStrokeWidth(computedStrokeWidth);
        secondaryPaint.setStrokeWidth(computedStrokeWidth);
        trackPaint.setStrokeWidth(computedStrokeWidth);
        strokeWidth = computedStrokeWidth;

        final int halfWidth = measuredWidth / 2;
        final int innerPadding = (int)(computedStrokeWidth / 2 + DisplayUtils.dpToPxRounded(1));

        // Centered within the measured square. For width 300 and height 200: side 200, centerX 100,
        // centerY 100.
        centerX = halfWidth;
        centerY = measuredHeight / 2;

        // Because the stroke follows from the side, unchanged size and centre mean unchanged
        // bounds, so the rectangle is recomputed only on change.
        if (prevMeasuredWidth != measuredWidth ||
            prevMeasuredHeight != measuredHeight ||
            prevCenterX != centerX ||
            prevCenterY != centerY) {

            // Insetting by half the stroke plus a small margin keeps the stroked ring inside the
            // square; with side 200, stroke 10 and dpToPxRounded(1) of 3, the padding is 8, the
            // radius 92, and the bounds run from 8 to 192.
            final int rectRadius = halfWidth - innerPadding;
            arcBounds.set(centerX - rectRadius, centerY - rectRadius, centerX + rectRadius, centerY + rectRadius);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
