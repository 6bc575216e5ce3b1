/*
 * Draws a line chart of counts from HourlyStats.countByHour against time, with value labels and
 * ticks on the right. The constructor records each key time and the data span. onRangeChanged and
 * onSizeChanged then call updateScale, which sets unitHeight, labelStep and gridSpacing from
 * peakHourCount with a floor of 10; until then gridSpacing is 0 and every drawing method returns
 * early. drawOverlay walks the plot in axis steps and snaps each x to a time with
 * DateHelper.nextHalfHour to look up its count. The cursor's point is drawn separately as a
 * highlight.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public final class UsageChart extends ChartRenderer {
    public int labelStep;
    /**
     * Pixels between grid lines; stays 0 until updateScale runs, and the draw methods skip all
     * work while it does.
     */
    public float gridSpacing;
    /**
     * Pixels per unit of count: a count c sits c * unitHeight above the plot bottom.
     */
    public float unitHeight;
    public final float dotRadius;
    public final Paint linePaint;
    public final Paint dotPaint;
    public final Paint highlightPaint;
    public final Path linePath;
    public final Path dotPath;

    public HourlyStats dataSource;
    public final long minTime;
    public final long maxTime;

    public UsageChart(Context ctx, HourlyStats stats) {
        super(ctx, stats.countByHour.size());
        dataSource = stats;
        count = stats.countByHour.size();

        for (int idx = 0; idx < count; ++idx) {
            long period = stats.countByHour.keyAt(idx);
            timestamps.add(period);
        }

        // Slot 0 becomes minTime and slot 1 becomes maxTime. drawOverlay skips every time outside
        // this span.
        long[] bounds = new long[2];
        computeRange(bounds);
        minTime = bounds[0];
        maxTime = bounds[1];

        float strokeWidth = DisplayUtils.dpToPx(2.0f);
        dotRadius = DisplayUtils.dpToPx(1.5f);
        boolean isDark = ThemeUtils.isDarkTheme(ctx);

        linePaint = new Paint();
        linePaint.setColor(context.getColor(isDark ? R.color.colorUsageHistoryLineDark : R.color.colorUsageHistoryLineLight));
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        // Inherits the line's stroke width; with FILL_AND_STROKE each dot extends half that width
        // beyond dotRadius.
        dotPaint = new Paint(linePaint);
        dotPaint.setColor(context.getColor(isDark ? R.color.colorUsageHistoryDotDark : R.color.colorUsageHistoryDotLight));
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        highlightPaint = new Paint(dotPaint);
        highlightPaint.setColor(AppThemeUtils.getDividerColor(ctx));

        linePath = new Path();
        dotPath = new Path();
    }

    @Override
    public boolean hasLeftLabels() {
        return false;
    }

    @Override
    public void attach() {
        // "pb" has both an ascender and a descender, so bounds covers the full label height used
        // for centring text and for measureLabel.
        chart.labelPaint.getTextBounds("pb", 0, 2, labelBounds);
    }

    @Override
    public void onRangeChanged(long start, long end) {
        super.onRangeChanged(start, end);
        
        int peakCount = dataSource == null ? 0 : dataSource.peakHourCount;
        // Peaks below 10 are scaled as 10, so a peak of 3 stays low on the chart instead of nearly
        // filling it.
        if (peakCount < 10) {
            peakCount = 10;
        }
        updateScale(peakCount);
    }

    @Override
    public boolean hasRightLabels() {
        return true;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (count == 0 || dataSource == null || gridSpacing == 0) {
            return;
        }
        
        float startX = chart.leftMargin;
        float endX = chart.getPlotRight();
        float topY = chart.topMargin;
        float bottomY = chart.getPlotBottom();
        
        int saveCount = canvas.save();
        canvas.clipRect(startX, topY, endX, bottomY);
        
        boolean moveToPathExecuted = true;
        float highlightX = Float.NaN;
        float highlightY = Float.NaN;
        
        // Snapped with the same nextHalfHour rule as the sampled times, so the equality test
        // against nextTime can match.
        long cursorTime = chart.cursorTime != 0 ? DateHelper.nextHalfHour(chart.cursorTime) : 0L;
        float step = chart.axis.stepWidth;
        float currentX = startX;
        
        while (currentX <= endX) {
            long time = chart.xToTime(currentX);
            long nextTime = DateHelper.nextHalfHour(time);
            
            // Skips times outside either the data span or the visible range.
            if (nextTime >= minTime && nextTime <= maxTime && 
                nextTime >= rangeStart && nextTime <= rangeEnd) {
                
                float x = chart.timeToX(nextTime);
                int count = dataSource.countByHour.get(nextTime, Integer.valueOf(0)).intValue();
                float y = bottomY - (count * unitHeight);
                
                if (count > 0) {
                    // The cursor's point is kept out of dotPath and drawn last with
                    // highlightPaint, on top of the line and dots; the line still passes through
                    // it.
                    if (cursorTime == nextTime) {
                        highlightX = x;
                        highlightY = y;
                    } else {
                        dotPath.addCircle(x, y, dotRadius, Path.Direction.CCW);
                    }
                }
                
                // A zero count breaks the line; the next non-zero point starts a new segment
                if (count == 0) {
                    moveToPathExecuted = true;
                }
                
                // For counts 3, 5, 0, 4: 3 moves, 5 draws a line from 3, 0 moves alone to the
                // baseline, and 4 moves again, so only 3 and 5 are joined.
                if (moveToPathExecuted) {
                    linePath.moveTo(x, y);
                    if (count > 0) {
                        moveToPathExecuted = false;
                    }
                } else {
                    linePath.lineTo(x, y);
                }
            }
            
            currentX += step;
        }
        
        // Both paths are rewound after drawing so the next frame starts empty.
        if (!linePath.isEmpty()) {
            canvas.drawPath(linePath, linePaint);
            linePath.rewind();
        }
        
        if (!dotPath.isEmpty()) {
            canvas.drawPath(dotPath, dotPaint);
            dotPath.rewind();
        }
        
        if (!Float.isNaN(highlightX) && !Float.isNaN(highlightY)) {
            canvas.drawCircle(highlightX, highlightY, dotRadius, highlightPaint);
        }
        
        canvas.restoreToCount(saveCount);
    }

    /**
     * Rounds maxCount up to a multiple of d = max(1, chart.getLeftLabelWidth()), always leaving at
     * least one step of headroom, and splits the plot into d grid intervals. With maxCount 10 and
     * d 4, niceMax = (2 + 1) * 4 = 12, labelStep = 3, and gridSpacing is a quarter of the plot
     * height. With maxCount 12, niceMax equals it and is bumped to 16.
     */
    public final void updateScale(int maxCount) {
        int labelHeight = Math.max(1, chart.getLeftLabelWidth());
        int niceMax = maxCount;
        
        if (maxCount % labelHeight != 0) {
            niceMax = ((maxCount / labelHeight) + 1) * labelHeight;
        }
        
        if (niceMax == maxCount) {
            niceMax += labelHeight;
        }
        
        unitHeight = chart.getPlotHeight() / niceMax;
        labelStep = niceMax / labelHeight;
        gridSpacing = unitHeight * labelStep;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        int peakCount = dataSource == null ? 0 : dataSource.peakHourCount;
        if (peakCount < 10) {
            peakCount = 10;
        }
        updateScale(peakCount);
    }

    /**
     * Snaps like drawOverlay, so the label matches the plotted point; a missing time reads 0.
     * Always returns true.
     */
    @Override
    public boolean appendLabel(long time, StringBuilder builder) {
        long period = DateHelper.nextHalfHour(time);
        Integer count = dataSource.countByHour.get(period);
        if (count == null) {
            count = Integer.valueOf(0);
        }
        builder.append(AppThemeUtils.formatHashId(count));
        return true;
    }

    @Override
    public void measureLabel(Rect insets) {
        // The vertical insets come from the label text bounds measured in attach.
        insets.set(0, labelBounds.top, 0, labelBounds.bottom);
    }

    @Override
    public void onTouchStart() {
        // No-op
    }

    @Override
    public void onTouchEnd() {
        // No-op
    }

    @Override
    public void detach() {
        // No-op
    }

    /**
     * Ticks run leftward from the right edge width, one per gridSpacing. They start one spacing
     * above height and continue upward while y is at least top, and each is raised by half the
     * chart padding.
     */
    @Override
    public void drawInBounds(Canvas canvas, float left, float top, float width, float height) {
        if (gridSpacing == 0) {
            return;
        }
        
        float offset = chart.padding / 2.0f;
        Paint paint = chart.gridPaint;
        float tickLength = chart.tickLength;
        float minY = height - gridSpacing;
        
        long cursor = 0L;
        while (minY >= top) {
            float y = minY - offset;
            canvas.drawLine(width, y, width - tickLength, y, paint);
            minY -= gridSpacing;
        }
        
        if (chart.cursorTime != 0) {
            cursor = DateHelper.nextHalfHour(chart.cursorTime);
        }
        
        if (cursor != 0L) {
            // The cursor tick is twice as long and drawn in accentPaint at the height of the
            // cursor's count, and only when that count is positive.
            int count = dataSource.countByHour.get(cursor, Integer.valueOf(0)).intValue();
            if (count > 0) {
                float highlightY = (height - (unitHeight * count)) - offset;
                canvas.drawLine(width, highlightY, width - (tickLength * 2.0f), highlightY, chart.accentPaint);
            }
        }
    }

    /**
     * Number of grid intervals that fit in the plot height, which is d from updateScale up to
     * rounding; 0 before scaling.
     */
    @Override
    public int getLabelWidth() {
        if (gridSpacing == 0) {
            return 0;
        }
        return (int) (chart.getPlotHeight() / gridSpacing);
    }

    /**
     * Labels climb from the plot bottom: the first sits one spacing up with value labelStep, and
     * each later one adds labelStep. They stop once a label would not lie strictly below topMargin
     * + 0.1. With bottom 400, top 0, spacing 100 and labelStep 3, that draws 3, 6 and 9 at 300,
     * 200 and 100, leaving the top line unlabelled.
     */
    @Override
    public void drawLabels(Canvas canvas) {
        if (gridSpacing == 0) {
            return;
        }
        
        Paint paint = chart.labelPaint;
        // Placing the baseline half the "pb" height below the grid line roughly centres the text
        // on it.
        float labelOffset = labelBounds.height() / 2.0f;
        float labelX = chart.getPlotRight() - chart.tickLength - chart.labelPadding;
        float maxY = chart.topMargin + 0.1f;
        float currentY = chart.getPlotBottom();
        int currentValue = labelStep;
        
        while (true) {
            currentY -= gridSpacing;
            if (!(currentY > maxY)) {
                break;
            }
            
            String text = AppThemeUtils.formatHashId(currentValue);
            canvas.drawText(text, labelX, currentY + labelOffset, paint);
            currentValue += labelStep;
        }
    }

    @Override
    public void drawUnderlay(Canvas canvas) {
        // No-op
    }
}
