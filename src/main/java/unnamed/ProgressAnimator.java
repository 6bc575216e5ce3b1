/*
 * While the preference's decrement button is enabled and shown, lowers the seek bar by one step
 * and posts the preference's incrementTask again after 65 ms.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.lorsaza.gphone.uninstaller.pref.ProgressPref;

public class ProgressAnimator implements Runnable {

	public final ProgressPref pref;

	public ProgressAnimator(@NonNull ProgressPref pref){
		this.pref = pref;
	}

	@Override
	public void run() {
		if (pref.decrementButton.isEnabled() && pref.decrementButton.isShown()){
			pref.seekBar.setProgress(pref.seekBar.getProgress() - 1);
			pref.handler.postDelayed(pref.incrementTask, 65);
		}
	}
}
