package unnamed;

/**
 * A task that a handler runs on its own thread: invoke() runs it.
 */
public abstract class Action implements Runnable {
	public final void invoke() {
		run();
	}
}
