/*
 * Clears the owning BillingClient's retry count and pending retry, then retries the connection
 * with AdSettings.retryPolicy.
 */
package unnamed;

public final class ResetRunnable implements Runnable {
	public final BillingClient.Connection outer;

	public ResetRunnable(BillingClient.Connection connection) {
		super();
		outer = connection;
	}

	@Override
	public final void run() {
		final BillingClient manager = outer.outer;
		manager.retryCount = 0;
		manager.pendingRetry = null;
		BillingClient.Connection.retry(outer, AdSettings.retryPolicy);
	}
}
