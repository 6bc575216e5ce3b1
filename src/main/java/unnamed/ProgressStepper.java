package unnamed;

import androidx.annotation.NonNull;

import com.lorsaza.gphone.uninstaller.pref.ProgressPref;

public class ProgressStepper implements Runnable {

	public final ProgressPref pref;

	public ProgressStepper(@NonNull ProgressPref pref) {
		this.pref = pref;
	}

	@Override
	public void run() {
		// Raises progress by one and reposts pref.decrementTask after 65 ms, while the increment
		// button is enabled and shown.
		if (pref.incrementButton.isEnabled() && pref.incrementButton.isShown()) {
			pref.seekBar.setProgress(pref.seekBar.getProgress() + 1);
			pref.handler.postDelayed(pref.decrementTask, 65);
		}
	}
}
