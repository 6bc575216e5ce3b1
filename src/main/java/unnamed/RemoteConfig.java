/*
 * Holds one FirebaseRemoteConfig wrapper, built lazily through the nested Holder class. The
 * constructor gets the Firebase instance; when the default app is not yet initialized it
 * initializes it with the app context and tries again, and then applies default settings.
 * getString returns null whenever there is no instance, init is false, or the lookup throws.
 */
package unnamed;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public final class RemoteConfig {
    public static final class Holder {
        /**
         * The JVM creates the instance the first time Holder is used, with thread-safe class
         * initialization.
         */
        public static final RemoteConfig instance = new RemoteConfig();
    }
    public FirebaseRemoteConfig remoteConfig;
    public boolean init;

    private RemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (IllegalStateException e) {
            try {
                final String msg = e.getMessage();
                // Only this exact failure starts a manual initialization; any other
                // IllegalStateException goes straight to the retry below.
                if (msg != null && msg.contains("Default FirebaseApp is not initialized")) {
                    final FirebaseApp app = FirebaseApp.initializeApp(AppContext.getInstance());
                    if (app == null) {
                        // A null app leaves remoteConfig null, so getString always returns null.
                        AppContext.logError(new IllegalStateException("manually call FirebaseApp.initializeApp(Context) returns null", e), "blRemoteCfgManager()", true);
                        return;
                    }
                }
            } catch (Throwable ignore) {
                // A failed initialization is logged, and the retry below still runs.
                AppContext.logError(ignore, "blRemoteCfgManager()", true);
            }
            // otherwise go on and fetch the instance below
        } catch (Exception e) {
            AppContext.logError(e, "blRemoteCfgManager()", true);
            // Any other exception leaves remoteConfig null for good.
            return;
        }
        try {
            if (remoteConfig == null) {
                // Retried after a manual initialization or an unmatched IllegalStateException.
                remoteConfig = FirebaseRemoteConfig.getInstance();
            }
            final FirebaseRemoteConfigSettings configSettings =
                    new FirebaseRemoteConfigSettings.Builder().build();
            // Default settings are applied asynchronously; any failure here is ignored.
            remoteConfig.setConfigSettingsAsync(configSettings);
        } catch (Throwable ignore) {
        }
    }

    public String getString(String key) {
        if (remoteConfig == null) {
            return null;
        }
        // Returns null until init is true, even when an instance exists.
        if (!init) {
            return null;
        }
        try {
            return remoteConfig.getString(key);
        } catch (Throwable e) {
            return null;
        }
    }
}
