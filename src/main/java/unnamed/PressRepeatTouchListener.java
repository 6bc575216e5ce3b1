/*
 * Schedules the preference's incrementTask on press and cancels it on release, so holding a
 * control drives pref's increment.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.uninstaller.pref.ProgressPref;

public class PressRepeatTouchListener implements View.OnTouchListener {
    public final ProgressPref pref;

    public PressRepeatTouchListener(ProgressPref pref) {
        this.pref = pref;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing the task first keeps a second press from queuing it twice. The task
                // runs 65 ms after touch-down.
                pref.handler.removeCallbacks(pref.incrementTask);
                pref.handler.postDelayed(pref.incrementTask, 65);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pref.handler.removeCallbacks(pref.incrementTask);
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }
}
