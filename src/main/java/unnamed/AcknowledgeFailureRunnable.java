/*
 * Logs an acknowledge error and its exception under the "BillingClient" tag, then passes
 * AdSettingsPresets.DEFAULT_SLOT to the task's listener, which must be a
 * BillingConnection.AcknowledgeCallback or the cast throws ClassCastException.
 */
package unnamed;

public final class AcknowledgeFailureRunnable implements Runnable {
    public final BillingQueryTask task;
    public final Exception exception;

    public AcknowledgeFailureRunnable(final BillingQueryTask task, final Exception exception) {
        super();
        this.task = task;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // The capacity of 32 is the length of the literal prefix, so the builder is presized for
        // the whole message.
        BillingLogger.logWarn("BillingClient", new StringBuilder(32 + String.valueOf(this.exception).length()).append("Error acknowledge purchase; ex: ").append(this.exception).toString());
        MessageCallback listener = this.task.listener;
        AdSettings adSettings = AdSettingsPresets.DEFAULT_SLOT;
        ((BillingConnection.AcknowledgeCallback) listener).deliver(adSettings);
    }
}
