/*
 * Each run advances the preference's seek bar by one step, then posts pref.decrementTask after 65
 * ms. This happens only while the increment button is enabled and shown.
 */
package unnamed;

import android.widget.SeekBar;

import com.lorsaza.gphone.uninstaller.pref.ProgressPref;

public class ProgressTicker implements Runnable {
	public final ProgressPref pref;

	public ProgressTicker(ProgressPref pref) {
		this.pref = pref;
	}

	@Override
	public void run() {
		if (pref.incrementButton.isEnabled() && pref.incrementButton.isShown()) {
			SeekBar bar = pref.seekBar;
			bar.setProgress(bar.getProgress() + 1);
			pref.handler.postDelayed(pref.decrementTask, 65L);
		}
	}
}
