/*
 * Turns pinch gestures into a whole-number zoom level held between 0 and 2. onScaleBegin stores
 * the level current at gesture start in zoomLevel. Each onScale step is measured from that stored
 * level and applied through setZoomLevel. onScaleEnd calls onZoomLevelChanged only if the level
 * then differs from the stored one.
 */
package unnamed;

import android.view.ScaleGestureDetector;
import android.widget.AbsListView;

public abstract class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    /**
     * Level at gesture start; onScale offsets from this value, so repeated scale events in one
     * gesture do not add up.
     */
    public int zoomLevel;
    public PinchZoomListener(AbsListView view) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        double scale = detector.getScaleFactor();
        // Limits the factor to the range 0.1 to 6.0 before the thresholds are checked.
        scale = Math.max(0.1f, Math.min(scale, 6.0f));
        // Sentinel meaning no step; factors between 0.7 and 1.5, such as 1.0, leave it unset.
        int newLevel = Integer.MIN_VALUE;
        // Shrinking the pinch raises the level; for example, a factor of 0.12 at stored level 0
        // gives 2.
        if (scale <= 0.15) {
            newLevel = zoomLevel + 2;
        } else if (scale <= 0.7) {
            newLevel = zoomLevel + 1;
        } else if (scale >= 5.0) {
            newLevel = zoomLevel - 2;
        } else if (scale >= 1.5) {
            newLevel = zoomLevel - 1;
        }
        if (newLevel != Integer.MIN_VALUE) {
            // For example, stored level 1 with a factor of 0.1 gives 3, which is clamped to 2.
            int min = Math.min(2, newLevel); //maxZoomLevel is 2
            newLevel = Math.max(0, min); // minZoomLevel is 0
            int curLevel = getZoomLevel();
            if (newLevel != curLevel) {
                setZoomLevel(newLevel);
            }
        }

        return super.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        zoomLevel = getZoomLevel();
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        if (zoomLevel != getZoomLevel()) {
            onZoomLevelChanged(getZoomLevel());
        }
    }

    public abstract int getZoomLevel();

    public abstract void setZoomLevel(int zoomLevel);

    public abstract void onZoomLevelChanged(int zoomLevel);
}
