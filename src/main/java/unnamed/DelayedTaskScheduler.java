/*
 * Creates one shared instance on first use. Each call to schedule posts that instance to
 * AppEventBus after 250 ms.
 */
package unnamed;

public final class DelayedTaskScheduler {
	public static DelayedTaskScheduler instance;

	private static final long DELAY = 250;

	public static void schedule() {
		if (instance == null) {
			synchronized(DelayedTaskScheduler.class) {
				if (instance == null) {
					instance = new DelayedTaskScheduler();
				}
			}
		}
		AppEventBus.postDelayed(instance, DELAY);
	}
}
