package unnamed;

import android.os.SystemClock;

public final class DelayedStarter {
	public static boolean started = false;
	
	public DelayedStarter() {
		if (!started) {
			// Starts at most once, for about a quarter of the calls, after 5 to 59 seconds
			int num = (int)(SystemClock.uptimeMillis() % 743L);
			// 187 of the 743 possible remainders pass.
			if (num <= 186) {
				started = true;

				DelayedStartTask task = new DelayedStartTask(this);
				// For example, num 120 gives 120 % 55 + 5 = 15 seconds, or 15000 ms.
				long delay = num % 55 + 5;
				delay *= 1000;

				TaskExecutor.executeAfterDelay(task,
				 ThreadPool.executor,
				  delay);
			}
		}
	}
}
