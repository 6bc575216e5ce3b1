/*
 * Draws hourly counts as vertical bars on a ChartView. The constructor copies the keys of
 * data.countByHour into timestamps and builds the paints, attach reads the bar step and label text
 * height, and setTickCount turns a maximum count into the vertical scale (pixelsPerUnit,
 * labelStep, gridStep) that every draw method reads. All four draw methods skip drawing while
 * gridStep is zero. The scale stays fixed during a touch and animates to the new maximum when the
 * touch ends.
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

public final class ColumnChartRenderer extends ChartRenderer {
    /**
     * True from touch start until the scale animation ends; while true, range and size changes
     * leave the scale alone.
     */
    public boolean animating;
    public int animDuration;
    public final Paint fillPaint;
    public final Paint highlightPaint;
    public final Paint linePaint;
    public EventSummary data;
    /**
     * Pixel distance between grid lines, pixelsPerUnit * labelStep; zero until setTickCount has
     * run.
     */
    public float gridStep;
    public final Path highlightPath;
    public int labelStep;
    public final Path normalPath;
    public float pixelsPerUnit;
    public int tickCount;
    public float barWidth;

    public ColumnChartRenderer(Context context, EventSummary data) {
        super(context, data.countByHour.size());
        this.data = data;
        this.count = data.countByHour.size();

        // timestamps keeps the same indices as data.countByHour, so timestamps.get(i) matches valueAt(i).
        for (int i = 0; i < this.count; i++) {
            long time = data.countByHour.keyAt(i);
            this.timestamps.add(time);
        }

        ThemeUtils.applyTheme(context);

        Paint highlight = new Paint();
        this.highlightPaint = highlight;
        highlight.setColor(AppThemeUtils.getHighlightColor(context));
        this.highlightPaint.setStrokeWidth(DisplayUtils.dpToPx(2.0F));
        this.highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint fill = new Paint();
        this.fillPaint = fill;
        fill.setColor(AppThemeUtils.getSecondaryTextColor(context));
        this.fillPaint.setStrokeWidth(DisplayUtils.dpToPx(2.0F));
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint line = new Paint();
        this.linePaint = line;
        line.setColor(AppThemeUtils.getIconTint(context));
        this.linePaint.setStrokeWidth(DisplayUtils.dpToPx(2.0F));
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.normalPath = new Path();
        this.highlightPath = new Path();
        this.animDuration = this.resources.getInteger(android.R.integer.config_mediumAnimTime);
    }

    /**
     * Maps the chart cursor time to its slot key via DateHelper.nextHalfHour; a zero cursor means
     * no selection and is returned as 0.
     */
    public final long getSelectedKey() {
        long key = this.chart.cursorTime;
        if (key != 0) {
            EventSummary columnData = this.data;
            if (columnData != null) {
                key = DateHelper.nextHalfHour(key);
            } else {
                throw null;
            }
        }
        return key;
    }

    @Override 
    public void drawUnderlay(Canvas canvas) {
        float step = this.gridStep;
        if (step != 0.0f) {
            float left = this.chart.leftMargin;
            float right = this.chart.getPlotRight();
            float top = this.chart.topMargin;
            float bottom = this.chart.getPlotBottom();
            Paint paint = this.chart.thinGridPaint;
            // Lines start one gridStep above the bottom, so none is drawn on the baseline.
            for (float y = bottom - step; y >= top; y -= step) {
                canvas.drawLine(left, y, right, y, paint);
            }
        }
    }

    @Override
    public void attach() {
        this.barWidth = this.chart.axis.stepWidth;
        // "pb" has both an ascender and a descender, so the bounds give the full text height used for
        // spacing and insets.
        this.chart.labelPaint.getTextBounds("pb", 0, 2, this.labelBounds);
    }

    @Override
    public void onTouchEnd() {
        // Animates tickCount from its current value to the new maximum, rescaling and redrawing
        // each frame; when the target equals the current value no animation runs and animating is
        // cleared at once.
        int from = this.tickCount;
        int to = computeMaxValue();
        if (to != from) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration((long) this.animDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    ColumnChartRenderer.this.setTickCount(value);
                    ViewCompat.postInvalidateOnAnimation(ColumnChartRenderer.this.chart);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end listener recomputes the maximum instead of reusing the target, so a
                    // range change during the animation is still applied.
                    int maxValue = ColumnChartRenderer.this.computeMaxValue();
                    ColumnChartRenderer.this.setTickCount(maxValue);
                    ColumnChartRenderer.this.animating = false;
                }
            });
            animator.start();
        } else {
            this.animating = false;
        }
    }

    @Override 
    public void onTouchStart() {
        this.animating = true;
    }

    /**
     * Takes the largest count among visible columns (firstIndex..lastIndex) and rounds it up to a
     * multiple of 20, never below 20. Example: a peak of 47 gives (47+19)/20*20 = 60; a peak of 0
     * or 15 gives 20.
     */
    public final int computeMaxValue() {
        int totalValue = 0;
        for (int index = this.firstIndex; index <= this.lastIndex; index++) {
            int thisValue = this.data.countByHour.valueAt(index).intValue();
            if (totalValue < thisValue) {
                totalValue = thisValue;
            }
        }
        int maxValue = ((totalValue + 20) - 1) / 20 * 20;
        return maxValue < 20 ? 20 : maxValue;
    }

    @Override 
    public void onRangeChanged(long start, long end) {
        super.onRangeChanged(start, end);
        // While animating the scale is left as is; onTouchEnd applies the new maximum afterwards.
        if (!this.animating) {
            setTickCount(computeMaxValue());
        }
    }

    @Override 
    public void onSizeChanged(int w, int h) {
        if (!this.animating) {
            setTickCount(computeMaxValue());
        }
    }

    @Override 
    public void drawOverlay(Canvas canvas) {
        if (this.count != 0) {
            EventSummary columnData = this.data;
            if (columnData != null && this.gridStep != 0.0f) {
                float left = this.chart.leftMargin;
                float right = this.chart.getPlotRight();
                float top = this.chart.topMargin;
                float bottom = this.chart.getPlotBottom();
                // Clipping keeps bars and the reference line inside the plot; restoreToCount
                // removes it again.
                int restoreCount = canvas.save();
                canvas.clipRect(left, top, right, bottom);
                long key = getSelectedKey();
                // Half the drawn bar width: bars span 75% of the column step, centred on the
                // timestamp's x. Example: barWidth 40 gives 15, so a bar runs from x-15 to x+15.
                float width = (this.barWidth * 0.75f) / 2.0F;
                for (int i = this.firstIndex; i <= this.lastIndex; i++) {
                    int value = this.data.countByHour.valueAt(i).intValue();
                    float topY = bottom - (this.pixelsPerUnit * ((float) value));
                    // A zero count gives topY equal to bottom and is skipped, so no empty
                    // rectangle enters the paths.
                    if (topY != bottom) {
                        long time = this.timestamps.get(i).longValue();
                        float x = this.chart.timeToX(time);
                        float barLeft = x - width;
                        float barRight = x + width;
                        if (key == time) {
                            this.highlightPath.addRect(barLeft, topY, barRight, bottom, Path.Direction.CW);
                        } else {
                            this.normalPath.addRect(barLeft, topY, barRight, bottom, Path.Direction.CW);
                        }
                    }
                }
                // Each path is drawn with one call, then rewound for the next frame.
                if (!this.normalPath.isEmpty()) {
                    canvas.drawPath(this.normalPath, this.fillPaint);
                    this.normalPath.rewind();
                }
                if (!this.highlightPath.isEmpty()) {
                    canvas.drawPath(this.highlightPath, this.highlightPaint);
                    this.highlightPath.rewind();
                }
                int highlightValue = this.data.highlight;
                // The reference line is drawn only when it lies within the scale: above zero and
                // not above tickCount.
                if (highlightValue > 0 && highlightValue <= this.tickCount) {
                    float highlightY = bottom - (this.pixelsPerUnit * ((float) highlightValue));
                    canvas.drawLine(left, highlightY, right, highlightY, this.linePaint);
                }
                canvas.restoreToCount(restoreCount);
            }
        }
    }

    /**
     * Needs labelBounds from attach. Example: plot height 400 and tickCount 40 give 10 px per
     * unit; a 15 px label needs ceil(30/10) = 3 units, rounded up to 5, so gridStep is 50 px.
     */
    public final void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        this.pixelsPerUnit = this.chart.getPlotHeight() / this.tickCount;
        int ceil = (int) Math.ceil(((float) (this.labelBounds.height() * 2)) / this.pixelsPerUnit);
        this.labelStep = ((ceil + 5) - 1) / 5 * 5;
        this.gridStep = this.pixelsPerUnit * ((float) this.labelStep);
    }

    @Override 
    public boolean appendLabel(long time, StringBuilder sb) {
        EventSummary columnData = this.data;
        if (columnData != null) {
            // A slot missing from countByHour is shown as 0.
            long slot = DateHelper.nextHalfHour(time);
            Integer value = columnData.countByHour.get(slot);
            if (value == null) {
                value = 0;
            }
            sb.append((int) value);
            return true;
        }
        throw null;
    }

    @Override 
    public void measureLabel(Rect insets) {
        // labelBounds.top is negative (above the baseline), so the insets span the full text
        // height; left and right stay zero.
        insets.set(0, this.labelBounds.top, 0, this.labelBounds.bottom);
    }

    @Override 
    public void drawInBounds(Canvas canvas, float left, float top, float right, float bottom) {
        // Draws short ticks at each grid line, shifted up by half the chart padding; for a
        // selected slot it adds a double-length accent tick at that column's height, skipped when
        // its count is zero.
        float step = this.gridStep;
        if (step != 0.0f) {
            float half = this.chart.padding / 2.0F;
            Paint paint = this.chart.gridPaint;
            float tickLine = this.chart.tickLength;
            for (float y = bottom - step; y >= top; y -= step) {
                float lineY = y - half;
                canvas.drawLine(left, lineY, left + tickLine, lineY, paint);
            }
            long key = getSelectedKey();
            if (key != 0) {
                float topY = bottom - (this.pixelsPerUnit * ((float) this.data.countByHour.get(key, 0).intValue()));
                if (topY != bottom) {
                    float lineY2 = topY - half;
                    canvas.drawLine(left, lineY2, left + (tickLine * 2.0F), lineY2, this.chart.accentPaint);
                }
            }
        }
    }

    @Override 
    public void drawLabels(Canvas canvas) {
        // Labels lines with labelStep, 2*labelStep and so on from the lowest line upward, shifting
        // text down by half its height to centre it; the 0.1 px margin drops a line lying exactly
        // on the top edge.
        float step = this.gridStep;
        if (step != 0.0f) {
            Paint labelPaint = this.chart.labelPaint;
            float labelVOffset = ((float) this.labelBounds.height()) / 2.0F;
            float labelX = ((float) this.chart.leftMargin) + this.chart.tickLength + this.chart.labelPadding;
            float top = this.chart.topMargin;
            float bottom = this.chart.getPlotBottom();
            float cutY = 0.1f + top;
            int labelValue = this.labelStep;
            for (float y = bottom - step; y > cutY; y -= step) {
                canvas.drawText(Integer.toString(labelValue), labelX, y + labelVOffset, labelPaint);
                labelValue += this.labelStep;
            }
        }
    }

    @Override
    public void detach() {
    }

    @Override 
    public int getLabelWidth() {
        if (this.gridStep == 0.0f) {
            return 0;
        }
        // Number of grid steps that fit in the plot height, or 0 before a scale exists.
        return (int) (((float) this.chart.getPlotHeight()) / this.gridStep);
    }
}
