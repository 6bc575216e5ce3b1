/*
 * Runnable that logs a successful consume and forwards the purchase and its token to the listener.
 */
package unnamed;

public final class ConsumeCallback implements Runnable {
   public final PurchaseConsumer listener;
   public final FilterSpec purchase;
   public final String token;

   public ConsumeCallback(PurchaseConsumer listener, FilterSpec purchase, String token) {
      this.listener = listener;
      this.purchase = purchase;
      this.token = token;
   }

   @Override
   public final void run() {
      BillingUtils.log("BillingClient", "Successfully consumed purchase.");
      // The listener must really be an AdHostListener; any other PurchaseConsumer makes the cast
      // below throw ClassCastException.
      PurchaseConsumer consumer = this.listener;
      FilterSpec result = this.purchase;
      String purchaseToken = this.token;
      ((AdHostListener)consumer).onConsumed(result, purchaseToken);
   }
}
