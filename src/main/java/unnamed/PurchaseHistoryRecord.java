/*
 * Wraps a purchase's raw JSON text and signature together with the parsed JSON object.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    public final String mJson;
    public final String mSignature;
    public final JSONObject mJsonObject;

    public PurchaseHistoryRecord(String json, String signature) throws JSONException {
        mJson = json;
        mSignature = signature;
        // Parsed eagerly, so malformed text throws JSONException from the constructor.
        mJsonObject = new JSONObject(mJson);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PurchaseHistoryRecord)) return false;
        PurchaseHistoryRecord record = (PurchaseHistoryRecord) o;
        // Equality uses the raw strings, not the parsed object; hashCode uses only the JSON, which
        // equal records share.
        return TextUtils.equals(mJson, record.mJson)
                && TextUtils.equals(mSignature, record.mSignature);
    }

    @Override
    public int hashCode() {
        return mJson.hashCode();
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + mJson;
    }
}
