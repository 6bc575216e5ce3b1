package unnamed;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * In onStart, buttons that were enabled are disabled and re-enabled 3 seconds later; buttons
 * disabled for other reasons are left as they are.
 */
public abstract class ButtonStateDialog extends BaseDialog {

    public final Action enableButtonsTask = new Action() {
        @Override
        public void run() {

            restoreButtons();

        }
    };
    /**
     * Each flag records whether its button was enabled at the last onStart, and restoreButtons
     * re-enables only those.
     */
    public boolean wasFirstButtonEnabled;
    public boolean wasSecondButtonEnabled;
    public boolean wasThirdButtonEnabled;

    @Override
    public void onStart() {
        super.onStart();

        if (dialog instanceof AlertDialog) {

            // Disable the enabled buttons for a moment; they are restored after 3 seconds.
            if (firstButton != null && (wasFirstButtonEnabled = firstButton.isEnabled())) {

                firstButton.setEnabled(false);

            }

            if (secondButton != null && (wasSecondButtonEnabled = secondButton.isEnabled())) {

                secondButton.setEnabled(false);

            }

            if (thirdButton != null && (wasThirdButtonEnabled = thirdButton.isEnabled())) {

                thirdButton.setEnabled(false);

            }

            MainThreadPoster.instance.postDelayed(enableButtonsTask, 3000L);

        }
    }

    public void restoreButtons() {

        // Cancels the pending task, so calling this directly does not run it a second time later.
        MainThreadPoster.instance.removeCallbacks(enableButtonsTask);

        if (firstButton != null && wasFirstButtonEnabled) {

            firstButton.setEnabled(true);

        }

        if (secondButton != null && wasSecondButtonEnabled) {

            secondButton.setEnabled(true);

        }

        if (thirdButton != null && wasThirdButtonEnabled) {

            thirdButton.setEnabled(true);

        }

    }

    @Override
    public void onPause() {

        // Cancels the pending restore so it cannot run while the dialog is paused.
        MainThreadPoster.instance.removeCallbacks(enableButtonsTask);

        paused = true;
        if (!finishing && !stateSaved) {

            stateSaved = true;

        }

    }
}
