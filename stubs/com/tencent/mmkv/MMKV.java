// Stand-in for Tencent MMKV (com.tencent:mmkv): the served library keeps its data in a native
// library built for Android devices, which the JVM host cannot load. This one keeps each store's
// values in memory and in one file under the root directory (or the store's own root, named as
// the library names it there), written on each change.
package com.tencent.mmkv;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stores are cached in one static map keyed by directory and id, each read from its file when
 * first opened and rewritten whole on every change. Numbers are kept as little-endian bytes of
 * fixed width, and strings as UTF-8.
 */
public class MMKV {
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static final Map<String, MMKV> stores = new HashMap<>();
    private static String rootDir;
    private static MMKVHandler handler;

    private final String mmapID;
    private final File file;
    private final Map<String, byte[]> values = new LinkedHashMap<>();

    private MMKV(String mmapID, File file) {
        this.mmapID = mmapID;
        this.file = file;
        load();
    }

    /** Nothing native is loaded; the loader is still asked for "mmkv", as the library does. */
    public static String initialize(String root, LibLoader loader) {
        if (loader != null) {
            loader.loadLibrary("mmkv");
        }
        new File(root).mkdirs();
        rootDir = root;
        return root;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void registerHandler(MMKVHandler h) {
        handler = h;
    }

    /**
     * Mode and cryptKey are ignored here, so every store lives in one process's memory and is
     * written unencrypted. The library opens multi-process stores by this mode and encrypts a
     * store's data when cryptKey is not null.
     */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        String dir = rootPath == null ? rootDir : rootPath;
        synchronized (stores) {
            String key = dir + "/" + mmapID;
            MMKV kv = stores.get(key);
            if (kv == null) {
                new File(dir).mkdirs();
                // Under a root of its own, the library on Android names the file by the lower-case
                // MD5 of "root/id".
                kv = new MMKV(mmapID, new File(dir, dir.equals(rootDir) ? mmapID : md5(key)));
                stores.put(key, kv);
            }
            return kv;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String mmapID() {
        return mmapID;
    }

    private synchronized void load() {
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String key = in.readUTF();
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                values.put(key, value);
            }
        } catch (IOException e) {
            // A file that cannot be read is always emptied here, and the handler's answer is
            // ignored. In the library, the returned MMKVRecoverStrategic chooses between
            // discarding the data and trying to recover it.
            values.clear();
            if (handler != null) {
                handler.onMMKVFileLengthError(mmapID);
            }
        }
    }

    private void save() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(values.size());
            for (Map.Entry<String, byte[]> e : values.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        } catch (IOException ignored) {
        }
    }

    private synchronized boolean put(String key, byte[] value) {
        values.put(key, value);
        save();
        return true;
    }

    private synchronized byte[] get(String key) {
        return values.get(key);
    }

    private static byte[] bytes(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (v >>> (8 * i));
        }
        return b;
    }

    private static long number(byte[] b) {
        long v = 0;
        for (int i = 0; i < b.length; i++) {
            v |= (b[i] & 0xffL) << (8 * i);
        }
        return v;
    }

    public boolean encode(String key, boolean value) {
        return put(key, bytes(value ? 1 : 0, 1));
    }

    public boolean encode(String key, int value) {
        return put(key, bytes(value, 4));
    }

    public boolean encode(String key, long value) {
        return put(key, bytes(value, 8));
    }

    public boolean encode(String key, float value) {
        return put(key, bytes(Float.floatToIntBits(value), 4));
    }

    public boolean encode(String key, double value) {
        return put(key, bytes(Double.doubleToLongBits(value), 8));
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return put(key, value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public boolean encode(String key, byte[] value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return put(key, value.clone());
    }

    public boolean encode(String key, Set<String> value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(buf)) {
            out.writeInt(value.size());
            for (String s : value) {
                out.writeUTF(s);
            }
        } catch (IOException ignored) {
        }
        return put(key, buf.toByteArray());
    }

    public boolean encode(String key, Parcelable value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return put(key, data);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        byte[] b = get(key);
        return b == null ? defaultValue : number(b) != 0;
    }

    public int decodeInt(String key, int defaultValue) {
        byte[] b = get(key);
        return b == null ? defaultValue : (int) number(b);
    }

    public long decodeLong(String key, long defaultValue) {
        byte[] b = get(key);
        return b == null ? defaultValue : number(b);
    }

    public String decodeString(String key, String defaultValue) {
        byte[] b = get(key);
        return b == null ? defaultValue : new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public boolean contains(String key) {
        return containsKey(key);
    }

    public synchronized long count() {
        return values.size();
    }

    public synchronized String[] allKeys() {
        return values.keySet().toArray(new String[0]);
    }

    public synchronized void removeValueForKey(String key) {
        if (values.remove(key) != null) {
            save();
        }
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        for (String key : keys) {
            values.remove(key);
        }
        save();
    }

    public synchronized void clearAll() {
        values.clear();
        save();
    }

    /** Each change is already written. */
    public void sync() {
    }

    /**
     * This does nothing here, whereas the library's trim shrinks the store's file to fit its data.
     */
    public void trim() {
    }
}
