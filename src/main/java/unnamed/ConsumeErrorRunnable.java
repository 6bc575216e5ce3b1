/*
 * Reports a failed purchase consumption: run logs the exception text under the BillingClient tag,
 * then passes AdSettings.defaultSpec and the purchase token to the listener. The listener must be
 * an AdHostListener, or the cast fails.
 */
package unnamed;

public final class ConsumeErrorRunnable implements Runnable {
    public final Exception error;
    public final PurchaseConsumer listener;
    public final String token;

    public ConsumeErrorRunnable(Exception error, PurchaseConsumer consumeResponseListener, String purchaseToken) {
        this.error = error;
        this.listener = consumeResponseListener;
        this.token = purchaseToken;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String message = String.valueOf(this.error);
        StringBuilder format = new StringBuilder(message.length() + 30);
        format.append("Error consuming purchase; ex: ");
        format.append(message);
        BillingUtils.log("BillingClient", format.toString());
        PurchaseConsumer purchaseListener = this.listener;
        BillingResult billingResult = AdSettings.defaultSpec;
        ((AdHostListener) purchaseListener).onResult(billingResult, this.token);
    }
}
