/*
 * Reports a failed purchase consumption. When run, it logs a warning under the "BillingClient" tag
 * that includes the stored response code, then hands the stored result and token to the consumer's
 * onConsumed callback.
 */
package unnamed;

public final class ConsumeErrorTask implements Runnable {
    public final int responseCode;
    public final PurchaseConsumer consumer;
    public final FilterSpec result;
    public final String token;

    public ConsumeErrorTask(int responseCode, PurchaseConsumer consumer, FilterSpec result, String token) {
        this.responseCode = responseCode;
        this.consumer = consumer;
        this.result = result;
        this.token = token;
    }

    @Override
    public final void run() {
        int error = responseCode;
        StringBuilder sb = new StringBuilder(63);
        sb.append("Error consuming purchase with token. Response code: ");
        sb.append(error);
        String message = sb.toString();
        BillingUtils.logWarning("BillingClient", message);
        PurchaseConsumer consumer = this.consumer;
        FilterSpec result = this.result;
        String token = this.token;
        // The consumer is still called after the warning. The response code goes only to the log,
        // not to onConsumed.
        consumer.onConsumed(result, token);
    }
}
