/*
 * Runs on a TaskExecutor and finishes a broadcast's pending result once the background service's
 * handler looks idle: it polls every 60 ms while message 201 is queued or the handler reports
 * work, stops after 3 seconds, then waits another 500 ms before finishing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.os.SystemClock;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;

import java.lang.ref.WeakReference;

public final class DelayedFinishTask extends TaskExecutor.NoErrorListener {
	public final BroadcastReceiver.PendingResult pendingResult;
	public final WeakReference serviceRef;

	public DelayedFinishTask(WeakReference _ref, BroadcastReceiver.PendingResult result) {
		serviceRef = _ref;
		pendingResult = result;
	}

	@Override
	public void run() {
		BgSrvc srvc = (BgSrvc) serviceRef.get();
		// If the service has been collected or has no handler, the wait is skipped but the result
		// is still finished.
		if (srvc != null && srvc.mHandler != null) {
			// wait up to 3 seconds for the service's handler to become idle
			final long end = SystemClock.elapsedRealtime()
					+ 3000L;
			while (srvc.mHandler.hasMessages(201)
					|| srvc.mHandler.mDoingSomething.get()) {
				try {
					Thread.sleep(60);
				} catch (InterruptedException e) {
				}
				if (SystemClock.elapsedRealtime() >= end)
					break;
			}
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		if (pendingResult != null)
			pendingResult.finish();
	}
}
