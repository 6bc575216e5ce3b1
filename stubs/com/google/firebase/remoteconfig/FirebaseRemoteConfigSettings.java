// Stand-in for Firebase Remote Config's settings (no remote config service): nothing to set.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
