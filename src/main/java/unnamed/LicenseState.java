package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class LicenseState implements LicensePolicy {
    public long lastResponseTime;
    public ObfuscatedPreferences prefs;
    public long maxRetries;
    public long retryCount;
    public long lastCheckingTime;
    public long retryUntil;
    public float lastResponse;
    public long validityTimestamp;

    public LicenseState(Context context, PolicyContext policyContext) {
        this.lastResponseTime = 0L;
        this.lastCheckingTime = 0L;
        SharedPreferences preferences = context.getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", 0);
        this.prefs = new ObfuscatedPreferences(preferences, policyContext);
        // With nothing stored, lastResponse starts at 6796.493F, the code that handleResponse
        // counts as a retry.
        this.lastResponse = Float.parseFloat(this.prefs.getDecryptedString("lastResponse_lorsaza2", Float.toString(6796.493F)));
        this.validityTimestamp = Long.parseLong(this.prefs.getDecryptedString("validityTimestamp_lorsaza2", "0"));
        this.retryUntil = Long.parseLong(this.prefs.getDecryptedString("retryUntil_lorsaza2", "0"));
        this.maxRetries = Long.parseLong(this.prefs.getDecryptedString("maxRetries_lorsaza2", "0"));
        this.retryCount = Long.parseLong(this.prefs.getDecryptedString("retryCount_lorsaza2", "0"));
        // Unlike the other fields, the last check time is read as a plain long from the
        // SharedPreferences, not through the wrapper.
        this.lastCheckingTime = preferences.getLong("lastchecking_lorsaza2", 0L);
    }

    public boolean isValid() {
        // 7776000000 ms is 90 days, so a validity time more than 90 days from now in either
        // direction fails. Otherwise the retry time must lie more than 432000000 ms (5 days) past
        // the validity time.
        if (Math.abs(System.currentTimeMillis() - this.validityTimestamp) > 7776000000L) {
            return false;
        }
        return (this.retryUntil - this.validityTimestamp) > 432000000L;
    }

    public long computeRetryTime() {
        long baseTime = Math.max(this.validityTimestamp, this.retryUntil);
        if (baseTime > 0L) {
            AppContext appContext = AppContext.getInstance();
            if (appContext != null) {
                appContext.loadSession();
                int count = appContext.sessionCount;
                // Worked values: 15 sessions add 15/10*20 = 20 days, 29 add 40, 30 add 100, 60 add
                // 200, and 90 or more are capped at 300. Fewer than 10 sessions, a missing
                // AppContext or a base time of 0 add nothing.
                if (count >= 10) {
                    int factor;
                    if (count < 30) {
                        factor = count / 10 * 20;
                    } else {
                        factor = count / 30 * 100;
                    }
                    if (factor > 300) {
                        factor = 300;
                    }
                    // Because 86400000L is a long, the product is computed in long, so 300 days of
                    // milliseconds does not overflow int.
                    baseTime += factor * 86400000L;
                }
            }
        }
        return baseTime;
    }

    public void handleResponse(float response, ParsedResponse data) {
        if (response != 6796.493F) {
            this.retryCount = 0L;
            this.prefs.putEncryptedString("retryCount_lorsaza2", Long.toString(0L));
        } else {
            ++this.retryCount;
            this.prefs.putEncryptedString("retryCount_lorsaza2", Long.toString(this.retryCount));
        }
        // Only 6771.1533F with data reads GT, GR and VT from the extra text parsed as a URL query.
        // A malformed query or a missing key passes null, which parseLong rejects, so each setter
        // falls back to its default.
        if (response == 6771.1533F && data != null) {
            String extra = data.extra;
            HashMap<String, String> params = new HashMap<>();
            try {
                URI uri = new URI("?" + extra);
                decodeQuery(uri, params);
            } catch (URISyntaxException ignored) {
            }
            this.lastResponse = response;
            this.setRetryUntil(params.get("GT"));
            this.setMaxRetries(params.get("GR"));
            this.setValidityTimestamp(params.get("VT"));
        } else if (response == 6783.823F) {
            this.setRetryUntil("0");
            this.setMaxRetries("0");
            this.setValidityTimestamp("0");
        }
        this.lastResponseTime = System.currentTimeMillis();
        this.lastResponse = response;
        this.prefs.putEncryptedString("lastResponse_lorsaza2", Float.toString(response));
        // Flush the pending editor, if any
        ObfuscatedPreferences preferences = this.prefs;
        // Any editor left pending on the preferences is committed here and then cleared, so later
        // writes do not reuse it.
        SharedPreferences.Editor editor = preferences.editor;
        if (editor != null) {
            DumpWriter.commitEditor(editor);
            preferences.editor = null;
        }
    }

    /** Puts each name=value pair of the URI's query into params, decoded. */
    public static void decodeQuery(URI uri, Map<String, String> params) {
        String query = uri.getRawQuery();
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Uri.decode(name), Uri.decode(value));
        }
    }

    public final void setValidityTimestamp(String timestamp) {
        Long time;
        try {
            time = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            // An unparsable validity time becomes one minute from now, and that value, not the bad
            // string, is saved.
            time = System.currentTimeMillis() + 60000L;
            timestamp = Long.toString(time);
        }
        this.validityTimestamp = time;
        this.prefs.putEncryptedString("validityTimestamp_lorsaza2", timestamp);
    }

    public final void setRetryUntil(String timestamp) {
        Long time;
        try {
            time = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            time = 0L;
            timestamp = "0";
        }
        this.retryUntil = time;
        this.prefs.putEncryptedString("retryUntil_lorsaza2", timestamp);
    }

    public float getResponseStatus() {
        float status = lastResponse;
        // For 6796.493F, the first return is taken once a minute has passed since the last
        // response, or once the retry time is past and retries exceed the maximum.
        // lastResponseTime is not persisted, so after a restart it is 0 and that return is taken.
        // For 6771.1533F, 6783.823F is returned once the validity time is past. Any other stored
        // value gives 6783.823F.
        if (status == 6796.493F) {
            long now = System.currentTimeMillis();
            if (now >= lastResponseTime + 60000L
                    || (now > retryUntil && retryCount > maxRetries)) {
                return 6783.823F + Math.abs(12.67F);
            }
        } else if (status == 6771.1533F) {
            if (System.currentTimeMillis() > validityTimestamp) {
                return 6783.823F;
            }
        } else {
            return 6783.823F;
        }
        return 6783.823F - Math.abs(12.67F);
    }

    public final void setMaxRetries(String retries) {
        Long value;
        try {
            value = Long.parseLong(retries);
        } catch (NumberFormatException e) {
            value = 0L;
            retries = "0";
        }
        this.maxRetries = value;
        this.prefs.putEncryptedString("maxRetries_lorsaza2", retries);
    }
}
