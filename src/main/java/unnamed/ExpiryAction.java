package unnamed;

/**
 * Posted 500 ms after LocalAlarmManager's last alarm is gone: releases its wake lock if no alarm
 * was added meanwhile.
 */
public final class ExpiryAction extends BaseWindow {
	public ExpiryAction(LocalAlarmManager.TimerCallbacks callbacks) {
	}

	@Override
	public void run() {
		final LocalAlarmManager manager = LocalAlarmManager.InstanceHolder.INSTANCE;
		synchronized (manager) {
			if (manager.pendingIntents.size() == 0) {
				manager.pauseTimer();
			}
		}
	}
}
