/*
 * A scale gesture detector whose onTouchEvent reports events as consumed while a scale is in
 * progress.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ScaleTouchDetector extends ScaleGestureDetector {

  public long lastProgressTime;

  public ScaleTouchDetector(Context context, ScaleGestureDetector.OnScaleGestureListener listener) {
    super(context, listener);
  }

  // Keeps consuming events for 300 ms after a scale gesture ends.
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    long now = event.getEventTime();
    if (isInProgress()) {
      lastProgressTime = event.getEventTime();
    }
    super.onTouchEvent(event);
    // Event time, not wall time, is compared: with the last scale event at 1000 ms, an event at
    // 1250 returns true and one at 1300 returns false.
    return isInProgress() || (now - lastProgressTime < 300);
  }

}
