/*
 * Draws one series of per-day counts as a line-chart layer, with labels on the right, inside a
 * ChartRenderer host. The constructor turns each dataset key into a timestamp, fixes the data's
 * time range and builds three paints. onRangeChanged and onSizeChanged then rerun getMaxValue and
 * updateSteps, which set valueScale, labelStep and gridStep. drawOverlay, drawInBounds and
 * drawLabels all read those fields, and while gridStep is still zero the tick and label passes
 * draw nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public final class LineChartLayer extends ChartRenderer {
    /**
     * Selects the bucketing that toDisplayTime applies.
     */
    public final int mode;
    public final MonthlySummary dataset;
    public final long minTime;
    public final long maxTime;
    public final float dotRadius;
    public final Paint linePaint;
    public final Paint dotPaint;
    public final Paint highlightPaint;
    public final Path linePath;
    public final Path dotPath;
    /**
     * Set only by updateSteps: pixels per count unit, count units between grid lines, and pixels
     * between grid lines. All three stay 0 until the first update.
     */
    public float valueScale;
    public int labelStep;
    public float gridStep;

    public LineChartLayer(Context context, int mode, MonthlySummary dataset) {
        super(context, dataset.size());
        this.mode = mode;
        this.dataset = dataset;
        // count is reset from the dataset so that the loop visits every key by its position.
        this.count = dataset.size();
        for (int i = 0; i < this.count; ++i) {
            long millis = DateHelper.fromDayIndex(dataset.counts.keyAt(i));
            this.timestamps.add(millis);
        }
        // computeRange fills both slots; the earliest and latest times bound which days
        // drawOverlay will plot.
        long[] range = new long[2];
        this.computeRange(range);
        this.minTime = range[0];
        this.maxTime = range[1];
        float lineWidth = DisplayUtils.dpToPx(3.0f);
        this.dotRadius = DisplayUtils.dpToPx(2.0f);
        boolean isDark = ThemeUtils.isDarkTheme(context);
        this.linePaint = new Paint();
        this.linePaint.setColor(this.resources.getColor(isDark ? 2131099695 : 2131099694));
        this.linePaint.setStrokeWidth(lineWidth);
        this.linePaint.setStyle(Paint.Style.STROKE);
        // Copying linePaint keeps its 3 dp stroke. With FILL_AND_STROKE, a 2 dp dot radius
        // therefore shows about 3.5 dp, because half the stroke lies outside the circle.
        this.dotPaint = new Paint(this.linePaint);
        this.dotPaint.setColor(this.resources.getColor(isDark ? 2131099693 : 2131099692));
        this.dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.highlightPaint = new Paint(this.dotPaint);
        this.highlightPaint.setColor(AppThemeUtils.getAccentColor(context));
        this.linePath = new Path();
        this.dotPath = new Path();
    }

    @Override
    public void attach() {
        // Measures text containing both an ascender and a descender, so labelBounds spans a full
        // text height. measureLabel and drawLabels read that height, so attach has to run before
        // them.
        this.chart.labelPaint.getTextBounds("pb", 0, 2, this.labelBounds);
    }

    /**
     * Returns the largest count at dataset positions firstIndex through lastIndex, but never less
     * than 10; an absent or empty dataset gives 10. For example, counts 3 and 17 give 17, while
     * counts 2 and 6 give 10.
     */
    public final int getMaxValue() {
        int maxVal = 0;
        if (this.dataset == null || this.dataset.counts.size() == 0) {
            return 10;
        }
        for (int i = this.firstIndex; i <= this.lastIndex; ++i) {
            Integer val = this.dataset.counts.valueAt(i);
            if (val != null && maxVal < val) {
                maxVal = val;
            }
        }
        return maxVal >= 10 ? maxVal : 10;
    }

    @Override
    public void onRangeChanged(long rangeStart, long rangeEnd) {
        super.onRangeChanged(rangeStart, rangeEnd);
        // Runs after the base call, so the scale uses whatever firstIndex and lastIndex that call
        // left.
        this.updateSteps(this.getMaxValue());
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.updateSteps(this.getMaxValue());
    }

    /**
     * Maps a time to the key the counts are stored under. Mode 6 uses weekDayIndex, mode 7 uses
     * monthDayIndex and any other mode uses ceilDayIndex; fromDayIndex turns a key back into a
     * time.
     */
    public final long toDisplayTime(long time) {
        return this.mode == 6 ? DateHelper.weekDayIndex(time) : (this.mode == 7 ? DateHelper.monthDayIndex(time) : DateHelper.ceilDayIndex(time));
    }

    /**
     * Rounds maxValue up to a multiple of maxLabelStep, then derives the three scale fields. With
     * maxLabelStep 5, maxValue 17 gives top 20 and labelStep 4, while maxValue 10 gives top 15 and
     * labelStep 3. The plot always holds maxLabelStep grid intervals.
     */
    public final void updateSteps(int maxValue) {
        // Raising a non-positive width to 1 keeps the modulo and the division below from dividing
        // by zero.
        int maxLabelStep = Math.max(1, this.chart.getLeftLabelWidth());
        int top = maxValue;
        if (maxValue % maxLabelStep != 0) {
            top = (maxValue / maxLabelStep + 1) * maxLabelStep;
        }
        // keep some headroom above an exact multiple
        if (top == maxValue) {
            top += maxLabelStep;
        }
        this.valueScale = this.chart.getPlotHeight() / top;
        this.labelStep = top / maxLabelStep;
        this.gridStep = this.valueScale * this.labelStep;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // This return comes before save, so no restore is needed.
        if (this.count == 0 || this.dataset == null) {
            return;
        }
        float startX = this.chart.leftMargin;
        float endX = this.chart.getPlotRight();
        float baseY = this.chart.getPlotBottom();
        int checkpoint = canvas.save();
        canvas.clipRect(startX, this.chart.topMargin, endX, baseY);
        long highlightTime = this.chart.cursorTime;
        if (highlightTime != 0L) {
            // Snaps the cursor through the same toDisplayTime and fromDayIndex round trip as each
            // step's day, so the equality test below can match; 0 means there is no cursor.
            highlightTime = DateHelper.fromDayIndex(toDisplayTime(highlightTime));
        }
        float highlightX = Float.NaN;
        float highlightY = Float.NaN;
        float step = this.chart.axis.stepWidth;
        boolean inZeroSeg = true;
        // Steps left to right by the axis step width, which must be positive for the loop to end.
        // A day is drawn only if it lies inside both the data's time range and the visible range.
        while (startX <= endX) {
            long dayIndex = toDisplayTime(this.chart.xToTime(startX));
            long day = DateHelper.fromDayIndex(dayIndex);
            if (day >= this.minTime && day <= this.maxTime && day >= this.rangeStart && day <= this.rangeEnd) {
                float x = this.chart.timeToX(day);
                int value = this.dataset.counts.get(dayIndex, 0);
                float y = baseY - this.valueScale * value;
                if (value > 0) {
                    if (highlightTime == day) {
                        highlightX = x;
                        highlightY = y;
                    } else {
                        this.dotPath.addCircle(x, y, this.dotRadius, Path.Direction.CCW);
                    }
                }
                // A zero count restarts the line, so segments join only consecutive nonzero
                // points. For counts 3, 5, 0, 4: the 3 moves, the 5 draws a line, the 0 moves and
                // the 4 moves, giving one segment.
                if (value == 0) {
                    inZeroSeg = true;
                }
                if (inZeroSeg) {
                    this.linePath.moveTo(x, y);
                    inZeroSeg = value <= 0;
                } else {
                    this.linePath.lineTo(x, y);
                }
            }
            startX += step;
        }
        // The paths are fields reused between frames; rewind empties them so the next frame
        // doesn't redraw old points.
        if (!this.linePath.isEmpty()) {
            canvas.drawPath(this.linePath, this.linePaint);
            this.linePath.rewind();
        }
        if (!this.dotPath.isEmpty()) {
            canvas.drawPath(this.dotPath, this.dotPaint);
            this.dotPath.rewind();
        }
        if (!Float.isNaN(highlightX) && !Float.isNaN(highlightY)) {
            // Left out of dotPath and drawn last, so the highlighted dot shows only in the accent
            // color and sits on top of the line.
            canvas.drawCircle(highlightX, highlightY, this.dotRadius, this.highlightPaint);
        }
        canvas.restoreToCount(checkpoint);
    }

    @Override
    public boolean appendLabel(long y, StringBuilder sb) {
        // The y argument is used as a time. The label shows the count for its bucket, or 0 when
        // there is none.
        long dayIndex = this.toDisplayTime(y);
        Integer value = this.dataset.counts.get(dayIndex);
        sb.append(AppThemeUtils.formatHashId(value == null ? 0 : value));
        return true;
    }

    @Override
    public void measureLabel(Rect bounds) {
        // Zero width; the height comes from the text bounds measured in attach.
        bounds.set(0, this.labelBounds.top, 0, this.labelBounds.bottom);
    }

    @Override
    public void drawInBounds(Canvas canvas, float startX, float startY, float endX, float baseY) {
        if (this.gridStep == 0.0F) {
            return;
        }
        // Every tick is raised by half the chart padding, and the highlight tick uses the same
        // shift so that it lines up.
        float yOffset = this.chart.padding / 2.0f;
        Paint paint = this.chart.gridPaint;
        float tickLength = this.chart.tickLength;
        float y = baseY - this.gridStep;
        while (y >= startY) {
            float gridY = y - yOffset;
            canvas.drawLine(endX, gridY, endX - tickLength, gridY, paint);
            y -= this.gridStep;
        }
        long highlightTime = this.chart.cursorTime;
        if (highlightTime != 0L) {
            highlightTime = DateHelper.fromDayIndex(this.toDisplayTime(highlightTime));
        }
        if (highlightTime == 0L) {
            return;
        }
        // This lookup keys the counts by toDayIndex of the snapped time. A positive count gets an
        // accent tick twice the normal length.
        int value = this.dataset.counts.get(DateHelper.toDayIndex(highlightTime), 0);
        if (value > 0) {
            float highlightY = baseY - this.valueScale * value - yOffset;
            canvas.drawLine(endX, highlightY, endX - tickLength * 2.0f, highlightY, this.chart.accentPaint);
        }
    }

    @Override
    public void drawLabels(Canvas canvas) {
        if (this.gridStep == 0.0F) {
            return;
        }
        Paint paint = this.chart.labelPaint;
        // Half the label height, added to each y so the text centers on its grid line.
        float centerOffset = (float) this.labelBounds.height() / 2.0f;
        float labelX = this.chart.getPlotRight() - this.chart.tickLength - this.chart.labelPadding;
        float offsetY = this.chart.topMargin + 0.1f;
        int value = this.labelStep;
        float y = this.chart.getPlotBottom() - this.gridStep;
        // Labels read labelStep, twice labelStep and so on upward, for example 4, 8, 12, 16. A
        // grid line within 0.1 px of the top margin gets no label.
        while (y > offsetY) {
            canvas.drawText(AppThemeUtils.formatHashId(value), labelX, y + centerOffset, paint);
            value += this.labelStep;
            y -= this.gridStep;
        }
    }

    @Override
    public void onTouchStart() {
    }

    @Override
    public int getLabelWidth() {
        // Gives the number of grid intervals in the plot height, which is about maxLabelStep after
        // truncation, or 0 before any scale exists.
        return this.gridStep == 0.0F ? 0 : (int) (this.chart.getPlotHeight() / this.gridStep);
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void drawUnderlay(Canvas canvas) {
    }

    @Override
    public void detach() {
    }

    @Override
    public boolean hasLeftLabels() {
        return false;
    }

    @Override
    public boolean hasRightLabels() {
        return true;
    }
}
