// Stand-in for the store billing library's purchase (Play Billing is not served): the purchase's
// JSON as the store signed it, the signature, and the JSON parsed.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class Purchase {
    /** The result of a purchases query: its result and the purchases held. */
    public static final class PurchasesResult {
        public final FilterSpec billingResult;
        public final List<Purchase> purchasesList;

        public PurchasesResult(FilterSpec billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }
    }

    public final String originalJson;
    public final String signature;
    public final JSONObject parsed;

    public Purchase(String json, String signature) throws JSONException {
        this.originalJson = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    /** 2 pending (the store's state 4), else 1 purchased. */
    public int getPurchaseState() {
        return parsed.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public String getPurchaseToken() {
        return parsed.optString("token", parsed.optString("purchaseToken"));
    }
}
