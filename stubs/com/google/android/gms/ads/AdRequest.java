// Stand-in for the AdMob SDK's AdRequest (ads are not rebuilt): holds the keywords and network
// extras a request was built with; nothing is sent anywhere.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRequest {
    /** The SDK's "no fill" error code, which every stand-in load reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> keywords;
    public final Map<Class<?>, Bundle> networkExtras;

    AdRequest(Builder builder) {
        keywords = new ArrayList<>(builder.keywords);
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    public static final class Builder {
        final List<String> keywords = new ArrayList<>();
        final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
