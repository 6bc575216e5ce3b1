/*
 * One instance, held by InstanceHolder, maps request codes to PendingIntents and trigger times.
 * scheduleAt posts expiryHandler on GlobalWorkerHandler with the code's token, and cancel removes
 * it. schedule turns an absolute time into a delay and sends at once when the time is due. A
 * TimedLock is acquired when the first code is added, and postDelayedCheck queues expiryAction
 * once none remain. Receiver PendingResults are held per intent and finished when that intent is
 * sent or cancelled; every method is synchronized on the instance.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;

import androidx.collection.ArrayMap;
import androidx.collection.SparseArrayCompat;

/**
 * In-process alarm manager that sends PendingIntents at scheduled times.
 */
public final class LocalAlarmManager {
	/**
	 * The singleton is created on the first access of INSTANCE.
	 */
	public static final class InstanceHolder {
		public static final LocalAlarmManager INSTANCE = new LocalAlarmManager();
	}

	public static class TimerCallbacks {
		/**
		 * Maps each code to the boxed Integer used as its callback token, so cancel can pass the
		 * same token object it posted.
		 */
		public final SparseArrayCompat<Integer> codes = new SparseArrayCompat<>(10);
		public final ActionConsumer<Integer> expiryHandler = new IntResultCallback(this);
		public final BaseWindow expiryAction = new ExpiryAction(this);
	}

	public TimedLock timer;
	/**
	 * Codes run from 0x70000000 up to Integer.MAX_VALUE and then wrap back to 0x70000000.
	 */
	public int nextRequestCode = 0x70000000;
	public final SparseArrayCompat<PendingIntent> pendingIntents = new SparseArrayCompat<>(10);
	public final SparseArrayCompat<Long> triggerTimes = new SparseArrayCompat<>(10);
	public final TreeNode scheduler = new TreeNode();
	public final ArrayMap<PendingIntent, BroadcastReceiver.PendingResult> pendingResults = new ArrayMap<>();
	public final TimerCallbacks callbacks = new TimerCallbacks();

	private LocalAlarmManager() {
	}

	/**
	 * A non-positive delay sends at once and finishes any held PendingResult. It then returns the
	 * next code without reserving it, or -1 if the intent was cancelled; a positive delay
	 * schedules at now plus delay.
	 */
	public synchronized int scheduleDelayed(long delayMillis, PendingIntent operation, boolean nest) {
		if(delayMillis <= 0) {
			boolean success = false;
			try {
				operation.send();
				success = true;
			} catch(PendingIntent.CanceledException ignored) {
			}
			finishResult(operation);
			return success ? nextRequestCode : -1;
		} else {
			long m = System.currentTimeMillis();
			return scheduleAt(delayMillis, operation, m + delayMillis, nest);
		}
	}

	/**
	 * Clears the code's entries before sending, so they are gone even if send throws
	 * CanceledException; an unknown code only runs the empty check.
	 */
	public synchronized void triggerAndRemove(int k) {
		final PendingIntent i = pendingIntents.get(k, null);

		removeCode(k);

		if(i != null) {
			try {
				i.send();
			} catch(PendingIntent.CanceledException ignored) {
			}
			finishResult(i);
		}
		if(pendingIntents.size() == 0) {
			postDelayedCheck();
		}
	}

	/**
	 * Cancel the specified action.
	 *
	 * @param operation action to cancel
	 * @return true if succeed, false otherwise
	 */
	public synchronized boolean cancel(PendingIntent operation) {
		if(operation == null) {
			return false;
		}
		final int idx = indexOfIntent(operation);
		if(idx >= 0) {
			int k = pendingIntents.keyAt(idx);
			// Removes the posted expiry callback using the token stored for this code, then drops
			// the token.
			if(callbacks.codes.containsKey(k)) {
				GlobalWorkerHandler.INSTANCE.getSource().removeCallbacks(callbacks.expiryHandler, callbacks.codes.get(k, null));
				callbacks.codes.remove(k);
			}
			removeCode(k);
			if(pendingIntents.size() == 0) {
				postDelayedCheck();
			}
			finishResult(operation);
			return true;
		} else {
			// Even an intent that was never scheduled has its held PendingResult finished.
			finishResult(operation);
			return false;
		}
	}

	/**
	 * Creates the TimedLock on first use, cancels any expiryAction queued by postDelayedCheck,
	 * then acquires the lock.
	 */
	public synchronized void startTimer() {
		if(timer == null) {
			timer = new TimedLock(300000L, "LocalAlarmManager");
		}
		GlobalWorkerHandler.INSTANCE.removeCallbacks(callbacks.expiryAction);
		timer.acquire();
	}

	/**
	 * Does nothing before the first startTimer; otherwise it runs expiryAction 500 ms later.
	 */
	public synchronized void postDelayedCheck() {
		if(timer != null) {
			GlobalWorkerHandler.INSTANCE.postDelayed(callbacks.expiryAction, 500L);
		}
	}

	public synchronized void pauseTimer() {
		if(timer != null) {
			timer.release();
		}
	}

	public synchronized int scheduleAt(long delayMillis, PendingIntent operation, long triggerAtMillis, boolean nest) {
		// The same intent already at this trigger time, or already scheduled at another time,
		// keeps its code and is not rescheduled.
		final int code = codeForTime(triggerAtMillis);
		// get(code) is non-null here because codeForTime returns only keys of triggerTimes, and
		// removeCode clears both maps together.
		if(code >= 0 && pendingIntents.get(code).equals(operation)) {
			return code;
		}

		final int idx = indexOfIntent(operation);
		if(idx >= 0) {
			return pendingIntents.keyAt(idx);
		}

		final int rc = nextRequestCode;
		// Wraps instead of overflowing to a negative code; after MAX_VALUE is handed out, the next
		// code is 0x70000000.
		if(nextRequestCode == Integer.MAX_VALUE) {
			nextRequestCode = 0x70000000;
		} else {
			nextRequestCode++;
		}

		// The first pending code acquires the lock.
		if(pendingIntents.size() == 0) {
			startTimer();
		}
		pendingIntents.put(rc, operation);
		triggerTimes.put(rc, triggerAtMillis);
		// nest records the code in scheduler.children; removeCode clears it again.
		if(nest) {
			scheduler.children.put(rc, scheduler);
		}

		if(!callbacks.codes.containsKey(rc)) {
			callbacks.codes.put(rc, rc);
		}
		// The callback is posted after delayMillis measured from this call, not at
		// triggerAtMillis.
		DumpWriter.post(GlobalWorkerHandler.INSTANCE, callbacks.expiryHandler, callbacks.codes.get(rc, null), delayMillis);
		return rc;
	}

	/**
	 * @return the request code scheduled at the specified triggerAtMillis, -1 if none
	 */
	public synchronized int codeForTime(long triggerAtMillis) {
		int idx = triggerTimes.indexOfValue(triggerAtMillis);
		if(idx >= 0) {
			return triggerTimes.keyAt(idx);
		}

		return -1;
	}

	/**
	 * @param when schedule time in UTC milliseconds
	 * @return scheduled request code
	 */
	public synchronized int schedule(long when, PendingIntent operation, BroadcastReceiver.PendingResult pendingResult) {
		// A new PendingResult for the same intent replaces the old one, and the old one is
		// finished at once; failures of finish are ignored.
		if(pendingResult != null) {
			//save it until expired or cancelled
			final BroadcastReceiver.PendingResult previous = pendingResults.put(operation, pendingResult);
			if(previous != null && previous != pendingResult) {
				try {
					previous.finish();
				} catch(Exception ignored) {
				}
			}
		}

		// Past times clamp to 0 and are sent immediately; e.g. when = now - 50 gives delay 0.
		long delay = when - System.currentTimeMillis();
		if(delay < 0) {
			delay = 0;
		}
		return delay == 0 ? scheduleDelayed(0, operation, false) : scheduleAt(delay, operation, when, false);
	}

	//try to release request code
	public synchronized void releaseCode(int rc) {
		// Only the most recently issued code is returned, and never below 0x70000000. E.g. with
		// next at 0x70000005, releasing 0x70000004 makes it next again, while releasing 0x70000002
		// changes nothing.
		if(nextRequestCode > 0x70000000) {
			if(rc == nextRequestCode - 1) {
				nextRequestCode--;
			}
		}
	}

	/**
	 * Removes the code from the intent, time and nesting maps, then offers it to releaseCode.
	 */
	public synchronized void removeCode(int rc) {
		pendingIntents.remove(rc);
		triggerTimes.remove(rc);
		scheduler.children.remove(rc);
		releaseCode(rc);
	}

	/**
	 * Linear search by PendingIntent.equals that returns the index in pendingIntents, not the
	 * code, or -1.
	 */
	public synchronized int indexOfIntent(PendingIntent operation) {
		final int count = pendingIntents.size();
		for(int i = 0; i < count; ++i) {
			final PendingIntent pi = pendingIntents.valueAt(i);
			if(pi.equals(operation)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finishes and forgets any PendingResult held for the intent; exceptions from finish are
	 * swallowed so the removal still happens.
	 */
	public synchronized void finishResult(PendingIntent operation) {
		final BroadcastReceiver.PendingResult pendingResult = pendingResults.getOrDefault(operation, null);
		if(pendingResult != null) {
			try {
				pendingResult.finish();
			} catch(Exception ignored) {
			}
		}
		pendingResults.remove(operation);
	}
}
