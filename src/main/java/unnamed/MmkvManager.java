/*
 * Creates and caches MMKV key-value stores, one per key built from mmapId and cryptKey, and tracks
 * a flag word for each key. A single lazily built manager sets up MMKV in the app's private "mmkv"
 * directory and loads the native library through ReLinker. If the library does not load, every
 * store request returns null. Creation results and flags reported by MMKV's handler are merged
 * into loadFlags, where bit 0x1 marks a key that must not be retried. All shared maps are accessed
 * under the instances lock.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public final class MmkvManager {
    /**
     * Cache of created stores keyed by buildInstanceKey; it is also the lock that guards
     * loadFlags, rootDir and the manager's fields.
     */
    public static final ArrayMap<String, KeyValueStore> instances = new ArrayMap<>();
    public static String rootDir;
    public static final ArrayMap<String, Integer> loadFlags = new ArrayMap<>();

    public static final class InstanceHolder {
        public final static MmkvManager instance = new MmkvManager();
    }

    public static KeyValueStore getOrCreateInstance(final String mmapId, final String cryptKey, final int mode) {
        synchronized (instances) {
            String instKey = buildInstanceKey(mmapId, cryptKey);
            KeyValueStore kv = instances.get(instKey);
            if (kv != null)
                return kv;

            // A key whose flags have bit 0x1 set, from an earlier failed creation or from the MMKV
            // handler, returns null at once without another attempt.
            Integer flag = loadFlags.getOrDefault(instKey, null);
            boolean noMmkv = (flag != null) && ((flag & 0x1) == 0x1);
            if (noMmkv)
                return null;

            MmkvManager mgr = null;
            Throwable err = null;
            try {
                mgr = InstanceHolder.instance;
                kv = mgr.createInstance(mmapId, cryptKey, mode);
                // A null result records 0x1 for the key, so later calls for it fail fast.
                addFlags(instKey, (kv != null) ? 0 : 0x1);
                if (kv != null) {
                    instances.put(instKey, kv);
                    return kv;
                }
            } catch (Throwable e) {
                err = e;
            }

            // When creation did not throw but gave null, an exception is built that reports
            // whether the native library loaded, and it is logged in place of a thrown error.
            Throwable e = err;
            if (err == null) {
                String errMsg = "Failed to create mmkv for "
                        + mmapId
                        + ", load .so "
                        + (mgr.loaded ? "ok" : "fail" )
                        + ", app created="
                        + AppContext.hasInstance();
                e = new Exception(errMsg);
            }

            AppContext.logError(e, null, false);
            return null;
        }
    }

    public static ArrayList<String> findKeysWithFlags(int flags) {
        synchronized (instances) {
            if (loadFlags.size() == 0)
                return null;
            ArrayList<String> keys = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : loadFlags.entrySet()) {
                if ((entry.getValue() & flags) == flags) {
                    keys.add(entry.getKey());
                }
            }

            return (keys.size() == 0) ? null : keys;
        }
    }

    /**
     * Ors the flags into the existing entry, so bits are never cleared. The shown callers hold the
     * instances lock.
     */
    public static void addFlags(String instKey, int flags) {
        Integer orgFlags = loadFlags.getOrDefault(instKey, null);
        if (orgFlags != null)
            flags |= orgFlags;
        loadFlags.put(instKey, flags);
    }

    public MmkvManager() {
        final Context context = AppContext.getInstance();
        synchronized (instances) {
            this.loaded = false;

            // load necessary library
            final String rootDir = getRootDir(context);
            try {
                // The loader marks the manager as loaded only when the library named "mmkv" loads;
                // a load failure is logged and rethrown, and the catch below lets the constructor
                // finish with loaded still false.
                MMKV.initialize(rootDir, new MMKV.LibLoader() {
                    public void loadLibrary(String mmapID) {
                        try {
                            ReLinker.loadLibrary(context, mmapID, null, null);
                            if (mmapID.equals("mmkv")) {
                                synchronized (instances) {
                                    MmkvManager.this.loaded = true;
                                }
                            }
                        } catch (Throwable e) {
                            AppContext.logError(e, null, false);
                            throw new ExceptionInInitializerError(e);
                        }
                    }
                });
            } catch (ExceptionInInitializerError ignored) {
                // already logged by the loader
            }

            // Without the library, the handler is never registered and createInstance always
            // returns null.
            if (!this.loaded) {
                if (AppContext.hasInstance())
                    CrashLog.log2("failed to load libmmkv.so");
                return;
            }
        }

        // load flag
        MMKV.registerHandler(new MmkvFlagCallback() {
            public final void onFlag(String mmapID, int flag) {
                if (TextUtils.isEmpty(mmapID))
                    return;

                synchronized (instances) {
                    // A flag is stored under the key rebuilt from the matching cached store;
                    // during creation the store is not cached yet, so the ids last passed to
                    // createInstance are used.
                    final KeyValueStore instance = findInstanceByMmapId(mmapID);
                    String instId;
                    String cryptKey;
                    if (instance != null) {
                        instId = instance.storeName;
                        cryptKey = instance.storeSuffix;
                    } else {
                        instId = MmkvManager.this.mmapId;
                        cryptKey = MmkvManager.this.cryptKey;
                    }

                    addFlags(buildInstanceKey(instId, cryptKey), flag);
                }
            }
        });
    }

    public String mmapId;
    public String cryptKey;
    public boolean loaded;

    /**
     * A null key or the root directory maps to the plain mmapId; otherwise "k" and "prefs" give
     * "k/prefs".
     */
    public static String buildInstanceKey(String mmapId, String cryptKey) {
        if (cryptKey == null || cryptKey.equals(getRootDir(AppContext.getInstance())))
            return mmapId;

        return StringUtils2.concat(cryptKey, "/", mmapId);
    }

    public static String getRootDir(Context context) {
        // The directory is computed once and cached; the null check is made before taking the
        // lock.
        if (rootDir == null) {
            synchronized (instances) {
                rootDir = context.getDir("mmkv", Context.MODE_PRIVATE).getAbsolutePath();
            }
        }

        return rootDir;
    }

    public final String getInstanceAlias(final String mmapId) {
        if (TextUtils.isEmpty(mmapId))
            return "null";

        String alias;
        synchronized (instances) {
            final KeyValueStore instance = findInstanceByMmapId(mmapId);
            if (instance != null) {
                alias = instance.storeName;
            } else {
                alias = this.mmapId;
            }
        }

        // Gives the mmapId alone when no distinct alias exists, otherwise "alias(mmapId)", for
        // example "settings(abc)".
        return ((alias == null) || alias.equals(mmapId)) ? mmapId : (alias + "(" + mmapId + ")");
    }

    public static String resolveFilePath(Context context, String mmapId, String cryptKey) {
        String root = getRootDir(context);
        if (cryptKey == null)
            cryptKey = root;

        if (cryptKey.equals(root)) {
            return mmapId;
        }

        // A non-root key gives the lowercase MD5 hex of "cryptKey/mmapId"; if hashing yields null,
        // the mmapId is used as is.
        String md5 = CommonUtils.md5HexOfString(cryptKey + "/" + mmapId);
        return (md5 == null) ? mmapId : md5.toLowerCase(Locale.US);
    }

    public final KeyValueStore createInstance(String mmapId, String cryptKey, int mode) {
        if (!loaded)
            return null;

        // These fields are the fallback ids used by the flag handler and getInstanceAlias while
        // the new store is not yet cached.
        this.mmapId = mmapId;
        this.cryptKey = cryptKey;
        if (MMKV.getRootDir() == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        // no encryption key; cryptKey is handed over as the root path
        final MMKV mmkv = MMKV.mmkvWithID(mmapId, mode, null, cryptKey);
        return (mmkv == null) ? null : new KeyValueStore(mmkv, mmapId,
                (cryptKey == null) ? getRootDir(AppContext.getInstance()) : cryptKey, mode);
    }

    public final KeyValueStore findInstanceByMmapId(String mmapId) {
        // A linear scan matching on MMKV's own mmapID; the shown callers hold the instances lock.
        for (KeyValueStore instance : instances.values()) {
            MMKV mmkv = instance.store;
            if (mmkv.mmapID().equals(mmapId))
                return instance;
        }

        return null;
    }
}
