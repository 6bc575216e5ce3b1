/*
 * Draws one bar per day from ResultCounters, with a y-axis grid, tick marks, value labels and up
 * to two horizontal reference lines, as a ChartRenderer inside ChartView. The constructor turns
 * each day-index key into a timestamp, and attach reads the bar width and label height from the
 * chart. The y-scale comes from setScaleMax, which derives pxPerUnit, gridStep and gridSpacing;
 * each draw method returns early while gridSpacing is 0, that is, before the first scale is set.
 * Range and size changes rescale at once, but during a touch (animating true) rescaling waits for
 * onTouchEnd, which animates maxValue to its new value.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.core.view.ViewCompat;

import com.lorsaza.gphone.uninstaller.comm.ChartView;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class BarChartRenderer2 extends ChartRenderer {

    /**
     * Top of the y-scale in counts; set only by setScaleMax.
     */
    public int maxValue;
    /**
     * Counts between grid lines, always a multiple of 5 after setScaleMax.
     */
    public int gridStep;
    public int animDuration;
    public float barWidth;
    /**
     * Pixels per one count, used to turn a value into a height above the plot bottom.
     */
    public float pxPerUnit;
    /**
     * Pixels between grid lines. It stays 0 until setScaleMax runs, and the draw methods treat 0
     * as not ready.
     */
    public float gridSpacing;
    /**
     * True from touch start until the rescale animation ends, which blocks direct rescales in
     * onRangeChanged and onSizeChanged.
     */
    public boolean animating;
    /**
     * Built again on every drawOverlay and rewound after drawing, so the same Path objects are
     * reused each frame.
     */
    public final Path barPath;
    public final Paint barPaint;
    public final Path highlightPath;
    public final Paint highlightPaint;
    public Paint targetPaint;
    public Paint axisPaint;

    public ResultCounters data;

    public BarChartRenderer2(Context context, ResultCounters counters) {
        super(context, counters.timestamps.size());

        data = counters;
        // drawOverlay pairs timestamps.get(i) with counts.valueAt(i), so the two collections must
        // share the same index order.
        count = counters.timestamps.size();
        for (int i = 0; i < count; i++) {
            long timestamp = DateHelper.fromDayIndex(counters.timestamps.keyAt(i));
            timestamps.add(timestamp);
        }

        ThemeUtils.apply(context);

        highlightPaint = new Paint();
        highlightPaint.setColor(AppThemeUtils.getHighlightColor(context));
        highlightPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        barPaint = new Paint();
        barPaint.setColor(AppThemeUtils.getSecondaryTextColor(context));
        barPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        axisPaint = new Paint();
        axisPaint.setColor(AppThemeUtils.getPrimaryTextColor(context));
        axisPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        axisPaint.setStyle(Paint.Style.STROKE);

        // Copied from axisPaint so the target line keeps the same stroke settings with its own
        // color.
        targetPaint = new Paint(axisPaint);
        targetPaint.setColor(AppThemeUtils.getIconTint(context));

        barPath = new Path();
        highlightPath = new Path();

        final Resources res = resources;
        animDuration = res.getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    public void detach() {
    }

    @Override
    public void drawUnderlay(Canvas canvas) {
        // Thin grid lines go from one step above the plot bottom up to the top margin; the bottom
        // edge itself gets no line.
        if (gridSpacing == 0) {
            return;
        }

        final ChartView c = chart;
        float x1 = c.leftMargin;
        float x2 = c.getPlotRight();
        float y1 = c.topMargin;
        float y2 = c.getPlotBottom();

        Paint paint = c.thinGridPaint;

        float y = y2 - gridSpacing;
        for (; y >= y1; y -= gridSpacing) {
            canvas.drawLine(x1, y, x2, y, paint);
        }
    }

    @Override
    public void attach() {
        final ChartView c = chart;

        // Bars are sized from the axis step width, and label text bounds are measured once from a
        // fixed two-character sample; setScaleMax and drawLabels depend on that height.
        barWidth = c.axis.stepWidth;
        c.labelPaint.getTextBounds("pb", 0, 2, labelBounds);
    }

    /**
     * Scans only the visible range firstIndex..lastIndex. The net effect rounds the visible
     * maximum up to a multiple of 20, with 40 as the minimum: 57 -> 77 -> 60, 60 -> 80 -> 60, 61
     * -> 81 -> 80, 0 -> 20 -> 0 -> 40.
     */
    public final int computeMaxValue() {
        int visibleMax = 0;
        for (int i = firstIndex; i <= lastIndex; i++) {
            int value = data.counts.valueAt(i);
            if (visibleMax < value) {
                visibleMax = value;
            }
        }
        visibleMax += 20;
        // round down to a multiple of 20, but never below 40
        int result = ((visibleMax - 1) / 20) * 20;
        if (result < 40) {
            result = 40;
        }
        return result;
    }

    @Override
    public void onTouchEnd() {
        // A changed maximum is animated, with each frame rescaling and invalidating the chart; an
        // unchanged one only clears animating.
        int curMax = maxValue;
        int newMax = computeMaxValue();
        if (newMax != curMax) {
            ValueAnimator anim = ValueAnimator.ofInt(curMax, newMax).setDuration(animDuration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    setScaleMax(value);
                    ViewCompat.postInvalidateOnAnimation(chart);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Computed again instead of using newMax, because the range may move during
                    // the animation while onRangeChanged skips rescaling.
                    int value = computeMaxValue();
                    setScaleMax(value);
                    animating = false;
                }
            });
            anim.start();
        } else {
            animating = false;
        }
    }

    @Override
    public void onTouchStart() {
        animating = true;
    }

    @Override
    public void onRangeChanged(long firstValue, long lastValue) {
        super.onRangeChanged(firstValue, lastValue);
        // While animating, rescaling is left to onTouchEnd.
        if (!animating) {
            setScaleMax(computeMaxValue());
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        if (!animating) {
            setScaleMax(computeMaxValue());
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (count == 0 || data == null || gridSpacing == 0) {
            return;
        }

        final ChartView c = chart;
        float x1 = c.leftMargin;
        float x2 = c.getPlotRight();
        float y1 = c.topMargin;
        float y2 = c.getPlotBottom();
        // Clipping keeps bars and lines inside the plot area; restoreToCount undoes it at the end.
        final int save = canvas.save();
        canvas.clipRect(x1, y1, x2, y2);

        long selectedTime = c.cursorTime;
        // A cursorTime of 0 means no selection; otherwise it is snapped to its day's timestamp so
        // that it can equal a bar's timestamp exactly.
        if (selectedTime != 0) {
            long selectedIndex = DateHelper.ceilDayIndex(selectedTime);
            selectedTime = DateHelper.fromDayIndex(selectedIndex);
        }
        // Each bar fills 65% of the step width, centred on the day's x. Example: a 40 px step
        // gives dx 13, so the bar is 26 px wide.
        float dx = (barWidth * .65f) / 2;
        for (int i = firstIndex; i <= lastIndex; i++) {
            ResultCounters counter = data;
            int value = counter.counts.valueAt(i);
            float top = y2 - (pxPerUnit * value);
            // A zero count makes top equal y2, so empty days draw nothing.
            if (top != y2) {
                long tml = timestamps.get(i);
                float x = c.timeToX(tml);
                float left = x - dx;
                float right = x + dx;
                // The selected day's bar goes into highlightPath, which is drawn after the normal
                // bars with the highlight paint.
                if (selectedTime == tml) {
                    highlightPath.addRect(left, top, right, y2, Path.Direction.CW);
                } else {
                    barPath.addRect(left, top, right, y2, Path.Direction.CW);
                }
            }
        }
        if (!barPath.isEmpty()) {
            canvas.drawPath(barPath, barPaint);
            barPath.rewind();
        }
        if (!highlightPath.isEmpty()) {
            canvas.drawPath(highlightPath, highlightPaint);
            highlightPath.rewind();
        }

        // The line for data.count is drawn only when the value lies in 1..maxValue.
        int dailyTarget = data.count;
        if (dailyTarget > 0 && dailyTarget <= maxValue) {
            float targetY = y2 - (pxPerUnit * dailyTarget);
            canvas.drawLine(x1, targetY, x2, targetY, targetPaint);
        }

        // The preference line is drawn only when enabled and not above maxValue.
        if (PrefWnd.isHighPhoneCheckEnabled(context)) {
            int highPhoneCheck = PrefWnd.getHighPhoneCheckCount(context);
            if (highPhoneCheck <= maxValue) {
                float highPhoneCheckY = y2 - (pxPerUnit * highPhoneCheck);
                canvas.drawLine(x1, highPhoneCheckY, x2, highPhoneCheckY, axisPaint);
            }
        }

        canvas.restoreToCount(save);
    }

    public final void setScaleMax(int max) {
        maxValue = max;
        // Example: a plot height of 600 and a max of 60 give 10 px per count. A label height of 20
        // gives ceil(40 / 10) = 4, then 4 + 4 = 8, rounded down to 5, so the grid is every 5
        // counts and 50 px apart.
        pxPerUnit = chart.getPlotHeight() / maxValue;
        // Adding 4 before the rounding below makes the step at least twice the label height,
        // rounded up to a multiple of 5.
        gridStep = (int) Math.ceil(labelBounds.height() * 2 / pxPerUnit) + 5 - 1;
        gridStep = (gridStep / 5) * 5; // round to 5
        gridSpacing = gridStep * pxPerUnit;
    }

    @Override
    public boolean appendLabel(long time, StringBuilder outSb) {
        // The time is turned into its day-index key, and a day with no entry appends 0. It always
        // returns true.
        long normalizedTime = DateHelper.ceilDayIndex(time);
        ResultCounters counter = data;
        Integer value = counter.counts.get(normalizedTime);
        outSb.append(value == null ? Integer.valueOf(0) : value);
        return true;
    }

    @Override
    public void measureLabel(Rect outRect) {
        // Only the label height is reported; the width is zero.
        outRect.set(0, labelBounds.top, 0, labelBounds.bottom);
    }

    @Override
    public void drawInBounds(Canvas canvas, float x1, float y1, float x2, float y2) {
        if (gridSpacing == 0) {
            return;
        }

        final ChartView c = chart;
        float cls = c.tickLength;
        float offset = c.padding / 2f;

        Paint paint = c.gridPaint;

        float y = y2 - gridSpacing;
        for (; y >= y1; y -= gridSpacing) {
            canvas.drawLine(x1, y - offset, x1 + cls, y - offset, paint);
        }

        // draw highlighted tick
        long dbl2 = c.cursorTime;
        if (dbl2 != 0) {
            long normalized = DateHelper.ceilDayIndex(dbl2);
            dbl2 = DateHelper.fromDayIndex(normalized);
        }
        if (dbl2 != 0) {
            // The snapped time is turned back into a day index to look up its count; a missing day
            // gives 0, so no accent tick is drawn.
            long selected = DateHelper.toDayIndex(dbl2);
            ResultCounters counter = data;
            int value = counter.counts.get(selected, 0);
            float top = y2 - (pxPerUnit * value);
            if (top != y2) {
                canvas.drawLine(x1, top - offset, x1 + 2 * cls, top - offset, c.accentPaint);
            }
        }
    }

    @Override
    public void drawLabels(Canvas canvas) {
        if (gridSpacing == 0) {
            return;
        }

        final ChartView c = chart;
        float varLabelPaddingX = c.labelPadding;
        // Labels start to the right of the ticks plus the label padding.
        float x1 = c.leftMargin + c.tickLength + varLabelPaddingX;
        float offset = labelBounds.height() / 2f;
        float y = c.topMargin;
        // The strict > test against top + 0.1 skips a label that would sit right at the top
        // margin.
        float y1 = y + .1f;
        float y2 = c.getPlotBottom();

        // The first label is gridStep at the first grid line above the bottom, rising by gridStep
        // per line: 5, 10, 15 and so on.
        int v = gridStep;
        StringBuilder sb = new StringBuilder(8);
        y = y2 - gridSpacing;
        for (; y > y1; y -= gridSpacing) {
            sb.append(v);
            canvas.drawText(sb.toString(), x1, y + offset, c.labelPaint);
            sb.setLength(0);
            v += gridStep;
        }
    }

    @Override
    public int getLabelWidth() {
        if (gridSpacing == 0) {
            return 0;
        }
        return (int) (chart.getPlotHeight() / gridSpacing);
    }
}
