/*
 * Wraps an MMKV instance for string storage: put stores a value or removes the key when the value
 * is null, and allKeys returns null for an empty store or on any exception.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class KeyValueStore {

    public final MMKV store;
    public final String storeName;
    public final String storeSuffix;

    // mode is accepted but not used.
    public KeyValueStore(MMKV store, String storeName, String storeSuffix, int mode) {
        this.store = store;
        this.storeName = storeName;
        this.storeSuffix = storeSuffix;
    }

    /**
     * A null value removes the key and returns true; the removal gives no result to pass on.
     */
    public boolean put(String key, String value) {
        if (value == null) {
            store.removeValueForKey(key);
            return true;
        }
        return store.encode(key, value);
    }

    public String[] allKeys() {
        try {
            final String[] keys = store.allKeys();
            if (keys != null && keys.length == 0) {
                return null;
            }
            return keys;
        } catch (Exception ignored) {
        }
        return null;
    }
}
