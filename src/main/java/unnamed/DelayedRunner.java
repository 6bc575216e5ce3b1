/*
 * Lazily creates one shared instance under a class lock, then posts it to AppEventBus with a 250
 * ms delay.
 */
package unnamed;

public final class DelayedRunner {
	public static DelayedRunner instance;

	public static void scheduleUpdate() {
		if (null == instance) {
			synchronized (DelayedRunner.class) {
				if (null == instance) {
					instance = new DelayedRunner();
				}
			}
		}
		AppEventBus.postDelayed(instance, 250L);
	}
}
