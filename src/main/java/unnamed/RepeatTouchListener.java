/*
 * Presses of the increment button start and stop a repeat loop on pref.handler. A press queues
 * pref.decrementTask after 65 ms, and a release or cancel dequeues it, so repeats continue only
 * while the button is held.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.uninstaller.pref.ProgressPref;

/** Held down, the increment button repeats pref.decrementTask (the step up) every 65 ms. */
public class RepeatTouchListener implements View.OnTouchListener {
    public final ProgressPref pref;

    public RepeatTouchListener(ProgressPref pref) {
        this.pref = pref;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing first keeps a second press from queuing a duplicate run.
                pref.handler.removeCallbacks(pref.decrementTask);
                pref.handler.postDelayed(pref.decrementTask, 65);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pref.handler.removeCallbacks(pref.decrementTask);
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }
}
