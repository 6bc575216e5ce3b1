package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

/**
 * A purchase of this app's products as the app keeps it: the product type ("inapp" or "subs")
 * with the store's signed purchase.
 */
public final class LicenseEntry {
    public final String type;
    public final Purchase purchase;

    public LicenseEntry(String type, Purchase purchase) {
        this.type = type;
        this.purchase = purchase;
    }

    /** One line for the log: order id, product and state. */
    public static String describe(Purchase purchase) {
        return StringUtils2.builderOf("order=").append(purchase.parsed.optString("orderId"))
                .append(", sku=").append(purchase.getSku())
                .append(", state=").append(purchase.getPurchaseState()).toString();
    }

    public String getSku() {
        return purchase.getSku();
    }

    public long getPurchaseTime() {
        return purchase.parsed.optLong("purchaseTime");
    }

    public String getOrderId() {
        return purchase.parsed.optString("orderId");
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public String getPackageName() {
        return purchase.parsed.optString("packageName");
    }

    public String getPayload() {
        return purchase.parsed.optString("developerPayload");
    }

    /** The purchase's JSON as the store signed it. */
    public String getRawData() {
        return purchase.originalJson;
    }

    /** The purchase's state: PURCHASED or PENDING. */
    public String getTitle() {
        return purchase.getPurchaseState() == 2 ? "PENDING" : "PURCHASED";
    }

    /**
     * True for a paid purchase (the store's state is purchased, not pending), of either type: the
     * licence, the buy events and the cancel-order action all take lifetime and plan purchases
     * alike.
     */
    public boolean isSubscription() {
        return purchase.getPurchaseState() == 1;
    }

    public boolean isValid() {
        return BillingManager.isValidPurchase(this);
    }

    @Override
    public String toString() {
        return StringUtils2.builderOf(type).append(' ').append(describe(purchase)).toString();
    }
}
