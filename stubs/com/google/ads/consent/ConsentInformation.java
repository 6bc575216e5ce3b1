// Stand-in for the ads consent library's ConsentInformation: the consent status is kept locally in
// SharedPreferences (set by the stand-in ConsentForm); an info update answers from that state on
// the main thread. With no server to ask, the request location is unknown. No network.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    static final String PREFS = "ads_consent_stand_in";
    static final String KEY_STATUS = "consent_status";

    private static ConsentInformation instance;
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation(context);
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    /** True when the request comes from the EEA or its location is unknown, as it always is here. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    ConsentStatus getConsentStatus() {
        String name = prefs.getString(KEY_STATUS, null);
        return name == null ? ConsentStatus.UNKNOWN : ConsentStatus.valueOf(name);
    }

    void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }
}
