/*
 * Draws a small usage chart: duration bars plus a count line, on a time axis chosen by period.
 * setPeriod picks or adjusts the axis. setData stores three parallel lists and a threshold, and
 * derives the scale values maxDuration, maxCount and average. It then adds a bar layer when
 * durations exist and a line layer when counts exist. Each renderer copies the view's timestamps
 * in reverse when it is built, and at draw time reads the view's durations or counts through count
 * - index - 1, so the fields must be set before the renderers are created.
 */
package com.lorsaza.gphone.uninstaller.comm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppThemeUtils;
import unnamed.ChartRenderer;
import unnamed.DateHelper;
import unnamed.DisplayUtils;
import unnamed.ThemeUtils;

public final class MiniUsageBarChartView extends ChartView {
    /**
     * Picks the axis in setPeriod; values 1 to 9 also switch setData and both drawOverlay methods
     * to the hourly scale and hourly start-of-day.
     */
    public int period;
    public ArrayList<Integer> counts;
    public ArrayList<Long> durations;
    public ArrayList<Long> timestamps;
    /**
     * Top of the bar scale: at least the threshold and a default floor, raised to the largest
     * duration, so every bar fits in the plot height.
     */
    public long maxDuration;
    /**
     * Mean of the nonzero durations, drawn as a horizontal line when positive.
     */
    public long average;
    /**
     * Top of the count line scale: a default floor, raised to the largest count.
     */
    public int maxCount;
    /**
     * Drawn as a horizontal line when positive, and also a lower bound for maxDuration so the line
     * stays inside the plot.
     */
    public long threshold;

    public MiniUsageBarChartView(Context context) {
        super(context);
        init2();
    }

    public MiniUsageBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2();
    }

    public MiniUsageBarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init2();
    }

    /**
     * Shared by all three constructors; the default period 3 installs the weekday axis.
     */
    private void init2() {
        locked = true;
        setPeriod(3);
    }

    /**
     * Only 1, 2, 3 and 12 get a dedicated axis; any other value besides 10 and 11 falls back to
     * the weekday axis, the same as 3.
     */
    public void setPeriod(int period) {
        this.period = period;
        if (period == 3) {
            axis = new WeekdayAxis(this);
            invalidate();
        } else if (period == 2) {
            axis = new DailyAxis(this, true);
            invalidate();
        } else if (period == 1) {
            axis = new DailyAxis(this, false);
            invalidate();
        } else if (period == 10) {
            // Periods 10 and 11 keep the current axis and only call setCompact, with no invalidate
            // here.
            setCompact(false);
        } else if (period == 11) {
            setCompact(true);
        } else if (period == 12) {
            axis = new SparseHourlyAxis(this);
            invalidate();
        } else {
            axis = new WeekdayAxis(this);
            invalidate();
        }
    }

    public void setData(ArrayList<Long> times, ArrayList<Long> durations, ArrayList<Integer> counts, long threshold) {
        this.timestamps = times;
        this.durations = durations;
        this.counts = counts;
        this.threshold = threshold;

        // Periods 10, 11 and 12 and the default fall outside 1 to 9, so they get the larger daily
        // floors below.
        boolean hourly = (period >= 1 && period <= 9);

        // Example: hourly with a 20-minute threshold gives max(1,200,000, 1,800,000) = 1,800,000
        // ms; a 45-minute entry then raises it to 2,700,000.
        maxDuration = Math.max(threshold, hourly ? 30 * 60 * 1000L : 60 * 60 * 1000L);
        if (durations != null) {
            for (Long duration : durations) {
                if (duration == null) {
                    continue;
                }
                if (maxDuration < duration) {
                    maxDuration = duration;
                }
            }
        }

        // The floor keeps small counts from filling the whole height; null entries are skipped.
        maxCount = hourly ? 20 : 10;
        if (counts != null) {
            for (Integer cnt : counts) {
                if (cnt == null) {
                    continue;
                }
                if (maxCount < cnt) {
                    maxCount = cnt;
                }
            }
        }

        // Zero durations are left out of the mean, so durations 0, 10 and 20 minutes give 15
        // minutes, not 10.
        average = 0;
        if (durations != null) {
            int val_count = 0;
            long sum = 0;
            for (Long duration : durations) {
                if (duration != 0) {
                    sum += duration;
                    val_count++;
                }
            }
            if (val_count >= 1) {
                average = sum / val_count;
            }
        }

        // Runs before the renderers are built; their constructors read timestamps, which was set
        // above, so this order must hold.
        clear();

        if ((times != null)) {
            // n becomes each renderer's count, and drawing reads durations and counts at count -
            // index - 1, so both lists need at least n entries.
            int n = times.size();

            if (durations != null) {
                ChartRenderer renderer = hourly ? new HourlyBarRenderer(getContext(), n) : new DailyBarRenderer(getContext(), n);
                addLayer(renderer);
                long[] tmp = new long[2];
                long center;
                // The cursor starts midway through the range the renderer reports, e.g. 1000 to
                // 5000 gives 3000; it falls back to 0 when getRange returns false.
                if (renderer.getRange(tmp)) {
                    center = tmp[0] + (tmp[1] - tmp[0]) / 2;
                } else {
                    center = 0;
                }
                cursorTime = center;
            }
            if (counts != null) {
                ChartRenderer renderer = hourly ? new HourlyLineRenderer(getContext(), n) : new DailyLineRenderer(getContext(), n);
                addLayer(renderer);
            }
        }
        requestLayout();
    }

    /**
     * Fills in the ChartRenderer hooks with no-ops or constant results, so there are no side
     * labels and label width is zero; attach and measureLabel do real work.
     */
    public abstract class BaseSeriesRenderer extends ChartRenderer {

        public BaseSeriesRenderer(Context context, int count) {
            super(context, count);
        }

        @Override
        public void onTouchStart() {
        }

        @Override
        public void onTouchEnd() {
        }

        @Override
        public void detach() {
        }

        @Override
        public boolean hasLeftLabels() {
            return false;
        }

        @Override
        public boolean appendLabel(long time, StringBuilder sb) {
            return false;
        }

        @Override
        public int getLabelWidth() {
            return 0;
        }

        @Override
        public void attach() {
            // "pb" has both a rising and a falling letter, so labelBounds spans the full text
            // height that measureLabel then reports with zero width.
            chart.labelPaint.getTextBounds("pb", 0, 2, labelBounds);
        }

        @Override
        public void measureLabel(Rect out) {
            out.set(0, labelBounds.top, 0, labelBounds.bottom);
        }

        @Override
        public void drawInBounds(Canvas canvas, float left, float top, float right, float bottom) {
        }

        @Override
        public void drawUnderlay(Canvas canvas) {
        }

        @Override
        public boolean hasRightLabels() {
            return false;
        }

        @Override
        public void drawLabels(Canvas canvas) {
        }
    }

    /**
     * Draws the count series as dots joined by line segments. Points with a zero count break the
     * line, and today's dot is drawn last in its own color.
     */
    public abstract class LineSeriesRenderer extends BaseSeriesRenderer {
        public final Paint linePaint;
        public final Paint dotPaint;
        public final Paint todayPaint;
        public final Path linePath;
        public final Path dotPath;
        public final float strokeWidth;
        public final float dotRadius;

        public LineSeriesRenderer(Context context, int count) {
            super(context, count);
            this.count = count;

            // Stroke and dot sizes are fixed in dp, and drawOverlay uses both to keep the top
            // point from being cut off.
            strokeWidth = DisplayUtils.dpToPx(2.0f);
            dotRadius = DisplayUtils.dpToPx(1.0f);

            boolean darkTheme = ThemeUtils.isDarkMode(context);

            linePaint = new Paint();
            // Line and dot colors come from resource ids picked by the dark-mode check.
            linePaint.setColor(this.context.getColor(darkTheme ? 2131099695 : 2131099694));
            linePaint.setStrokeWidth(strokeWidth);
            linePaint.setStyle(Paint.Style.STROKE);

            dotPaint = new Paint(linePaint);
            dotPaint.setColor(this.context.getColor(darkTheme ? 2131099693 : 2131099692));

            // Copies the dot paint's stroke settings and changes only the color for today's point.
            todayPaint = new Paint(dotPaint);
            todayPaint.setColor(AppThemeUtils.getDividerColor(context));

            linePath = new Path();
            dotPath = new Path();

            // Renderer times run in reverse of the input lists, and drawOverlay maps back with
            // count - index - 1. All three lists must share order and hold at least count entries.
            for (int idx = 0; idx < count; idx++) {
                long ts = MiniUsageBarChartView.this.timestamps.get(count - idx - 1);
                timestamps.add(ts);
            }
        }

        /**
         * Walks from firstIndex to lastIndex and builds the dots and the line in reused Path
         * fields, then draws them once.
         */
        @Override
        public void drawOverlay(Canvas canvas) {
            if (count == 0 || MiniUsageBarChartView.this.timestamps == null || counts == null) {
                return;
            }

            float left_margin = chart.leftMargin;
            float right_margin = chart.getPlotRight();
            float top_margin = chart.topMargin;
            float bottom_margin = chart.getPlotBottom();
            float plot_height_val = chart.getPlotHeight();
            int start_index = firstIndex;
            int end_index = lastIndex;

            // The clip keeps dots and line inside the plot; restoreToCount at the end undoes it.
            int save_state = canvas.save();
            canvas.clipRect(left_margin, top_margin, right_margin, bottom_margin);

            boolean hourly = (period >= 1 && period <= 9);
            // Today's start is computed in one of two ways depending on the scale. A point whose
            // time equals it exactly is treated as today.
            long now = System.currentTimeMillis();
            final long time_today_start;
            if (hourly) {
                time_today_start = DateHelper.startOfDay(now);
            } else {
                Calendar cal = DateHelper.getCalendar();
                cal.setTimeInMillis(now);
                DateHelper.clearTime(cal);
                time_today_start = cal.getTimeInMillis();
            }

            float today_cx = Float.NaN;
            float today_cy = Float.NaN;
            float radius = dotRadius;

            boolean break_line = true;
            for (int index = start_index; index <= end_index; index++) {
                long pt_time = timestamps.get(index);
                float x = chart.timeToX(pt_time);

                int cnt = counts.get(count - index - 1);
                // Usable height leaves room for a dot radius plus half the stroke. Example: height
                // 100, radius 3, stroke 4 gives 95; with maxCount 10 and cnt 4, y is bottom minus
                // 38.
                float y = bottom_margin - (plot_height_val - radius - strokeWidth / 2) / maxCount * cnt;

                if (cnt > 0) {
                    // Today's dot is held back so it can be painted last in todayPaint, on top of
                    // the line.
                    if (pt_time == time_today_start) {
                        today_cx = x;
                        today_cy = y;
                    } else {
                        dotPath.addCircle(x, y, radius, Path.Direction.CCW);
                    }
                }

                // A zero point always starts a new subpath, and break_line stays true after it, so
                // no segment joins a zero to its neighbours. Example: counts 3, 0, 5, 2 give moves
                // at 3, 0 and 5, and one line from 5 to 2.
                if (cnt == 0) {
                    break_line = true;
                }

                if (break_line) {
                    linePath.moveTo(x, y);
                    break_line = cnt <= 0;
                } else {
                    linePath.lineTo(x, y);
                }
            }

            // The paths are fields reused every frame, so they are rewound after drawing.
            if (!linePath.isEmpty()) {
                canvas.drawPath(linePath, linePaint);
                linePath.rewind();
            }
            if (!dotPath.isEmpty()) {
                canvas.drawPath(dotPath, dotPaint);
                dotPath.rewind();
            }
            // NaN means no point for today with a positive count was in range.
            if (!Float.isNaN(today_cx) && !Float.isNaN(today_cy)) {
                canvas.drawCircle(today_cx, today_cy, radius, todayPaint);
            }

            canvas.restoreToCount(save_state);
        }
    }

    public final class HourlyLineRenderer extends LineSeriesRenderer {
        public HourlyLineRenderer(Context context, int count) {
            super(context, count);
        }
    }

    public final class DailyLineRenderer extends LineSeriesRenderer {
        public DailyLineRenderer(Context context, int count) {
            super(context, count);
        }
    }

    /**
     * Draws each duration as a vertical bar, with today's bar highlighted, plus horizontal average
     * and threshold lines.
     */
    public abstract class BarSeriesRenderer extends BaseSeriesRenderer {
        public final Paint barPaint;
        public final Paint todayBarPaint;
        public final Paint averagePaint;
        public final Paint thresholdPaint;

        public BarSeriesRenderer(Context context, int count) {
            super(context, count);
            this.count = count;

            ThemeUtils.isDarkMode(context);

            todayBarPaint = new Paint();
            todayBarPaint.setColor(AppThemeUtils.getHighlightColor(context));
            // Bars are drawn as lines, so this stroke width is the bar width; barPaint copies it.
            todayBarPaint.setStrokeWidth(DisplayUtils.dpToPx(8.0f));
            todayBarPaint.setStyle(Paint.Style.STROKE);

            barPaint = new Paint(todayBarPaint);
            barPaint.setColor(AppThemeUtils.getSecondaryTextColor(context));

            // The threshold and average lines share a 1.5dp stroke and differ only in color.
            thresholdPaint = new Paint();
            thresholdPaint.setColor(AppThemeUtils.getPrimaryTextColor(context));
            thresholdPaint.setStrokeWidth(DisplayUtils.dpToPx(1.5f));
            thresholdPaint.setStyle(Paint.Style.STROKE);

            averagePaint = new Paint(thresholdPaint);
            averagePaint.setColor(AppThemeUtils.getIconTint(context));

            for (int idx = 0; idx < count; idx++) {
                long ts = MiniUsageBarChartView.this.timestamps.get(count - idx - 1);
                timestamps.add(ts);
            }
        }

        /**
         * Returns early when there is no data, then draws each bar in [firstIndex, lastIndex]
         * upward from the plot bottom.
         */
        @Override
        public void drawOverlay(Canvas canvas) {
            if (count == 0 || MiniUsageBarChartView.this.timestamps == null || durations == null) {
                return;
            }

            float left_margin = chart.leftMargin;
            float right_margin = chart.getPlotRight();
            float top_margin = chart.topMargin;
            float bottom_margin = chart.getPlotBottom();
            float plot_height_val = chart.getPlotHeight();
            int start_index = firstIndex;
            int end_index = lastIndex;

            int save_state = canvas.save();
            canvas.clipRect(left_margin, top_margin, right_margin, bottom_margin);

            boolean hourly = (period >= 1 && period <= 9);
            long now = System.currentTimeMillis();
            final long time_today_start;
            if (hourly) {
                time_today_start = DateHelper.startOfDay(now);
            } else {
                Calendar cal = DateHelper.getCalendar();
                cal.setTimeInMillis(now);
                DateHelper.clearTime(cal);
                time_today_start = cal.getTimeInMillis();
            }

            for (int index = start_index; index <= end_index; index++) {
                long pt_time = timestamps.get(index);
                float x = chart.timeToX(pt_time);
                boolean is_today = (pt_time == time_today_start);

                long dur = durations.get(count - index - 1);
                // Example: plot height 200, maxDuration 3,600,000 and dur 900,000 give a 50-pixel
                // bar; maxDuration is at least every duration, so no bar passes the top.
                float y1 = bottom_margin - plot_height_val / maxDuration * dur;
                float y2 = bottom_margin;

                // The today bar uses the highlight color with the same 8dp stroke as other bars.
                canvas.drawLine(x, y2, x, y1, is_today ? todayBarPaint : barPaint);
            }

            // Both lines use the same scale as the bars; threshold never exceeds maxDuration, and
            // average never exceeds the largest duration.
            if (maxDuration > 0) {
                if (average > 0) {
                    float y = bottom_margin - MiniUsageBarChartView.this.getPlotHeight() / maxDuration * average;
                    canvas.drawLine(left_margin, y, right_margin, y, averagePaint);
                }
                if (threshold > 0) {
                    float y = bottom_margin - MiniUsageBarChartView.this.getPlotHeight() / maxDuration * threshold;
                    canvas.drawLine(left_margin, y, right_margin, y, thresholdPaint);
                }
            }

            canvas.restoreToCount(save_state);
        }
    }

    /**
     * Adds nothing to the base bar renderer; setData chooses this type or the daily one from the
     * hourly flag.
     */
    public final class HourlyBarRenderer extends BarSeriesRenderer {
        public HourlyBarRenderer(Context context, int count) {
            super(context, count);
        }
    }

    /**
     * Same behaviour as the hourly bar renderer; only the type differs.
     */
    public final class DailyBarRenderer extends BarSeriesRenderer {
        public DailyBarRenderer(Context context, int count) {
            super(context, count);
        }
    }
}
