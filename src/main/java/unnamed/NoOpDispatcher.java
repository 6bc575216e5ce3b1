/*
 * A single shared Scheduler that always reports a non-blocking policy and whose dispose does
 * nothing.
 */
package unnamed;

public final class NoOpDispatcher implements Scheduler {
	public static final NoOpDispatcher instance = new NoOpDispatcher();

	public static final BlockingType policy = BlockingType.NON_BLOCKING;

	@Override
	public BlockingType getPolicy() {
		return policy;
	}

	@Override
	public void dispose() {
		// Do nothing.
	}
}
