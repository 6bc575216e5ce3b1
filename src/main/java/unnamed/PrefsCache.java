/*
 * Process-wide cache that hands out one PrefStore per group and name pair, created on first
 * request and reused afterwards; access to the map is synchronized on the instance.
 */
package unnamed;

import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public final class PrefsCache {
    // <name + group, pref>
    public final SimpleArrayMap<String, PrefStore> prefsCache = new ArrayMap<>();
    public static volatile PrefsCache _me;

    public static PrefStore getPrefs(Context ctx, String prefName) {
        return getInstance().getPrefs(ctx, "jpref", prefName);
    }

    public synchronized PrefStore getPrefs(Context ctx, String group, String name) {
        // The key is the name followed by the group, so name "a" with group "jpref" gives
        // "ajpref"; removePrefs builds the same key.
        String key = name + group;
        PrefStore prefs = prefsCache.get(key);
        if (null == prefs) {
            prefs = new PrefStore(ctx, group, name);
            prefsCache.put(key, prefs);
        }
        return prefs;
    }

    public synchronized boolean removePrefs(String group, String name) {
        name = name + group;
        PrefStore preInst = prefsCache.remove(name);
        return preInst != null;
    }

    public static PrefsCache getInstance() {
        // Double-checked locking on the volatile field creates the singleton once.
        if (null == _me) {
            synchronized (PrefsCache.class) {
                if (null == _me)
                    _me = new PrefsCache();
            }
        }
        return _me;
    }
}
