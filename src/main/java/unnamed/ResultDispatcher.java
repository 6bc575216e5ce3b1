package unnamed;

/**
 * Runnable that hands a pending result to the target's listener.
 */
public final class ResultDispatcher implements Runnable {

	// # Result target holding the listener
	public final ResultTarget target;

	// # Pending result to be delivered
	public final ResultSource.PendingResult pending;

	public ResultDispatcher(ResultTarget target, ResultSource.PendingResult pending) {
		this.target = target;
		this.pending = pending;
	}

	/**
	 * Delivers the pending result to the listener.
	 */
	@Override
	public final void run() {
		// The listener is read from the target when this runs, not when the dispatcher is built.
		target.listener.onResult(pending.label, pending.records);
	}
}
