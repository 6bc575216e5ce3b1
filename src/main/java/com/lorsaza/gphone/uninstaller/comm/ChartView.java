/*
 * Draws a horizontally scrollable chart: the list of ChartLayer objects paints the plot, and an
 * Axis paints date ticks and labels along the bottom. addLayer and onLayout feed sizes and the
 * data range to the layers. scrollToTime is the one place that moves the visible window
 * [viewStart, viewEnd]: it clamps the window, puts cursorTime in its middle, passes the new
 * viewport to every layer and schedules a delayed MSG_NOTIFY on the handler. Touch drags turn
 * pixel movement into time using the axis ratio stepMillis/stepWidth, and a short tap moves the
 * touched time under the cursor. Layers and axes read the view's paints, margins and conversion
 * methods directly.
 */
package com.lorsaza.gphone.uninstaller.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.lorsaza.gphone.uninstaller.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.AppContext2;
import unnamed.AppThemeUtils;
import unnamed.ChartHandler;
import unnamed.DateHelper;
import unnamed.DisplayUtils;

// horizontally scrollable time chart with a date axis at the bottom
public class ChartView extends View {
    /**
     * Order matters: layers are drawn in list order, and getLabelText walks the list forward only
     * when reversed is set, otherwise backward.
     */
    public final ArrayList<ChartLayer> layers = new ArrayList<>(2);
    /**
     * Every pixel/time conversion divides by axis.stepWidth and multiplies by axis.stepMillis, so
     * swapping the axis changes the scale of the whole chart.
     */
    public Axis axis;
    public StringBuilder textBuilder;
    /**
     * Filled by updateMargins and init; padding is also the stroke width of gridPaint, which is
     * why the frame is offset by padding / 2.
     */
    public float padding, tickLength, labelPadding, leftMargin, rightMargin,
            topMargin, bottomMargin, labelAreaHeight;
    /**
     * width and height are cached in onLayout and used by the plot getters instead of
     * getWidth()/getHeight(); reset zeroes them so the next layout counts as a size change.
     */
    public int width, height, touchState, touchSlop;
    public long tapTimeout;
    public boolean hasLeftLabels, hasRightLabels;
    /**
     * minTime/maxTime are the scroll limits (data range widened by half a view each side);
     * rawStart/rawEnd are the unwidened range and limit where axis ticks and labels appear.
     */
    public long minTime, maxTime, rawStart, rawEnd;
    /**
     * After each scrollToTime, cursorTime sits in the middle of [viewStart, viewEnd]; 0 means the
     * window has not been positioned yet.
     */
    public long viewStart, viewEnd, cursorTime;
    public Paint gridPaint;
    public Paint accentPaint;
    public Paint labelPaint;
    public Paint highlightPaint;
    public Paint cursorPaint;
    public Paint thinGridPaint;
    public Rect messageBounds;
    public TextPaint messagePaint;
    public StaticLayout messageLayout;
    public String placeholderText;
    /**
     * lastTouchX is the previous event's x, downX where the gesture began, dragStartX the screen x
     * of rawStart at touch-down, and dragDistance how far rawStart has moved on screen since then.
     */
    public float lastTouchX, downX, dragDistance, dragStartX;
    public DragListener listener;
    public Handler handler;
    /**
     * Set by clear so the next onLayout recomputes sizes even when the bounds did not change.
     */
    public boolean needsLayout;
    /**
     * Glow effects shown when a drag is stopped by the ends of the data range.
     */
    public EdgeEffect startEdge, endEdge;
    public boolean isTap;
    public boolean reversed = false;
    /**
     * Read from AppContext2 in init; when true, isRestricted returns false and onDraw shades
     * nothing.
     */
    public boolean ignoreLimit;

    /**
     * locked hands all touches to View and hides the cursor line; limitEnabled turns on the shaded
     * region and placeholder labels.
     */
    public boolean limitEnabled, locked;
    public boolean showCursor = true;

    private final static int MODE_NONE = 0;
    private final static int MODE_DRAG = 1;
    /**
     * Each cursor change removes the pending MSG_NOTIFY and posts it again, so a burst of changes
     * within 300 ms yields one message.
     */
    private final static int DELAY_NOTIFY = 300;
    private final static int MSG_NOTIFY = 100;

    /**
     * Every constructor ends in init, so paints, axis and edge effects exist before the first
     * layout or draw.
     */
    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeMessages(MSG_NOTIFY);
        }
        for (ChartLayer layer : layers) {
            layer.detach();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the first layout there is nothing to draw into, and the margin arithmetic below
        // would give negative sizes.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // All underlays go first and all overlays second, so each layer's overlay lies above every
        // layer's underlay regardless of list order.
        for (ChartLayer layer : layers) {
            layer.drawUnderlay(canvas);
        }
        for (ChartLayer layer : layers) {
            layer.drawOverlay(canvas);
        }

        if (showCursor && !locked) {
            // The cursor is a vertical line through the whole plot height at cursorTime.
            float x = timeToX(cursorTime);
            float y0 = topMargin;
            float y1 = getPlotBottom();
            // cursor
            canvas.drawLine(x, y0, x, y1, cursorPaint);
        }

        // outer box around the plot area
        float x0 = leftMargin - (hasRightLabels ? padding / 2 : 0);
        // The frame is pushed out by half the grid stroke width so the stroke sits just outside
        // the plot rectangle.
        float x1 = getWidth() - rightMargin + (hasRightLabels ? padding / 2 : 0);
        float y0 = topMargin;
        float y1 = getHeight() - bottomMargin + padding / 2;

        // draw layer contents
        for (ChartLayer layer : layers) {
            // Each layer receives the framed rectangle, which includes the half-padding border
            // computed above.
            layer.drawInBounds(canvas, x0, y0, x1, y1);
        }

        // The axis strip is skipped only when the bottom margin is thinner than padding.
        if (!(bottomMargin < padding)) {
            // align tick marks with the start of a day
            long tick = DateHelper.startOfDay(viewStart);
            if (tick < viewStart) {
                tick += axis.stepMillis;
            }

            Calendar c = DateHelper.getCalendar();
            c.setTimeInMillis(tick);
            float x = timeToX(tick);
            // draw tick marks
            axis.drawTicks(canvas, c, x, getPlotRight(), getPlotBottom(), tick, viewEnd, rawStart, rawEnd,
                    labelAreaHeight);
        }

        // bottom bar
        canvas.drawLine(x0 - padding / 2, y1, x1, y1, gridPaint);
        if (hasLeftLabels) {
            // left bar
            canvas.drawLine(x0, y0, x0, y1, gridPaint);
        }
        if (hasRightLabels) {
            // right bar
            canvas.drawLine(x1, y0, x1, y1, gridPaint);
        }

        if (!(bottomMargin < padding)) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            highlightPaint.setTextAlign(Paint.Align.CENTER);
            // Label baseline lies in the strip below the ticks; labelAreaHeight is 1.6 times
            // tickLength, set in init.
            float labelY = getHeight() - labelAreaHeight + labelPadding;
            long tick = DateHelper.startOfDay(viewStart);
            if (tick < viewStart) {
                tick += axis.stepMillis;
            }
            float x = timeToX(tick);
            Calendar c = DateHelper.getCalendar();
            c.setTimeInMillis(tick);
            // draw tick labels
            axis.drawLabels(canvas, c, x, getPlotRight(), labelY, tick, viewEnd, rawStart, rawEnd);

            // Layers draw their own value labels with labelPaint, so the alignment set here (LEFT,
            // then RIGHT) decides which side the text hugs.
            labelPaint.setTextAlign(Paint.Align.LEFT);
            for (ChartLayer layer : layers) {
                if (layer.hasLeftLabels()) {
                    layer.drawLabels(canvas);
                }
            }
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            for (ChartLayer layer : layers) {
                if (layer.hasRightLabels()) {
                    layer.drawLabels(canvas);
                }
            }
        }

        // EdgeEffect draws along the top edge of its own box, so the canvas is rotated to lay that
        // edge along a vertical side of the plot, and width and height are swapped in setSize.
        boolean invalidate = false;
        if (!startEdge.isFinished()) {
            int restoreCount = canvas.save();
            // rotate so the effect runs along the left edge of the plot
            float width = getPlotWidth();
            float height = getPlotHeight();
            canvas.rotate(270);
            // After rotate(270) and this translate, a local point (a, b) lands at screen
            // (leftMargin + b, topMargin + height - a), so the effect's top edge runs down the
            // left plot edge and glows rightward.
            canvas.translate(-height - topMargin, leftMargin);

            startEdge.setSize((int) height, (int) width);
            invalidate |= startEdge.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        if (!endEdge.isFinished()) {
            int restoreCount = canvas.save();
            // rotate so the effect runs along the right edge of the plot
            float width = getPlotWidth();
            float height = getPlotHeight();
            canvas.rotate(90);
            // After rotate(90) and this translate, a local point (a, b) lands at screen
            // (leftMargin + width - b, topMargin + a), so the glow grows leftward from the right
            // plot edge.
            canvas.translate(topMargin, -width - leftMargin);

            endEdge.setSize((int) height, (int) width);
            invalidate |= endEdge.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        // draw returns true while an effect is still animating, so another frame is requested
        // until both finish.
        if (invalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

        // shade the part of the range hidden by isRestricted() and show the message in it
        if (limitEnabled && !ignoreLimit) {
            // The shaded span runs from minTime to one day before maxTime, the same boundary
            // isRestricted uses, cut down to the visible window.
            long max = maxTime - TimeUnit.DAYS.toMillis(1);
            long min = minTime;
            if (min < viewStart) {
                min = viewStart;
            }
            if (max > viewEnd) {
                max = viewEnd;
            }
            if (min < max) {
                float start = timeToX(min);
                float end = timeToX(max);
                int restore = canvas.save();
                canvas.clipRect(start, topMargin, end, getPlotBottom());
                // Color.WHITE & 0x80000000 is 0x80000000, black at half alpha, which dims
                // everything under the clip.
                canvas.drawColor(Color.WHITE & 0x80000000);
                if (messageLayout != null) {
                    float viewWidth = getWidth();
                    // After these transforms a layout point (a, b) lands at screen (W - b -
                    // offset, a), where W is the view width. The text runs down the screen, and
                    // messageLayout was built with the view height as its width for that reason.
                    canvas.translate(viewWidth, 0);
                    canvas.rotate(90);
                    canvas.translate(0, (getPlotRight() - end + viewWidth) / 2 - messageBounds.height());
                    messageLayout.draw(canvas);
                }
                canvas.restoreToCount(restore);
            }
        }
    }

    @Override// view's bounds were set
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed || needsLayout) {
            needsLayout = false;
            int width = right - left;
            int height = bottom - top;

            if (this.width != width || this.height != height) {
                this.width = width;
                this.height = height;
                for (ChartLayer layer : layers) {
                    layer.setSize(width, height);
                }

                updateDataRange();

                // First layout puts the window's end at the widened maxTime. With a 10-day view
                // span, halfSpan is 5 days, so viewStart = rawEnd + 5d - 10d = rawEnd - 5d and the
                // cursor lands at rawEnd.
                if (cursorTime == 0) {// just initialized
                    // show the most recent data
                    scrollToTime(maxTime - getViewSpan());
                } else {
                    // keep cursor still
                    scrollToTime(cursorTime - getViewSpan() / 2);
                }
                // A notification is scheduled even when scrollToTime left the cursor unchanged,
                // since the visible span changed with the size.
                if (handler != null) {
                    handler.removeMessages(MSG_NOTIFY);
                    handler.sendEmptyMessageDelayed(MSG_NOTIFY, DELAY_NOTIFY);
                }
                // Width is the view height because the message is drawn rotated by 90 degrees.
                messageLayout = new StaticLayout(placeholderText, messagePaint,
                        height, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Locked or multi-touch events are left to View, so no drag starts.
        if (locked) {
            return super.onTouchEvent(e);
        }
        if (e.getPointerCount() != 1) {
            return super.onTouchEvent(e);
        }

        int action = e.getActionMasked();
        int mode = MODE_NONE;
        float x = e.getX();
        long timeDiff = e.getEventTime() - e.getDownTime();

        boolean invalidate = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                isTap = true;// initially
                // Recording where rawStart is on screen lets dragTo measure actual scrolling after
                // clamping, not raw finger travel.
                dragStartX = timeToX(rawStart);
                touchState = MODE_DRAG;
                lastTouchX = x;
                for (ChartLayer layer : layers) {
                    layer.onTouchStart();
                }
                if (listener != null) {
                    listener.onDragStart();
                }
                mode = MODE_DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchState == MODE_DRAG) {
                    invalidate = dragTo(x);
                    // Only real scrolling past the system touch slop cancels a tap; pulling
                    // against a clamped edge leaves dragDistance near 0.
                    if (Math.abs(dragDistance) > touchSlop) {
                        isTap = false;
                    }
                    mode = MODE_DRAG;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchState == MODE_DRAG) {
                    touchState = MODE_NONE;
                    invalidate = true;

                    // Applies the last stretch of movement before the gesture ends.
                    dragTo(x);
                    if (Math.abs(dragDistance) > touchSlop) {
                        isTap = false;
                    }
                    // A press longer than 1.5 times the system tap timeout is not a tap; with a
                    // 100 ms timeout the limit is 150 ms.
                    if (timeDiff > ViewConfiguration.getTapTimeout() * 3 / 2) {
                        isTap = false;
                    }

                    if (action == MotionEvent.ACTION_CANCEL) {
                        isTap = false;
                    }

                    // Releasing both edge effects starts their fade-out.
                    dragDistance = 0;
                    startEdge.onRelease();
                    endEdge.onRelease();

                    for (ChartLayer layer : layers) {
                        layer.onTouchEnd();
                    }
                    if (listener != null) {
                        listener.onDragEnd();
                    }
                    mode = MODE_DRAG;
                }
                break;
        }
        if (invalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

        // a tap moves the cursor to the touched time
        if (mode != MODE_NONE && action == MotionEvent.ACTION_UP && isTap) {
            isTap = false;
            long time = xToTime(downX);
            moveCursorTo(time);
        }
        // Any event of a started drag is consumed, so the view keeps receiving the rest of the
        // gesture.
        if (mode != MODE_NONE) {
            return true;
        }

        return super.onTouchEvent(e);
    }

    public void addLayer(ChartLayer layer) {
        // The back-reference is set before attach so the layer can reach the chart from attach.
        // Margins are recomputed before the range because getViewSpan depends on the plot width
        // the margins set.
        layer.chart = this;
        layers.add(layer);
        layer.attach();
        updateMargins();
        updateDataRange();
    }

    // x is the current touch position
    // returns true if the edge effects still need to be drawn
    public final boolean dragTo(float x) {
        boolean invalidate = false;
        long timeDiff = pixelsToDuration(lastTouchX - x);
        if (timeDiff != 0) {
            long time = viewStart + timeDiff;
            boolean moved = scrollToTime(time);
            if (moved) {
                float dx = x - downX;
                if (dx < 0) {
                    float width = getPlotWidth();
                    float delta = Math.abs(dx) / width;
                    endEdge.onPull(delta);
                    if (!endEdge.isFinished()) {// pull only
                        endEdge.onRelease();
                    }
                } else {
                    float width = getPlotWidth();
                    float delta = Math.abs(dx) / width;
                    startEdge.onPull(delta);
                    if (!startEdge.isFinished()) {// pull only
                        startEdge.onRelease();
                    }
                }
                invalidate = !startEdge.isFinished() || !endEdge.isFinished();
            }
        }
        // Updated on every call, including ones where the rounded time difference was zero.
        dragDistance = dragStartX - timeToX(rawStart);
        lastTouchX = x;
        return invalidate;
    }

    /**
     * The cursor sits in the middle of the window, so shifting viewStart by the same amount moves
     * the cursor to time. Cursor at 12:00 and tap at 15:00 shifts the window by 3 hours, subject
     * to clamping.
     */
    public void moveCursorTo(long time) {
        long diff = time - cursorTime;
        if (diff == 0) {
            return;
        }
        scrollToTime(viewStart + diff);
    }

    public long xToTime(float x) {
        // With a daily axis and stepWidth 40 px, x = leftMargin + 20 gives 20 * 86,400,000 / 40 =
        // 43,200,000 ms, twelve hours after viewStart.
        x = (x - leftMargin) * axis.stepMillis / axis.stepWidth;
        // rounded to whole seconds
        long time = (long) ((x + 0.5F) / 1000.0F) * 1000L;
        time += viewStart;
        return time;
    }

    public float timeToX(long time) {
        // Inverse of xToTime without rounding, so times outside the window map to x values outside
        // the plot.
        float x = time - viewStart;
        x = leftMargin + x / axis.stepMillis * axis.stepWidth;
        return x;
    }

    /**
     * Plot rectangle getters use the width and height cached in onLayout, so they read zero-based
     * values before the first layout or after reset.
     */
    public float getPlotRight() {
        return width - rightMargin;
    }

    public float getPlotBottom() {
        return height - bottomMargin;
    }

    public float getPlotWidth() {
        return getPlotRight() - leftMargin;
    }

    public float getPlotHeight() {
        return getPlotBottom() - topMargin;
    }

    /**
     * Returns the width reported by the first layer that has left labels, not the widest one.
     */
    public int getLeftLabelWidth() {
        for (ChartLayer layer : layers) {
            if (layer.hasLeftLabels()) {
                return layer.getLabelWidth();
            }
        }
        return 0;
    }

    /**
     * @return true if the time lies in the range that is hidden while the limit is on
     */
    public boolean isRestricted(long time) {
        // Uses the widened maxTime, so with halfSpan 5 days everything before rawEnd + 4 days
        // counts as restricted.
        return limitEnabled && !ignoreLimit && time < maxTime - TimeUnit.DAYS.toMillis(1);
    }

    /**
     * @param separate put a tab between the labels of the layers
     */
    public String getLabelText(long time, boolean separate) {
        // Restricted times get the placeholder message instead of layer values.
        if (isRestricted(time)) {
            return placeholderText;
        }
        // The shared builder is emptied on each call; toString hands back a new String, so earlier
        // results are not changed. With layers A and B, not reversed and separate true, the text
        // is B's label, a tab, then A's label.
        textBuilder.setLength(0);
        int size = layers.size();
        if (reversed) {
            for (int i = 0; i < size; i++) {
                if (separate && i != 0) {
                    textBuilder.append('\t');
                }
                layers.get(i).appendLabel(time, textBuilder);
            }
        } else {
            size--;
            for (int i = size; i >= 0; i--) {
                if (separate && i != size) {
                    textBuilder.append('\t');
                }
                layers.get(i).appendLabel(time, textBuilder);
            }
        }
        return textBuilder.toString();
    }

    /**
     * Call sequence from ChartView: attach after the chart reference is set in addLayer, setSize
     * on layout changes, setViewport when the window moves, the draw methods in onDraw,
     * onTouchStart and onTouchEnd around each drag, detach when the view is detached.
     */
    public abstract static class ChartLayer {
        public abstract boolean hasLeftLabels();

        public abstract boolean hasRightLabels();

        /**
         * @param outBounds receives the size of the widest label
         */
        public abstract void measureLabel(Rect outBounds);

        public abstract void drawUnderlay(Canvas canvas);

        public abstract void drawOverlay(Canvas canvas);

        public abstract void drawInBounds(Canvas canvas, float startX, float startY, float endX, float endY);

        /**
         * @param canvas text alignment of the label paint is set by ChartView.
         */
        public abstract void drawLabels(Canvas canvas);

        /**
         * @param range output [min,max]
         * @return true if there're records
         */
        public abstract boolean getRange(long[] range);

        public abstract void setSize(int width, int height);

        public abstract void setViewport(long from, long to);

        /**
         * Set by addLayer just before attach.
         */
        public ChartView chart;

        /**
         * @param builder buffer to append
         */
        public abstract boolean appendLabel(long time, StringBuilder builder);

        public abstract int getLabelWidth();

        public abstract void attach();

        public abstract void detach();

        public abstract void onTouchStart();

        public abstract void onTouchEnd();
    }

    public final void reset() {
        // Sentinel values make the first min/max comparison in updateDataRange take the layer's
        // value.
        minTime = Long.MAX_VALUE;
        maxTime = Long.MIN_VALUE;
        rawStart = Long.MAX_VALUE;
        rawEnd = Long.MIN_VALUE;
        // cursorTime 0 tells onLayout the window was never positioned, and width 0 makes the next
        // layout count as a size change.
        viewEnd = viewStart = cursorTime = 0;
        touchState = MODE_NONE;
        width = height = 0;
    }

    public void clear() {
        // needsLayout makes the next onLayout rerun its size handling even with unchanged bounds.
        layers.clear();
        reset();
        needsLayout = true;
    }

    // data range of all layers, widened by half a view on each side
    public final void updateDataRange() {
        long[] range = new long[2];
        minTime = Long.MAX_VALUE;
        maxTime = Long.MIN_VALUE;
        for (ChartLayer layer : layers) {
            if (layer.getRange(range)) {
                if (minTime > range[0]) {
                    minTime = range[0];
                }
                if (maxTime < range[1]) {
                    maxTime = range[1];
                }
            }
        }
        rawStart = minTime;
        rawEnd = maxTime;
        // (span + 1) / 2 rounds up; a 7-day span gives 3.5 days of extra scroll room on each side.
        long halfSpan = (getViewSpan() + 1) / 2;
        minTime -= halfSpan;
        maxTime += halfSpan;
    }

    public final void init() {
        Context context = getContext();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Tap timeout is floored at 200 ms.
        if (tapTimeout < 200) {
            tapTimeout = 200;
        }
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        startEdge = new EdgeEffect(context);
        endEdge = new EdgeEffect(context);

        // Both paddings must be set before updateMargins, which runs later in init.
        labelPadding = DisplayUtils.dpToPxFromInt(2);// used in updateMargins
        padding = DisplayUtils.dpToPxFromInt(2);
        tickLength = DisplayUtils.dpToPxFromInt(4);
        // With tickLength 4 dp, the label strip is 6.4 dp tall.
        labelAreaHeight = tickLength * 1.6f;

        gridPaint = new Paint();
        gridPaint.setColor(ContextCompat.getColor(context, AppThemeUtils.isDarkTheme(context) ? R.color.chart_grid_dark : R.color.chart_grid_light));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(padding);

        accentPaint = new Paint(gridPaint);
        accentPaint.setColor(AppThemeUtils.getAccentColor(context));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(ContextCompat.getColor(context, AppThemeUtils.isDarkTheme(context) ? R.color.gray : R.color.charcoal));
        labelPaint.setTextSize(DisplayUtils.spToPx(9));

        highlightPaint = new Paint(labelPaint);
        highlightPaint.setColor(ContextCompat.getColor(context, AppThemeUtils.isDarkTheme(context) ? R.color.holo_red_dark : R.color.holo_red_light));

        // DailyAxis measures text with chart.labelPaint in its constructor, so labelPaint must be
        // created before this line.
        axis = new DailyAxis(this, false);

        thinGridPaint = new Paint();
        thinGridPaint.setColor(ContextCompat.getColor(context, AppThemeUtils.isDarkTheme(context) ? R.color.chart_grid_thin_dark : R.color.chart_grid_thin_light));
        thinGridPaint.setStyle(Paint.Style.STROKE);
        thinGridPaint.setStrokeWidth(DisplayUtils.dpToPxFromInt(1));

        cursorPaint = new Paint();
        cursorPaint.setColor(ContextCompat.getColor(context, AppThemeUtils.isDarkTheme(context) ? R.color.chart_cursor_dark : R.color.chart_cursor_light));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(DisplayUtils.dpToPxFromInt(2));

        textBuilder = new StringBuilder(32);

        // reset must run before updateMargins and the first layout so the range sentinels and
        // cursorTime 0 are in place.
        reset();

        handler = new ChartHandler(this);

        updateMargins();

        ignoreLimit = AppContext2.getInstance().isEnabled();

        {// message
            messagePaint = new TextPaint();
            messagePaint.setAntiAlias(true);
            messagePaint.setTextSize(DisplayUtils.dpToPx(18.0F));
            messagePaint.setColor(Color.WHITE);
            messagePaint.setShadowLayer(DisplayUtils.dpToPxFromInt(2),
                    DisplayUtils.dpToPxFromInt(1), DisplayUtils.dpToPxFromInt(1), Color.BLACK);
            placeholderText = context.getString(R.string.trial_features);
            messageBounds = new Rect();
            // Text bounds are measured once here and used in onDraw to offset the rotated message.
            messagePaint.getTextBounds(placeholderText, 0, placeholderText.length(), messageBounds);
        }
    }

    /**
     * Takes the widest left and right labels over all layers (a layer with both counts on both
     * sides) and the tallest label for the bottom strip. With padding and labelPadding 4 px, a 30
     * px left label, no right labels, 12 px label height and 8 px tickLength: left 38, right 4,
     * top 4, bottom 12 + 4 + 12.8 + 4 = 32.8.
     */
    public final void updateMargins() {
        Rect bounds = new Rect();
        float leftLabelWidth = 0;
        float rightLabelWidth = 0;
        float labelHeight = 0;
        hasLeftLabels = hasRightLabels = false;

        for (ChartLayer layer : layers) {
            layer.measureLabel(bounds);
            float width = bounds.width();
            float height = bounds.height();
            if (layer.hasLeftLabels()) {
                if (leftLabelWidth < width) {
                    leftLabelWidth = width;
                }
                hasLeftLabels = true;
            }
            if (layer.hasRightLabels()) {
                if (rightLabelWidth < width) {
                    rightLabelWidth = width;
                }
                hasRightLabels = true;
            }
            if (labelHeight < height) {
                labelHeight = height;
            }
        }
        if (rightLabelWidth != 0) {
            rightLabelWidth += labelPadding;
        }
        if (leftLabelWidth != 0) {
            leftLabelWidth += labelPadding;
        }
        leftMargin = rightMargin = topMargin = bottomMargin = 0;
        leftMargin += leftLabelWidth;
        rightMargin += rightLabelWidth;
        topMargin = 0;
        bottomMargin = labelHeight;
        if (labelHeight != 0) {
            bottomMargin += labelPadding + labelAreaHeight;
        }

        leftMargin += padding;
        rightMargin += padding;
        topMargin += padding;
        bottomMargin += padding;
    }

    // returns true if the requested start had to be clamped to the data range
    public final boolean scrollToTime(long newViewStart) {
        long viewSpan = getViewSpan();
        boolean beyondLimit = false;
        long oldCursorTime = cursorTime;
        long oldViewStart = viewStart;
        long oldViewEnd = viewEnd;

        viewStart = newViewStart;
        viewEnd = newViewStart + viewSpan;

        if (maxTime - minTime >= viewSpan) {
            // data range is at least as wide as the view: clamp to both ends
            if (newViewStart < minTime) {
                beyondLimit = true;
                viewStart = minTime;
                viewEnd = viewStart + viewSpan;
            }
            if (viewEnd > maxTime) {
                // oops! it's beyond the end edge
                beyondLimit = true;
                viewEnd = maxTime;
                viewStart = viewEnd - viewSpan;
            }
        } else {
            if (newViewStart != minTime) {
                beyondLimit = true;
                viewStart = minTime;
                viewEnd = viewStart + viewSpan;
            }
        }

        // Middle of the window rounded up; a 10,001 ms span puts the cursor 5,001 ms after
        // viewStart.
        cursorTime = viewStart + (viewSpan + 1) / 2;

        if (oldViewStart != viewStart || oldViewEnd != viewEnd) {
            for (ChartLayer layer : layers) {
                layer.setViewport(viewStart, viewEnd);
            }
        }

        if (cursorTime != oldCursorTime) {
            if (handler != null) {
                handler.removeMessages(MSG_NOTIFY);
                handler.sendEmptyMessageDelayed(MSG_NOTIFY, DELAY_NOTIFY);
            }
        }

        ViewCompat.postInvalidateOnAnimation(this);
        return beyondLimit;
    }

    /**
     * onDragStart is called on touch-down and onDragEnd on up or cancel of an unlocked
     * single-pointer drag.
     */
    public interface DragListener {
        void onDragStart();

        void onDragEnd();

        void onTimeSelected(long time);
    }

    /**
     * @param span in pixels
     * @return duration in milliseconds, rounded to whole seconds
     */
    public final long pixelsToDuration(float span) {
        // With a daily axis and stepWidth 40 px, 40 px is 86,400,000 ms; the rounding matches
        // xToTime.
        span = span / axis.stepWidth * axis.stepMillis;
        long time = (long) ((span + 0.5F) / 1000.0F) * 1000L;
        return time;
    }

    /**
     * @return time span covered by the plot width, in milliseconds
     */
    public long getViewSpan() {
        // Changes whenever the margins, the view width or the axis change.
        return pixelsToDuration(getPlotWidth());
    }

    public void setCompact(boolean small) {
        // The window and scroll limits keep values computed with the old axis until the next
        // scrollToTime or updateDataRange, while getViewSpan uses the new scale at once.
        axis = new HourlyAxis(this, small);
        invalidate();
    }

    /**
     * One single-letter weekday label per 13 dp day cell and no tick marks; Tuesday and Thursday
     * share a letter, as do Saturday and Sunday.
     */
    public static class WeekdayAxis extends Axis {
        public WeekdayAxis(ChartView chart) {
            super(chart);
            this.stepMillis = TimeUnit.DAYS.toMillis(1);
            this.stepWidth = DisplayUtils.dpToPxFromInt(13);
        }

        @Override
        public void drawLabels(Canvas canvas, Calendar calendar, float x0, float x1, float y0,
                               long time, long viewEnd, long start, long end) {
            Paint paint = chart.labelPaint;
            // x advances by a fixed cell width while time advances by calendar day, and days
            // outside [start, end] leave their cell blank.
            while (x0 <= x1) {
                if (time >= start && time <= end) {
                    String label;
                    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:
                            label = "M";
                            break;
                        case Calendar.TUESDAY:
                            label = "T";
                            break;
                        case Calendar.WEDNESDAY:
                            label = "W";
                            break;
                        case Calendar.THURSDAY:
                            label = "T";
                            break;
                        case Calendar.FRIDAY:
                            label = "F";
                            break;
                        case Calendar.SATURDAY:
                            label = "S";
                            break;
                        case Calendar.SUNDAY:
                            label = "S";
                            break;
                        default:
                            label = "X";
                            break;
                    }
                    canvas.drawText(label, x0, y0, paint);
                }
                x0 += stepWidth;
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                time = calendar.getTimeInMillis();
            }
        }

        @Override
        public void drawTicks(Canvas canvas, Calendar calendar, float x0, float x1,
                              float y0, long time, long viewEnd, long start, long end,
                              float tickLength) {
        }
    }

    /**
     * Draws the time axis below the plot. "start" and "end" bound the data
     * range; nothing is drawn for times outside it.
     */
    public static abstract class Axis {
        /**
         * stepWidth and stepMillis together set the chart scale: pixels per millisecond is
         * stepWidth / stepMillis.
         */
        public float stepWidth;// length between each cell
        public long stepMillis;// millis between each cell
        public final ChartView chart;

        public Axis(ChartView chart) {
            this.chart = chart;
        }

        /**
         * @param y          bottom of the plot, where the ticks start
         * @param tickLength length of the major ticks
         */
        public abstract void drawTicks(Canvas canvas, Calendar calendar,
                                       float cellLeft, float viewRight, float y, long time,
                                       long viewEnd, long start, long end, float tickLength);

        /**
         * @param y baseline of the labels
         */
        public abstract void drawLabels(Canvas canvas, Calendar calendar,
                                        float cellLeft, float viewRight, float y, long time,
                                        long viewEnd, long start, long end);
    }

    public static class DailyAxis extends Axis {
        public final boolean monthFirst;

        /**
         * Cell width is the width of "88/88" in labelPaint plus 6 dp when compact or 12 dp
         * otherwise.
         */
        public DailyAxis(ChartView chart, boolean compact) {
            super(chart);
            this.stepMillis = TimeUnit.DAYS.toMillis(1);
            // step wide enough for a label like 88/88
            final Rect bounds = new Rect();
            chart.labelPaint.getTextBounds("88/88", 0, 5, bounds);
            float width = bounds.width();
            stepWidth = DisplayUtils.dpToPxFromInt(compact ? 6 : 12) + width;

            Context context = chart.getContext();
            boolean monthFirst = false;
            try {
                // Whichever of 'd' or 'M' comes first in the locale's date order decides; an order
                // of M, d, y gives month first.
                char[] pattern = DateFormat.getDateFormatOrder(context);
                if (pattern != null) {
                    for (char c : pattern) {
                        if (c == 'd') {
                            break;
                        } else if (c == 'M') {
                            monthFirst = true;
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            this.monthFirst = monthFirst;
        }

        @Override
        public void drawLabels(Canvas canvas, Calendar calendar, float x0,
                               float x1, float y0, long time, long viewEnd, long start, long end) {
            ChartView chart = this.chart;
            Paint normalPaint = chart.labelPaint;
            Paint highlightPaint = chart.highlightPaint;
            while (x0 <= x1) {
                if (time >= start && time <= end) {// in range
                    // Weekend days are drawn in the highlight colour.
                    Paint paint = DateHelper.isWeekend(calendar) ? highlightPaint
                            : normalPaint;
                    String label = formatDate(calendar);
                    canvas.drawText(label, x0, y0, paint);
                }
                x0 += stepWidth;
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                time = calendar.getTimeInMillis();
            }
        }

        @Override
        public void drawTicks(Canvas canvas, Calendar calendar, float x0,
                              float x1, float y0, long time, long viewEnd, long start, long end,
                              float tickLength) {
            final Paint paint = this.chart.gridPaint;
            while (x0 <= x1) {
                if (time >= start && time <= end) {
                    canvas.drawLine(x0, y0, x0, y0 + tickLength, paint);
                }
                x0 += stepWidth;
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                time = calendar.getTimeInMillis();
            }
        }

        /**
         * Calendar.MONTH is zero-based, hence the +1. For March 7, month first gives "3/7",
         * otherwise "7/3"; Locale.US keeps ASCII digits.
         */
        public String formatDate(Calendar calendar) {
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            if (monthFirst) {
                return String.format(Locale.US, "%d/%d", m, d);
            } else {
                return String.format(Locale.US, "%d/%d", d, m);
            }
        }
    }

    /**
     * Keeps the daily cell width but one cell spans 31 days, so a month is about one label wide.
     */
    public static final class MonthlyAxis extends DailyAxis {
        public MonthlyAxis(ChartView chart) {
            super(chart, false);
            this.stepMillis = TimeUnit.DAYS.toMillis(31);
        }

        @Override
        public void drawTicks(Canvas canvas, Calendar calendar, float x0, float x1,
                              float y0, long time, long viewEnd, long start, long end,
                              float tickLength) {
            Paint paint = this.chart.gridPaint;
            // Snaps to the start of the month. Months differ in length, so each tick's x comes
            // from timeToX, and x0 only bounds the loop: a 30-day month's tick sits 30/31 of a
            // cell after the previous one.
            time = DateHelper.startOfMonth(time);
            x0 = chart.timeToX(time);
            calendar.setTimeInMillis(time);
            while (x0 <= x1) {
                if (time >= start && time <= end) {
                    float x = chart.timeToX(time);
                    canvas.drawLine(x, y0, x, y0 + tickLength, paint);
                }
                x0 += stepWidth;
                calendar.add(Calendar.MONTH, 1);
                time = calendar.getTimeInMillis();
            }
        }

        @Override
        public void drawLabels(Canvas canvas, Calendar calendar, float x0, float x1,
                               float y0, long time, long viewEnd, long start, long end) {
            // Same snapping as drawTicks; the label is the short name of the month starting at
            // that tick.
            time = DateHelper.startOfMonth(time);
            x0 = chart.timeToX(time);
            calendar.setTimeInMillis(time);
            Paint paint = chart.labelPaint;
            while (x0 <= x1) {
                if (time >= start && time <= end) {
                    float x = chart.timeToX(time);
                    int m = calendar.get(Calendar.MONTH);
                    String label = DateHelper.getMonthShortName(m);
                    canvas.drawText(label, x, y0, paint);
                }
                x0 += stepWidth;
                calendar.add(Calendar.MONTH, 1);
                time = calendar.getTimeInMillis();
            }
        }
    }

    /**
     * One cell is one week; ticks and labels start at the start of the week, and each label shows
     * that day's date.
     */
    public static final class WeeklyAxis extends DailyAxis {
        public WeeklyAxis(ChartView chart) {
            super(chart, false);
            this.stepMillis = TimeUnit.DAYS.toMillis(7);
        }

        @Override
        public void drawTicks(Canvas canvas, Calendar calendar, float x0, float x1,
                              float y0, long time, long viewEnd, long start, long end,
                              float tickLength) {
            Paint paint = this.chart.gridPaint;
            time = DateHelper.startOfWeek(time);
            x0 = chart.timeToX(time);
            calendar.setTimeInMillis(time);
            while (x0 <= x1) {
                if (time >= start && time <= end) {
                    canvas.drawLine(x0, y0, x0, y0 + tickLength, paint);
                }
                x0 += stepWidth;
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                time = calendar.getTimeInMillis();
            }
        }

        @Override
        public void drawLabels(Canvas canvas, Calendar calendar, float x0, float x1,
                               float y0, long time, long viewEnd, long start, long end) {
            time = DateHelper.startOfWeek(time);
            x0 = chart.timeToX(time);
            calendar.setTimeInMillis(time);
            Paint paint = chart.labelPaint;
            while (x0 <= x1) {
                if (time >= start && time <= end) {
                    String label = formatDate(calendar);
                    canvas.drawText(label, x0, y0, paint);
                }
                x0 += stepWidth;
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                time = calendar.getTimeInMillis();
            }
        }
    }

    public static final class HourlyAxis extends HourlyAxisBase {
        public HourlyAxis(ChartView chart, boolean compact) {
            // Compact uses 14 dp per hour with labels every fourth hour; otherwise 32 dp per hour
            // and every hour labelled.
            super(chart, compact ? 14 : 32, compact);
        }
    }

    public static final class SparseHourlyAxis extends HourlyAxisBase {
        public SparseHourlyAxis(ChartView chart) {
            // Narrowest hourly scale, 10 dp per hour, labelled only every fourth hour.
            super(chart, 10, true);
        }
    }

    public abstract static class HourlyAxisBase extends Axis {
        public final boolean sparse;

        public HourlyAxisBase(ChartView chart,
                              int stepWidth, boolean sparse) {
            super(chart);
            // Cell width is given in dp and converted to pixels here.
            this.stepMillis = TimeUnit.HOURS.toMillis(1);
            this.stepWidth = DisplayUtils.dpToPxFromInt(stepWidth);
            this.sparse = sparse;
        }

        @Override
        public void drawTicks(Canvas canvas, Calendar calendar, float x0, float x1,
                              float y0, long time, long viewEnd, long start, long end,
                              float tickLength) {
            final Paint paint = this.chart.gridPaint;
            while (x0 <= x1) {
                // Allows one hour past the data end; with data ending at 13:30, the 14:00 tick is
                // still drawn.
                if (time >= start && time <= end + stepMillis) {
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // The long length is the argument passed in, which onDraw sets to
                    // labelAreaHeight, 1.6 times chart.tickLength, used for the other hours.
                    if (hour % 4 == 0) {// every fourth hour gets a long tick
                        canvas.drawLine(x0, y0, x0, y0 + tickLength, paint);
                    } else {
                        canvas.drawLine(x0, y0, x0, y0 + chart.tickLength, paint);
                    }
                }
                x0 += stepWidth;
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                time = calendar.getTimeInMillis();
            }
        }

        @Override
        public void drawLabels(Canvas canvas, Calendar calendar, float x0, float x1,
                               float y0, long time, long viewEnd, long start, long end) {
            Paint paint = chart.labelPaint;
            while (x0 <= x1) {
                if (time >= start && time <= end + stepMillis) {
                    // With narrow cells only hours 0, 4, 8, 12, 16 and 20 get labels, so the text
                    // does not overlap.
                    if (sparse) {
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        if (hour % 4 == 0) {
                            String label = DateHelper.formatDateTime(
                                    chart.getContext(), calendar.getTimeInMillis());
                            canvas.drawText(label, x0, y0, paint);
                        }
                    } else {
                        String label = DateHelper.formatDateTime(
                                chart.getContext(), calendar.getTimeInMillis());
                        canvas.drawText(label, x0, y0, paint);
                    }
                }
                x0 += stepWidth;
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                time = calendar.getTimeInMillis();
            }
        }
    }
}
