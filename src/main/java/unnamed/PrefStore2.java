/*
 * Typed preference access over a KeyValueStore, optionally confined to a namespace where every
 * stored key is prefix + ':' + key. Readers translate the key through prefixKey and call the
 * store's decode methods under lock; the shared keyBuilder used for that translation is why every
 * key operation takes lock. Writes are buffered in an Editor and written in one pass by commit or
 * apply, which take the store-wide lock before the editor's own lock. With a null storage, reads
 * give empty or zero results and an Editor holding changes reports failure.
 */
package unnamed;

import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrefStore2 {
    /**
     * Guards keyBuilder and groups store access; Editor.commit takes it before the editor's lock,
     * and any code taking both has to keep that order.
     */
    public final Object lock = new Object();
    public final KeyValueStore storage;
    /**
     * Shared scratch buffer for prefixKey; null when there is no prefix, so it may only be touched
     * under lock and while keyPrefix is set.
     */
    public StringBuilder keyBuilder;
    /**
     * Null means keys are used as given; an empty prefix passed to the constructor is also turned
     * into null.
     */
    public final String keyPrefix;

    @Nullable
    public JSONArray getJSONArray(String key) {
        JSONArray rv = null;
        if (storage != null) {
            synchronized (lock) {
                key = prefixKey(key);
                String s = storage.store.decodeString(key, (String) null);
                if (s != null) {
                    try {
                        rv = new JSONArray(s);
                    } catch (JSONException err) {
                    }
                }
            }
        }
        return rv;
    }

    /**
     * Calls the store's trim under lock and ignores any failure; it does not write pending Editor
     * values, which Editor.commit does.
     */
    public void commit() {
        if (storage != null) {
            synchronized (lock) {
                try {
                    storage.store.trim();
                } catch (Exception err) {
                }
            }
        }
    }

    @Nullable
    public final String unprefixKey(String key) {
        String rv = key;
        if (keyPrefix != null) {
            synchronized (lock) {
                int len = keyPrefix.length();
                if (!key.startsWith(keyPrefix) || key.length() <= len || key.charAt(len) != ':') {
                    rv = null;
                } else {
                    rv = key.substring(len + 1);
                }
            }
        }
        return rv;
    }


    public boolean contains(String key) {
        boolean rv = false;
        if (storage != null) {
            synchronized (lock) {
                key = prefixKey(key);
                rv = storage.store.containsKey(key);
            }
        }
        return rv;
    }


    /**
     * Without storage this returns false, not defs; getInt and getLong likewise give 0.
     */
    public boolean getBoolean(String key, boolean defs) {
        boolean rv = false;
        if (storage != null) {
            synchronized (lock) {
                key = prefixKey(key);
                rv = storage.store.decodeBool(key, defs);
            }
        }
        return rv;
    }


    public int getInt(String key, int defs) {
        int rv = 0;
        if (storage != null) {
            synchronized (lock) {
                key = prefixKey(key);
                rv = storage.store.decodeInt(key, defs);
            }
        }
        return rv;
    }


    public long getLong(String key, long defs) {
        long rv = 0;
        if (storage != null) {
            synchronized (lock) {
                key = prefixKey(key);
                rv = storage.store.decodeLong(key, defs);
            }
        }
        return rv;
    }


    /**
     * With a prefix the count covers only this namespace and is found by listing all keys; without
     * one the store's own count is used, and a failure there yields 0.
     */
    public int size() {
        int rv = 0;
        if (storage != null) {
            synchronized (lock) {
                if (keyPrefix == null) {
                    try {
                        rv = (int) storage.store.count();
                    } catch (Exception err) {
                    }
                } else {
                    rv = getKeys(true).size();
                }
            }
        }
        return rv;
    }


    /**
     * Prefix "acct" and key "name" give "acct:name". The shared builder is reset first, so the
     * lock is needed even though the result is a new String.
     */
    public final String prefixKey(String key) {
        String rv = key;
        if (keyPrefix != null) {
            synchronized (lock) {
                keyBuilder.setLength(0);
                keyBuilder.append(keyPrefix);
                keyBuilder.append(':');
                keyBuilder.append(key);
                rv = keyBuilder.toString();
            }
        }
        return rv;
    }


    /**
     * Appends to and returns the caller's collection; optString turns non-string elements into
     * text, and a missing or unreadable array adds nothing.
     */
    public Collection<String> getStringList(String key, Collection<String> rv) {
        JSONArray jsonArray = getJSONArray(key);
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                rv.add(jsonArray.optString(i));
            }
        }
        return rv;
    }



    @NonNull
    public final Set<String> getKeys(boolean isStripPrefix) {
        Set<String> rv = new HashSet<>();
        if (storage != null) {
            synchronized (lock) {
                String[] allKeys = storage.allKeys();
                if (allKeys != null) {
                    if (keyPrefix != null) {
                        for (String key : allKeys) {
                            // unprefixKey and prefixKey take lock again; Java monitors are
                            // reentrant, so this nested locking does not block.
                            key = unprefixKey(key);
                            if (key == null) {
                                continue;
                            }
                            rv.add(isStripPrefix ? key : prefixKey(key));
                        }
                    } else {
                        rv.addAll(Arrays.asList(allKeys));
                    }
                }
            }
        }
        return rv;
    }


    public Editor edit() {
        return new Editor();
    }

    /**
     * A null or empty prefix turns namespacing off, and keyBuilder is only allocated when a prefix
     * exists.
     */
    public PrefStore2(KeyValueStore storage, String keyPrefix) {
        this.storage = storage;
        if (TextUtils.isEmpty(keyPrefix)) {
            this.keyBuilder = null;
            this.keyPrefix = null;
        } else {
            this.keyPrefix = keyPrefix;
            this.keyBuilder = new StringBuilder();
        }
    }


    /**
     * Buffers changes until commit; its own lock protects pendingValues against concurrent put and
     * remove calls.
     */
    public final class Editor {
        /**
         * When set, writeTo wipes this namespace, or the whole store without a prefix, before
         * writing pending values, then resets the flag.
         */
        public boolean clearRequested = false;
        public final Object lock = new Object();
        /**
         * Keys are unprefixed names; a later put or remove for the same key replaces the earlier
         * entry, and a null value marks removal.
         */
        public final SimpleArrayMap<String, Object> pendingValues = new SimpleArrayMap<>();

        public Editor putDouble(String key, double value) {
            return putObject(key, value);
        }

        public Editor putInt(String key, int value) {
            return putObject(key, value);
        }

        public Editor putLong(String key, long value) {
            return putObject(key, value);
        }

        public Editor putBoolean(String key, boolean value) {
            return putObject(key, value);
        }

        public Editor putFloat(String key, float value) {
            return putObject(key, value);
        }

        public Editor putString(String key, String value) {
            return putObject(key, value);
        }

        public Editor putJSONObject(String key, JSONObject value) {
            return putObject(key, value);
        }

        public Editor putJSONArray(String key, JSONArray value) {
            return putObject(key, value);
        }

        @NonNull
        public final Editor putObject(String key, Object value) {
            synchronized (lock) {
                pendingValues.put(key, value);
                return this;
            }
        }

        /**
         * Same as commit(false): writes now but skips the store's sync call.
         */
        public boolean apply() {
            return commit(false);
        }

        /**
         * Returns true at once when there is neither a clear nor a pending value, even without
         * storage; it returns false only when there is work and no storage.
         */
        public boolean commit(boolean syncCommit) {
            boolean rv = false;
            do {
                if (!clearRequested && pendingValues.isEmpty()) {
                    rv = true;
                    break;
                }

                if (storage == null) {
                    break;
                }

                // Store lock first, then the editor lock, so prefixKey inside writeTo runs with
                // the outer lock held.
                synchronized (PrefStore2.this.lock) {
                    synchronized (lock) {
                        writeTo(storage);
                        // The extra storage.store.sync() call runs only for a synchronous commit. Its
                        // failure is ignored and the commit still reports true.
                        if (syncCommit) {
                            try {
                                storage.store.sync();
                            } catch (Exception err) {
                            }
                        }
                    }
                }
                rv = true;
            } while (false);
            return rv;
        }

        /**
         * Stores null as a removal marker, which writeTo applies before any writes.
         */
        public Editor remove(String key) {
            synchronized (lock) {
                pendingValues.put(key, null);
                return this;
            }
        }


        /**
         * Order matters: clear, then removals, then writes, so values put in the same edit as a
         * clear survive it.
         */
        public final void writeTo(KeyValueStore storage) {
            int len;

            if (clearRequested) {
                if (keyPrefix != null) {
                    Set<String> keys = getKeys(false);
                    String[] keyArr = keys.toArray(new String[0]);
                    // A prefixed clear removes only the keys of this namespace; failures are
                    // ignored.
                    try {
                        storage.store.removeValuesForKeys(keyArr);
                    } catch (Exception err) {
                    }
                } else {
                    try {
                        storage.store.clearAll();
                    } catch (Exception err) {
                    }
                }
                clearRequested = false;
            }

            if ((len = pendingValues.size()) <= 0) {
                return;
            }

            String key;
            Object value;
            // null values mark keys to be removed
            ArrayList<String> removedKeys = new ArrayList<>();
            // Removals are collected first so they reach the store in a single removeValuesForKeys
            // call.
            for (int i = 0; i < len; ++i) {
                key = pendingValues.keyAt(i);
                value = pendingValues.valueAt(i);
                if (value == null) {
                    removedKeys.add(prefixKey(key));
                }
            }

            if (removedKeys.size() > 0) {
                try {
                    String[] keyArr = removedKeys.toArray(new String[0]);
                    try {
                        storage.store.removeValuesForKeys(keyArr);
                    } catch (Exception err) {
                    }
                } catch (Exception err) {
                    AppContext.logError(err, "remove keys(" + removedKeys + ")", true);
                }
                removedKeys.clear();
            }

            // Dispatch by runtime type; a value of any other type is skipped without error, and a
            // Set is passed on as Set<String> without its elements being checked.
            for (int i = 0; i < len; ++i) {
                key = pendingValues.keyAt(i);
                value = pendingValues.valueAt(i);
                if (value == null) {
                    continue;
                }

                key = prefixKey(key);
                // A failing write is logged and the loop goes on with the next key.
                try {
                    if (value instanceof Boolean) {
                        storage.store.encode(key, (boolean) value);
                    } else if (value instanceof Integer) {
                        storage.store.encode(key, (int) value);
                    } else if (value instanceof Long) {
                        storage.store.encode(key, (long) value);
                    } else if (value instanceof Float) {
                        storage.store.encode(key, (float) value);
                    } else if (value instanceof Double) {
                        storage.store.encode(key, (double) value);
                    } else if (value instanceof String) {
                        // JSON values go through storage.put as their toString text, the form
                        // getJSONArray parses.
                        storage.put(key, (String) value);
                    } else if (value instanceof JSONArray || value instanceof JSONObject) {
                        storage.put(key, value.toString());
                    } else if (value instanceof Parcelable) {
                        storage.store.encode(key, (Parcelable) value);
                    } else if (value instanceof byte[]) {
                        storage.store.encode(key, (byte[]) value);
                    }
                    else if (value instanceof Set) {
                        storage.store.encode(key, (Set<String>) value);
                    }
                } catch (Exception err) {
                    AppContext.logError(err, "put(" + key + "), Object", true);
                }
            }
            // Clearing after the loop lets the same editor be reused; values are dropped even when
            // some writes failed.
            pendingValues.clear();
        }
    }
}
