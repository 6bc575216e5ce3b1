package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * A partial wake lock that is never held longer than its timeout; acquiring again only renews the
 * timeout.
 */
public final class TimedLock {
	public final long timeoutMillis;
	public final String tag;
	public PowerManager.WakeLock wakeLock;

	public TimedLock(long timeoutMillis, String tag) {
		this.timeoutMillis = timeoutMillis;
		this.tag = tag;
	}

	public synchronized void acquire() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) AppContext.getInstance().getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				return;
			}
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire(timeoutMillis);
	}

	public synchronized void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
