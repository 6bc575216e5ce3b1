/*
 * Draws an hourly usage bar chart on a ChartView, with one bar per durationByHour entry. The hour
 * under the chart cursor is highlighted, and a line marks the average duration. The vertical scale
 * is the tallest visible bar rounded by roundUpSpan; updateSpan turns it into pixelsPerMs and the
 * grid step stepPixels. stepPixels stays 0 until the first update, and while it is 0 every draw
 * method returns at once. From touch start, animating holds the scale still; onTouchEnd then
 * animates it to the new tallest bar.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.core.view.ViewCompat;

import com.lorsaza.gphone.uninstaller.comm.ChartView;

public final class UsageBarRenderer extends ChartRenderer {
    /**
     * Refilled by each drawOverlay and rewound after drawing, so rectangles never pile up across
     * frames.
     */
    public final Path barPath, selectedPath;
    public final Paint barPaint, selectedPaint, markerPaint;
    public HourlyStats data;
    /**
     * stepTime is milliseconds between grid lines; span is the milliseconds shown at the top of
     * the plot.
     */
    public long stepTime, span;
    public float stepPixels, pixelsPerMs;
    /**
     * While true, range and size changes leave the scale alone, and onTouchEnd's animation sets it
     * false when it finishes.
     */
    public boolean animating;
    public float barWidth;
    public int animDuration;
    /**
     * Pixels kept free at the plot bottom; bars, grid and labels start above them.
     */
    public int bottomOffset;

    public UsageBarRenderer(Context context, HourlyStats stats, int chartBottomY) {
        super(context, stats.hourCount());

        bottomOffset = chartBottomY;

        data = stats;
        count = data.hourCount();
        // timestamps gets one entry per hour in durationByHour order. drawBars reads it back by the
        // same index to place each bar.
        for (int i = 0; i < count; ++i) {
            long ts = data.durationByHour.keyAt(i);
            timestamps.add(ts);
        }

        ThemeUtils.init(context);
        selectedPaint = new Paint();
        selectedPaint.setColor(AppThemeUtils.getHighlightColor(context));
        selectedPaint.setStrokeWidth(DisplayUtils.dpToPx(2.0f));
        selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint = new Paint();
        barPaint.setColor(AppThemeUtils.getSecondaryTextColor(context));
        barPaint.setStrokeWidth(DisplayUtils.dpToPx(2.0f));
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        markerPaint = new Paint();
        markerPaint.setColor(AppThemeUtils.getIconTint(context));
        markerPaint.setStrokeWidth(DisplayUtils.dpToPx(2.0f));
        markerPaint.setStyle(Paint.Style.STROKE);

        barPath = new Path();
        selectedPath = new Path();

        animDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    public void attach() {
        // Reads chart, so the renderer must already be attached to one. Bars later use 75% of this
        // width.
        barWidth = chart.axis.stepWidth;

        Paint labelPaint = chart.labelPaint;
        Rect bounds = labelBounds;
        // The sample text has one letter rising above and one dropping below the line, so the
        // bounds cover a label's full height.
        String sampleText = "pb";
        labelPaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
    }

    /**
     * Rounds up to a whole number of grid steps, with a minimum of one hour. For example,
     * 7,000,000 ms uses a 900,000 step, giving (7,899,999 / 900,000) = 8 steps, or 7,200,000.
     * 3,000,000 ms rounds to itself and is raised to 3,600,000.
     */
    public final long roundUpSpan(long duration) {
        long interval = getStepInterval(duration);
        duration = ((duration + interval - 1) / interval) * interval;
        // at least one hour
        if (duration < 3600000L)
            duration = 3600000L;
        return duration;
    }

    /**
     * Takes the tallest bar in the inclusive visible range [firstIndex, lastIndex], rounded by
     * roundUpSpan.
     */
    public final long computeSpan() {
        // With no data the scale is one hour.
        if (data == null)
            return roundUpSpan(0);

        long span = 0;
        // Assumes firstIndex and lastIndex are valid indexes into durationByHour.
        for (int i = firstIndex; i <= lastIndex; ++i) {
            long time = data.durationByHour.valueAt(i);
            if (span < time)
                span = time;
        }
        return roundUpSpan(span);
    }

    // Recomputes the vertical scale for the given span.
    public final void updateSpan(long timeSpan) {
        // span is never below one hour, so the division is safe. stepTime comes from the unrounded
        // value. For example, a plot 400 px high with a 40 px offset over a 7,200,000 ms span
        // gives 0.00005 px/ms, and a 900,000 ms step gives 45 px.
        span = roundUpSpan(timeSpan);
        pixelsPerMs = (chart.getPlotHeight() - bottomOffset) / (float) span;
        stepTime = getStepInterval(timeSpan);
        stepPixels = pixelsPerMs * stepTime;
    }

    @Override
    public void onTouchStart() {
        animating = true;
    }

    @Override
    public void onTouchEnd() {
        long oldSpan = span;
        long newSpan = computeSpan();
        if (newSpan != oldSpan) {
            // Smoothly animate the new span value
            ValueAnimator animator = ValueAnimator.ofInt((int) (oldSpan / 1000), (int) (newSpan / 1000)).setDuration(animDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateSpan(((Integer) animation.getAnimatedValue()) * 1000);
                    ViewCompat.postInvalidateOnAnimation(chart);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Recomputed from the current visible range, which may have moved during the
                    // animation, before the scale is freed again.
                    updateSpan(computeSpan());
                    animating = false;
                }
            });
            animator.start();
        } else {
            // No span change.  Immediately snap to new data.
            animating = false;
        }
    }

    @Override
    public void onRangeChanged(long minTime, long maxTime) {
        super.onRangeChanged(minTime, maxTime);
        // While animating, the scale is set when the animation ends.
        if (!animating) {
            updateSpan(computeSpan());
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        if (!animating) {
            updateSpan(computeSpan());
        }
    }

    /**
     * A suitable y-value step for labels and grid lines, based on range (all values in milliseconds).
     */
    public final long getStepInterval(long timeSpan) {
        // Six hours and up gives one hour per whole six hours; for example, 13 h gives 2 h steps.
        // Below that the tiers are: 3 to 6 h gives 30 min, 1.5 to 3 h gives 15 min, 1 to 1.5 h
        // gives 10 min, and under 1 h gives 5 min.
        if (timeSpan >= 21600000L) {
            return (timeSpan / 21600000L) * 60L * 60000L;
        } else if (timeSpan >= 10800000L)
            return 1800000L;
        else if (timeSpan >= 5400000L)
            return 900000L;
        else if (timeSpan >= 3600000L)
            return 600000L;
        else // if timeSpan < one hour
            return 300000L;
    }

    @Override
    public void drawUnderlay(Canvas canvas) {
        // Zero means updateSpan has not run yet.
        if (stepPixels == 0.f)
            return;

        float left = chart.leftMargin;
        float right = chart.getPlotRight();
        float top = chart.topMargin;
        float bottom = chart.getPlotBottom() - bottomOffset;
        Paint paint = chart.thinGridPaint;

        // Draw as many grid lines as will fit in the plot.
        for (float y = bottom - stepPixels; y >= top; y -= stepPixels) {
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    @Override
    public void detach() {
    }

    @Override
    public void measureLabel(Rect out) {
        out.set(0, labelBounds.top, 0, labelBounds.bottom);
    }

    @Override
    public void drawInBounds(Canvas canvas, float left, float top, float right, float bottom) {
        if (stepPixels == 0.f)
            return;

        float bottomY = bottom - bottomOffset;

        float y;
        float halfPad = chart.padding / 2f;
        Paint linePaint = chart.gridPaint;
        float length = chart.tickLength;
        float labelY = bottomY;


        for (y = bottomY - stepPixels; y >= top; y -= stepPixels) {
            canvas.drawLine(left, y - halfPad, left + length, y - halfPad, linePaint);
        }

        // A cursor time of 0 means nothing is selected. Otherwise it is snapped by
        // DateHelper.nextHalfHour so it can match a durationByHour key.
        long selected = chart.cursorTime;
        if (selected != 0)
            selected = DateHelper.nextHalfHour(selected);

        if (selected != 0) {
            long selatTime = data.durationByHour.get(selected, 0L);
            labelY -= pixelsPerMs * selatTime;
            // The accent tick is drawn only when the selected hour has a non-zero bar.
            if (labelY != bottomY) {
                canvas.drawLine(left, labelY - halfPad, left + length * 2, labelY - halfPad, chart.accentPaint);
            }
        }
    }

    @Override
    public int getLabelWidth() {
        if (stepPixels == 0) {
            return 0;
        } else {
            // Returns how many steps fit in the plot height, for example 400 / 45 gives 8, not a
            // pixel width.
            return (int) (chart.getPlotHeight() / stepPixels);
        }
    }

    @Override
    public void drawLabels(Canvas canvas) {
        if (stepPixels == 0)
            return;

        Paint textPaint = chart.labelPaint;
        float labelHalfHeight = labelBounds.height() / 2f;
        float left = chart.leftMargin + chart.tickLength + chart.labelPadding;
        float top = chart.topMargin;
        float y = chart.getPlotBottom() - bottomOffset;
        // A label landing within 0.1 px of the top edge is skipped.
        float stopAt = top + 0.1f;
        // Labels read stepTime, then twice it, and so on, one per grid line, counting up from the
        // bottom.
        long text = stepTime;

        do {
            y -= stepPixels;
            if (y > stopAt) {
                canvas.drawText(DateHelper.formatDuration(context, text, 1, 2),
                        left, y + labelHalfHeight, textPaint);
            } else {
                break;
            }
            text += stepTime;
        } while (true);
    }

    @Override
    public boolean appendLabel(long index, StringBuilder outLabel) {
        // The index is a time, snapped like the cursor. An hour with no entry shows 0, and spaces
        // become line breaks so each part of the duration sits on its own line.
        long hourTs = DateHelper.nextHalfHour(index);
        Long stored = data.durationByHour.get(hourTs);
        long duration = stored == null ? 0L : stored;
        String fmt = DateHelper.formatDuration(context, duration, 1, 2);
        fmt = fmt.replace(' ', '\n');
        outLabel.append(fmt);
        return true;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (count == 0 || data == null || stepPixels == 0)
            return;

        float left = chart.leftMargin;
        float right = chart.getPlotRight();
        float top = chart.topMargin;
        float bottom = chart.getPlotBottom() - bottomOffset;

        // The clip keeps bars inside the plot and off the bottomOffset strip; restoreToCount
        // undoes it at the end.
        final int cookie = canvas.save();
        canvas.clipRect(left, top, right, bottom);

        long selected = chart.cursorTime;
        if (selected != 0)
            selected = DateHelper.nextHalfHour(selected);

        float percent = .75f;
        float barWidth = this.barWidth * percent;
        float halfBarWidth = barWidth / 2;

        for (int i = firstIndex; i <= lastIndex; ++i) {
            long time = data.durationByHour.valueAt(i);
            float barHeight = pixelsPerMs * time;
            float y = bottom - barHeight;
            // An hour with no time gives y equal to bottom and draws nothing.
            if (y == bottom)
                continue;

            // timestamps was filled in durationByHour order, so index i names the same hour in
            // both.
            long ts = timestamps.get(i);
            float x = chart.timeToX(ts);
            float leftX = x - halfBarWidth;
            float rightX = x + halfBarWidth;
            // The selected hour goes to its own path so it is filled in the highlight colour after
            // the plain bars.
            if (selected == ts) {
                selectedPath.addRect(leftX, y, rightX, bottom, Path.Direction.CW);
            } else {
                barPath.addRect(leftX, y, rightX, bottom, Path.Direction.CW);
            }
        }

        if (!barPath.isEmpty()) {
            canvas.drawPath(barPath, barPaint);
            barPath.rewind();
        }

        if (!selectedPath.isEmpty()) {
            canvas.drawPath(selectedPath, selectedPaint);
            selectedPath.rewind();
        }

        long avg = data.avgDuration;
        // Drawn only when the average lies within the scale.
        if (avg > 0 && avg <= span) {
            float y = bottom - avg * pixelsPerMs;
            canvas.drawLine(left, y, right, y, markerPaint);
        }

        canvas.restoreToCount(cookie);
    }
}
