package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.lorsaza.gphone.uninstaller.comm.ChartView;

import java.util.ArrayList;

/**
 * A ChartView layer over a time series: keeps the times of the records (ascending), the
 * index range that lies in the view, and the measured label bounds. Subclasses draw.
 */
public abstract class ChartRenderer extends ChartView.ChartLayer {
    public final Context context;
    public final Resources resources;
    public ArrayList<Long> timestamps;
    public int count;
    // records firstIndex..lastIndex (inclusive) are in the viewport or next to it
    public int firstIndex;
    public int lastIndex = -1;
    public long rangeStart;
    public long rangeEnd;
    public final Rect labelBounds = new Rect();

    public ChartRenderer(Context context, int capacity) {
        this.context = context;
        this.resources = context.getResources();
        this.timestamps = new ArrayList<>(Math.max(capacity, 0));
    }

    @Override
    public boolean hasLeftLabels() {
        return true;
    }

    @Override
    public boolean hasRightLabels() {
        return false;
    }

    /**
     * @param range output [first,last] record time
     * @return false when there are no records
     */
    public final boolean computeRange(long[] range) {
        if (count <= 0) {
            range[0] = range[1] = 0;
            return false;
        }
        range[0] = timestamps.get(0);
        range[1] = timestamps.get(count - 1);
        return true;
    }

    @Override
    public boolean getRange(long[] range) {
        return computeRange(range);
    }

    @Override
    public void setSize(int width, int height) {
        onSizeChanged(width, height);
    }

    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void setViewport(long from, long to) {
        onRangeChanged(from, to);
    }

    /**
     * Keeps the visible range and the records in it, plus one on each side so that lines and
     * areas reach the edges.
     */
    public void onRangeChanged(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
        if (count <= 0) {
            firstIndex = 0;
            lastIndex = -1;
            return;
        }
        int first = lowerBound(start);
        int last = lowerBound(end + 1) - 1;
        firstIndex = Math.max(0, first - 1);
        lastIndex = Math.min(count - 1, last + 1);
    }

    // first index whose time is >= time
    public final int lowerBound(long time) {
        int lo = 0;
        int hi = count;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (timestamps.get(mid) < time) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /**
     * @return the index of the last record at or before time, or -1 when there is none
     */
    public final int indexAt(long time) {
        if (count <= 0) {
            return -1;
        }
        return lowerBound(time + 1) - 1;
    }
}
