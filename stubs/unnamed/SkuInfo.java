// Stand-in for the store billing library's product details (Play Billing is not served): the
// product's JSON as the store sends it.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuInfo {
    public final String originalJson;
    public final JSONObject json;

    public SkuInfo(String jsonText) throws JSONException {
        this.originalJson = jsonText;
        this.json = new JSONObject(jsonText);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceMicros() {
        return json.optLong("price_amount_micros");
    }
}
