/*
 * Draws a bar chart of per-day values, either counts (chart type 11) or durations in milliseconds,
 * with horizontal grid lines, axis ticks, value labels, an average line and an optional goal line.
 * The constructor turns each day-index key of the data into a timestamp, and attach measures the
 * label height. updateScale runs on range and size changes and sets maxValue, pixelsPerUnit and
 * the grid step that every draw method reads. Between onTouchStart and onTouchEnd the animating
 * flag freezes the scale, and onTouchEnd then animates the maximum to its new value.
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

public final class BarChartRenderer extends ChartRenderer {
    public final MonthlySummary data;
    public final Paint barPaint, highlightPaint, strokePaint, targetPaint;
    public final Path normalPath, highlightPath;
    public final int chartType, animDuration;
    /**
     * Written only by updateScale: pixelsPerUnit converts a value to pixels, and gridSpacing is
     * the pixel distance between grid lines; while gridSpacing is 0 the grid, tick and label
     * methods draw nothing.
     */
    public float pixelsPerUnit, barWidth, gridSpacing;
    /**
     * maxValue is the value at the top of the plot, and gridStep is the value between two grid
     * lines, in milliseconds or in counts depending on chartType.
     */
    public long maxValue, gridStep;
    /**
     * Target drawn as a line only when it is above 0 and not above maxValue; 0 or less hides it.
     */
    public final long goalValue;
    /**
     * True from touch start until the end animation finishes; while set, range and size changes do
     * not rescale.
     */
    public boolean animating;

    /**
     * Rounds up to a multiple of the grid step for this range, with a 30-minute floor; for example
     * 7,000,000 gets step 900,000 and (7,000,000 + 899,999) / 900,000 = 8 gives 7,200,000, while 0
     * rounds to 0 and is raised to 1,800,000.
     */
    public final long roundUpMax(long maxY) {
        final long nice = gridStepFor(maxY);
        maxY = ((maxY + nice - 1) / nice) * nice;
        if (maxY < 1800000L)
            maxY = 1800000L;
        return maxY;
    }

    public BarChartRenderer(Context ctx, int chartType, MonthlySummary data, long targetDuration) {
        super(ctx, data.size());
        this.chartType = chartType;
        this.data = data;
        count = data.size();
        goalValue = targetDuration;
        for (int i = 0; i < count; ++i) {
            // Position i in timestamps matches position i in the data maps; the draw loop relies
            // on this to pair each bar with its value.
            final long evtTM = DateHelper.fromDayIndex(data.durations.keyAt(i));
            timestamps.add(evtTM);
        }
        ThemeUtils.applyTheme(ctx);
        barPaint = new Paint();
        barPaint.setColor(AppThemeUtils.getHighlightColor(ctx));
        barPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint = new Paint();
        highlightPaint.setColor(AppThemeUtils.getSecondaryTextColor(ctx));
        highlightPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint = new Paint();
        strokePaint.setColor(AppThemeUtils.getPrimaryTextColor(ctx));
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        strokePaint.setStyle(Paint.Style.STROKE);
        // Copies the stroke settings and changes only the color; this paint draws the average
        // line, and strokePaint draws the goal line.
        targetPaint = new Paint(strokePaint);
        targetPaint.setColor(AppThemeUtils.getIconTint(ctx));
        normalPath = new Path();
        highlightPath = new Path();
        // Length of the rescale animation in onTouchEnd.
        animDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    public void attach() {
        barWidth = chart.axis.stepWidth;
        final Paint labels = chart.labelPaint;
        // The text "pb" has both an ascender and a descender, so the measured bounds cover the
        // full label height that updateScale and the label methods use.
        labels.getTextBounds("pb", 0, 2, labelBounds);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (count == 0 || data == null)
            return;
        final float left = chart.leftMargin;
        final float right = chart.getPlotRight();
        final float top = chart.topMargin;
        final float bottom = chart.getPlotBottom();
        final int saveCount = canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // Turns the cursor time into a day key and back into a timestamp so it can equal one of
        // the bar timestamps; 0 means no cursor.
        final long cursorTime = chart.cursorTime != 0 ? DateHelper.fromDayIndex(convertTime(chart.cursorTime)) : 0;
        // Each bar is 65% of the step width, centered on its day.
        final float halfBar = barWidth * .65f / 2;
        for (int i = firstIndex; i <= lastIndex; ++i) {
            final float barHeight;
            // type 11 charts counts, the others durations
            if (chartType == 11)
                barHeight = pixelsPerUnit * data.counts.valueAt(i);
            else
                barHeight = pixelsPerUnit * data.durations.valueAt(i);
            final float barY = bottom - barHeight;
            // Zero-height bars add nothing to either path.
            if (barY == bottom)
                continue;
            final long evtTM = timestamps.get(i);
            final float barCenterX = chart.timeToX(evtTM);
            final float barLeft = barCenterX - halfBar;
            final float barRight = barCenterX + halfBar;
            // The bar under the cursor goes into its own path so it can be painted in a different
            // color.
            if (cursorTime == evtTM)
                highlightPath.addRect(barLeft, barY, barRight, bottom, Path.Direction.CW);
            else
                normalPath.addRect(barLeft, barY, barRight, bottom, Path.Direction.CW);
        }
        // Each group is drawn with a single drawPath call: ordinary bars use highlightPaint and
        // the cursor bar uses barPaint. rewind empties the path and keeps it for the next frame.
        if (!normalPath.isEmpty()) {
            canvas.drawPath(normalPath, highlightPaint);
            normalPath.rewind();
        }
        if (!highlightPath.isEmpty()) {
            canvas.drawPath(highlightPath, barPaint);
            highlightPath.rewind();
        }
        // The data's average for the chart's unit; an average of 0 or less becomes 0 and hides the
        // line.
        final long exceptedGoal = chartType == 11
                ? (data.avgCount > 0 ? data.avgCount : 0)
                : (data.avgDuration > 0 ? data.avgDuration : 0);
        //draw the data's average line
        if (exceptedGoal > 0 && exceptedGoal <= maxValue) {
            final float targetY = bottom - pixelsPerUnit * exceptedGoal;
            canvas.drawLine(left, targetY, right, targetY, targetPaint);
        }
        //draw the given target line
        if (goalValue > 0 && goalValue <= maxValue) {
            final float targetY = bottom - pixelsPerUnit * goalValue;
            canvas.drawLine(left, targetY, right, targetY, strokePaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Above six hours the step is one hour for each full six hours of range, truncated: 43,200,000
     * gives 2 × 3,600,000 = 7,200,000. Shorter ranges get fixed steps of 30, 15, 10 or 5 minutes.
     */
    public final long gridStepFor(long duration) {
        // pick the grid step (ms) from the covered duration
        if (duration >= 21600000L)
            return duration / 21600000L * 60L * 60000L;
        else if (duration >= 10800000L)
            return 1800000L;
        else if (duration >= 5400000L)
            return 900000L;
        else if (duration >= 3600000L)
            return 600000L;
        else
            return 300000L;
    }

    /**
     * Finds the largest value among the visible bars, firstIndex to lastIndex, and rounds it up to
     * the scale maximum; the result is never 0.
     */
    public final long computeMaxValue() {
        if (this.data == null)
            return roundUpMax(0);
        if (chartType == 11) {
            int dataMax = 0;
            for (int i = firstIndex; i <= lastIndex; ++i) {
                final int value = data.counts.valueAt(i);
                if (dataMax < value)
                    dataMax = value;
            }
            final int step = 20;
            // Round max up to a clean multiple of the step size
            final long max = ((dataMax + step - 1) / step) * step;
            return max >= step ? max : step;
        } else {
            long dataMax = 0;
            for (int i = firstIndex; i <= lastIndex; ++i) {
                final long value = data.durations.valueAt(i);
                if (dataMax < value)
                    dataMax = value;
            }
            return roundUpMax(dataMax);
        }
    }

    @Override
    public void onRangeChanged(long start, long min) {
        super.onRangeChanged(start, min);
        // While a touch is active the scale stays fixed, and onTouchEnd rescales afterwards.
        if (!animating)
            updateScale(computeMaxValue());
    }

    @Override
    public void onTouchStart() {
        animating = true;
    }

    public final void updateScale(long newMax) {
        maxValue = newMax;
        // Plot height per unit of value; with a height of 400 px and a maximum of 60, each count
        // takes about 6.67 px.
        pixelsPerUnit = chart.getPlotHeight() / (float) maxValue;
        if (chartType == 11) {
            // Picks the fewest counts that span two label heights, rounded up to a multiple of 5:
            // a 20 px label at 6.67 px per count needs ceil(40 / 6.67) = 6 counts, which rounds to
            // 10, so lines fall about 66.7 px apart.
            final int numMaxSteps = (int) Math.ceil(labelBounds.height() * 2 / pixelsPerUnit);
            final int step = 5;
            gridStep = ((numMaxSteps + step - 1) / step) * step;
        } else
            gridStep = gridStepFor(newMax);
        gridSpacing = gridStep * pixelsPerUnit;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        if (!animating)
            updateScale(computeMaxValue());
    }

    @Override
    public void drawUnderlay(Canvas canvas) {
        if (gridSpacing == 0)
            return;
        final float left = chart.leftMargin;
        final float right = chart.getPlotRight();
        final float top = chart.topMargin;
        final float bottom = chart.getPlotBottom();
        //draw grid lines
        final Paint paint = chart.thinGridPaint;
        // Starts one step above the bottom, so no line is drawn on the baseline, and stops at the
        // top margin.
        for (float y = bottom - gridSpacing; y >= top; y -= gridSpacing) {
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    /**
     * Maps a raw time to the key type of the data maps: a weekday index for chart type 6, a
     * month-day index for type 7, and a day index for all others.
     */
    public final long convertTime(long t) {
        if (chartType == 6) {
            return DateHelper.weekDayIndex(t);
        } else if (chartType == 7) {
            return DateHelper.monthDayIndex(t);
        } else {
            return DateHelper.ceilDayIndex(t);
        }
    }

    @Override
    public boolean appendLabel(long target, StringBuilder sb) {
        target = convertTime(target);
        final String text;
        if (chartType == 11) {
            // A day with no entry shows 0 and does not stop the label.
            Integer dataAt = data.counts.get(target);
            if (dataAt == null)
                dataAt = 0;
            sb.append(dataAt);
        } else {
            Long dataAt = data.durations.get(target);
            if (dataAt == null)
                dataAt = 0L;
            text = DateHelper.formatDuration(context, dataAt, 1, 2);
            // Each space becomes a line break, so each part of the formatted duration gets its own
            // line.
            sb.append(text.replace(' ', '\n'));
        }
        return true;
    }

    @Override
    public void onTouchEnd() {
        final long origMax = maxValue;
        final long newMax = computeMaxValue();
        // An unchanged maximum skips the animation but still clears the flag set in
        // onTouchStart.
        if (newMax != origMax) {
            final ValueAnimator range;
            if (chartType == 11)
                range = ValueAnimator.ofInt((int) origMax, (int) newMax).setDuration(animDuration);
            else
                range = ValueAnimator.ofInt((int) (origMax / 1000), (int) (newMax / 1000)).setDuration(animDuration);
            range.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final long nextMax;
                    if (chartType == 11) {
                        final int nextY = (Integer) animation.getAnimatedValue();
                        nextMax = nextY;
                    } else {
                        final int nextY = (Integer) animation.getAnimatedValue();
                        nextMax = nextY * 1000L;
                    }
                    updateScale(nextMax);
                    ViewCompat.postInvalidateOnAnimation(chart);
                }
            });
            range.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Recomputes at the end because the visible range may have changed during the
                    // animation, then unfreezes the scale.
                    final long newMax = computeMaxValue();
                    updateScale(newMax);
                    animating = false;
                }
            });
            range.start();
        } else
            animating = false;
    }

    @Override
    public void measureLabel(Rect insets) {
        // Vertical insets come from the label bounds measured in attach.
        insets.set(0, labelBounds.top, 0, labelBounds.bottom);
    }

    @Override
    public void drawInBounds(Canvas canvas, float left, float top, float right, float bottom) {
        if (gridSpacing == 0)
            return;
        //draw ticks
        final float halfPadding = chart.padding / 2f;
        final Paint paint = chart.gridPaint;
        final float length = chart.tickLength;
        for (float y = bottom - gridSpacing; y >= top; y -= gridSpacing) {
            // Ticks are raised by half the chart padding, and the cursor mark below uses the same
            // offset.
            final float tickY = y - halfPadding;
            canvas.drawLine(left, tickY, left + length, tickY, paint);
        }
        //draw cursor indicator
        long time = chart.cursorTime;
        if (time != 0)
            time = DateHelper.fromDayIndex(convertTime(time));
        if (time != 0) {
            // The cursor mark is drawn at the height of the cursor day's value, and a missing day
            // counts as 0.
            final long index = DateHelper.toDayIndex(time);
            final float y;
            if (chartType == 11)
                y = bottom - pixelsPerUnit * data.counts.get(index, 0);
            else
                y = bottom - pixelsPerUnit * data.durations.get(index, 0L);
            // A zero value would put the mark on the baseline, so nothing is drawn.
            if (y != bottom) {
                final float markY = y - halfPadding;
                canvas.drawLine(left, markY, left + length * 2, markY, chart.accentPaint);
            }
        }
    }

    @Override
    public void drawLabels(Canvas canvas) {
        if (gridSpacing == 0)
            return;
        final Paint paint = chart.labelPaint;
        // Half the label height, added to y so the text sits centered on its grid line.
        final float xOffset = labelBounds.height() / 2f;
        final float left = chart.leftMargin + chart.tickLength + chart.labelPadding;
        //draw labels
        final float top = chart.topMargin;
        float bottom = chart.getPlotBottom();
        long value = gridStep;
        // Labels begin at gridStep and go up one step per line; the 0.1 px margin keeps float
        // drift from putting a label on the top edge.
        for (float y = bottom - gridSpacing; y > top + 0.1f; y -= gridSpacing) {
            final String text;
            if (chartType == 11)
                text = Integer.toString((int) value);
            else
                text = DateHelper.formatDuration(context, value, 1, 2);
            canvas.drawText(text, left, y + xOffset, paint);
            value += gridStep;
        }
    }

    @Override
    public int getLabelWidth() {
        // Returns how many grid intervals fit in the plot height rather than a pixel width, and 0
        // when there is no grid.
        return gridSpacing == 0 ? 0 : (int) (chart.getPlotHeight() / gridSpacing);
    }

    @Override
    public void detach() {
    }
}
