/*
 * Draws two stacked horizontal strips along the bottom of the chart's plot area from event times
 * and flag words copied from a ChartFillView, and writes a tooltip line for the event at a given
 * time. The low byte of a flag is the event type: 1 boot completed, 2 shutdown, anything else a
 * screen event. Bits 0x300 equal to 0x100 mean power connected and bits 0xC000 equal to 0x4000
 * mean screen on, as appendLabel labels them. Only events from firstIndex to lastIndex are drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.SparseArray;

import com.lorsaza.gphone.uninstaller.comm.ChartView;

import java.util.ArrayList;

public final class ChartLineLayer extends ChartRenderer {
  public ArrayList<Integer> eventFlags;
  public Path path;
  public Paint primaryPaint;
  public Paint secondaryPaint;

  /**
   * Extra gap below each strip; it stays 0 here, so the strips sit flush with the plot bottom and
   * with each other.
   */
  public float offset;

  public ChartLineLayer(Context context, ChartFillView fillView) {
    super(context, 0);

    timestamps = new ArrayList<>(fillView.timestamps);
    eventFlags = new ArrayList<>(fillView.flags);
    count = timestamps.size();

    path = new Path();
    offset = 0f;

    primaryPaint = new Paint();
    primaryPaint.setColor(this.context.getColor(R.color.chart_background));
    primaryPaint.setStrokeWidth(DisplayUtils.dpToPxFromInt(6));
    primaryPaint.setStyle(Paint.Style.STROKE);
    secondaryPaint = new Paint(primaryPaint);
    secondaryPaint.setColor(this.context.getColor(R.color.chart_bar_highlighted_color));
  }

  @Override
  public void drawOverlay(Canvas canvas) {
    if (count == 0 || lastIndex < firstIndex) {
      return;
    }

    ChartView chartView = this.chart;
    float left = chartView.leftMargin;
    float right = chartView.getPlotRight();
    float top = chartView.topMargin;
    float bottom = chartView.getPlotBottom();
    // Clipping to the plot keeps strokes at the edges inside it; restoreToCount undoes the clip.
    int save = canvas.save();
    canvas.clipRect(left, top, right, bottom);

    // The x positions are computed once and shared by both strips.
    SparseArray<Float> xCoords = new SparseArray<>(lastIndex - firstIndex + 1);
    for (int index = firstIndex; index <= lastIndex; index++) {
      xCoords.put(index, chartView.timeToX(timestamps.get(index)));
    }

    // Raises the lower 6 dp stroke by half its width plus offset, so with offset 0 its lower edge
    // touches the plot bottom.
    float bottomOffset = bottom - (secondaryPaint.getStrokeWidth() / 2f + offset);
    path.moveTo(left, bottomOffset); // jump to the lower left corner

    boolean connectedBack = false;
    for (int index = firstIndex; index <= lastIndex; index++) {
      float x = xCoords.get(index);
      int type = eventFlags.get(index) & 0xFF;
      // A segment is drawn into an event only when the previous event had the bit set, and a boot
      // event always starts afresh. Events flagged 0x100, 0x000 and 0x000 draw a segment from the
      // first to the second and none to the third.
      boolean connected = (eventFlags.get(index) & 0x300) == 0x100;
      switch (type) {
        case 1:
          path.moveTo(x, bottomOffset);
          break;

        default:
          if (connectedBack) {
            path.lineTo(x, bottomOffset);
          } else {
            path.moveTo(x, bottomOffset);
          }
          break;
      }
      connectedBack = connected;
    }

    canvas.drawPath(path, secondaryPaint);
    // rewind empties the path but keeps its storage for the next pass.
    path.rewind();

    // Primary line
    bottomOffset = bottomOffset - secondaryPaint.getStrokeWidth() / 2f - (offset + primaryPaint.getStrokeWidth() / 2f);
    path.moveTo(left, bottomOffset); // jump to the primary y-offset

    connectedBack = false;
    for (int index = firstIndex; index <= lastIndex; index++) {
      float x = xCoords.get(index);
      int type = eventFlags.get(index) & 0xFF;
      boolean connected = (eventFlags.get(index) & 0xC000) == 0x4000;
      switch (type) {
        case 1:
          path.moveTo(x, bottomOffset);
          break;

        default:
          if (connectedBack) {
            path.lineTo(x, bottomOffset);
          } else {
            path.moveTo(x, bottomOffset);
          }
          break;
      }
      connectedBack = connected;
    }
    canvas.drawPath(path, primaryPaint);
    path.rewind();

    primaryPaint.getStrokeWidth();
    canvas.restoreToCount(save);
  }

  @Override
  public void drawUnderlay(Canvas canvas) {
    // I don't have a background
  }

  @Override
  public void drawLabels(Canvas canvas) {
    // I don't have labels
  }

  @Override
  public void drawInBounds(Canvas canvas, float left, float top, float right, float bottom) {

  }

  @Override
  public boolean appendLabel(long timeMillis, StringBuilder value) {
    if (count <= 0) {
      return false;
    }

    // A negative index means no event matches the time, and nothing is appended.
    int index = indexAt(timeMillis);
    if (index < 0) {
      return false;
    }

    value.append('\n');
    int eventFlag = eventFlags.get(index);
    int type = eventFlag & 0xFF;
    switch (type) {
      case 1:
        value.append(context.getString(R.string.boot_completed));
        break;

      case 2:
        value.append(context.getString(R.string.shutdown));
        break;

      default: {
        boolean on = (eventFlag & 0x0C000) == 0x4000;
        value.append(context.getString(on ? R.string.screen_on : R.string.screen_off));
        if ((eventFlag & 0x300) == 0x100) {
          value.append(", ").append(context.getString(R.string.power_connected));
        }
        break;
      }
    }
    return true;
  }

  @Override
  public void measureLabel(Rect rect) {
    rect.set(0, 0, 0, 0);
  }

  @Override
  public void attach() {
  }

  @Override
  public void detach() {

  }

  @Override
  public int getLabelWidth() {
    return 1;
  }

  @Override
  public void onTouchStart() {
    // nothing to do on touch
  }

  @Override
  public void onTouchEnd() {
    // nothing to do on touch
  }
}
