/*
 * Keeps an alert dialog's buttons disabled for 3000 ms after each start, but only when the dialog
 * is an AlertDialog. onStart records which buttons were enabled, disables them and schedules
 * enableButtonsTask through MainThreadPoster. restoreButtons cancels that task and re-enables only
 * the recorded buttons. Because onPause calls restoreButtons, a paused dialog holds no pending
 * task.
 */
package unnamed;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public abstract class ButtonStateDialog extends AlertDialogFragment {

    /**
     * Single instance so that removeCallbacks in restoreButtons can find and cancel the same task
     * that onStart scheduled.
     */
    public final Action enableButtonsTask = new Action() {
        @Override
        public void run() {

            restoreButtons();

        }
    };
    /**
     * Each flag holds a button's enabled state as captured in onStart; a null button skips the
     * assignment and leaves the earlier value.
     */
    public boolean wasFirstButtonEnabled;
    public boolean wasSecondButtonEnabled;
    public boolean wasThirdButtonEnabled;

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() instanceof AlertDialog) {

            // Disable the enabled buttons for a moment; they are restored after 3 seconds.
            if (positiveButton != null && (wasFirstButtonEnabled = positiveButton.isEnabled())) {

                positiveButton.setEnabled(false);

            }

            if (negativeButton != null && (wasSecondButtonEnabled = negativeButton.isEnabled())) {

                negativeButton.setEnabled(false);

            }

            if (neutralButton != null && (wasThirdButtonEnabled = neutralButton.isEnabled())) {

                neutralButton.setEnabled(false);

            }

            MainThreadPoster.instance.postDelayed(enableButtonsTask, 3000L);

        }
    }

    public void restoreButtons() {

        // Cancels the delayed run first, so an early restore from onPause is not repeated later by
        // the timer.
        MainThreadPoster.instance.removeCallbacks(enableButtonsTask);

        if (positiveButton != null && wasFirstButtonEnabled) {

            positiveButton.setEnabled(true);

        }

        if (negativeButton != null && wasSecondButtonEnabled) {

            negativeButton.setEnabled(true);

        }

        if (neutralButton != null && wasThirdButtonEnabled) {

            neutralButton.setEnabled(true);

        }

    }

    @Override
    public void onPause() {

        // Restores the buttons now, which also cancels the pending restore; the next onStart
        // disables them again for 3 seconds.
        restoreButtons();

        super.onPause();

    }
}
