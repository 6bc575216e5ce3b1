/*
 * Lets several processes of one app share named preference sets through one content provider.
 * PreferenceStore (over SharedPreferences) and PreferenceAccessor (over PrefStore) read and write
 * directly when this process's main-process flag equals the provider's recorded flag. Otherwise
 * they build four-segment content URIs (selector, preferences name, key, type suffix) and go
 * through query, insert and delete, which resolve the real store with getTarget. Their editors
 * buffer remote changes in ContentValues and send them with insertInBatches. initialize or
 * attachInfo must record the authority before URIs are built, and static caches hand out one
 * wrapper per name.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Content provider sharing preferences between processes.
 */
public abstract class AbstractPreferencesProvider extends ContentProvider {
    
    /**
     * Options for preferences retrievial
     */
    public static interface StoreOptions {
    }
    
    /**
     * Options for provider retrievial
     */
    public static interface ProviderOptions {
    }
    
    /**
     * A wrapper for accessing a preferences instance.
     * 
     * When encountered the same prefs name in the same process,
     * the same wrapper, refering that prefs instance, is returned.
     * 
     */
    public static final class PreferenceAccessor {
        /**
         * Application context, as getAccessor passes it; used for every ContentResolver call when
         * store is null.
         */
        public final Context context;
        public final String name;
        /**
         * Non-null only when the constructor found the flags equal; null means every read and
         * write travels through the provider.
         */
        public final PrefStore store;
        
        /**
         * options is accepted but not read here; the cache in getAccessor keys on the name alone.
         */
        private PreferenceAccessor(Context context, String name, ProviderOptions options) {
            final Context appContext = context;
            // checkMainProcess computes this once per process and caches it, so every wrapper sees
            // the same value.
            final boolean isMain = checkMainProcess(appContext).booleanValue();
            this.context = appContext;
            this.name = name;
            // mainProcess is the provider-side flag fixed by setAuthority; equal flags mean this
            // process may open the PrefStore itself, anything else forces provider round trips.
            if (isMain == mainProcess) {
                this.store = PrefsCache.getPrefs(appContext, name);
            } else {
                this.store = null;
            }
        }
        
        /**
         * Provider path: queries the KEY_PROVIDER_PART URI, which getTarget resolves to
         * PrefsCache; query adds a row only when the key exists, so a missing key leaves defValue
         * unchanged.
         */
        public String getString(String key, String defValue) {
            final PrefStore prefs = this.store;
            if (prefs != null) {
                return prefs.getString(key, defValue);
            }
            
            // Any failure, such as an unreachable provider, falls through to returning defValue.
            try {
                final Uri uri = buildUri(KEY_PROVIDER_PART, this.name, key, SUFFIX_STRING);
                final Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        defValue = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                // ignore;
            }
            return defValue;
        }
        
        /**
         * Editor that writes to the store directly or, from another process,
         * collects the values and sends them through the provider.
         */
        public static final class AccessorEditor {
            /**
             * Exactly one of editor and pending is non-null, fixed by the constructor from
             * accessor.store.
             */
            public final PreferenceAccessor accessor;
            public final PrefStore.PrefEditor editor;
            public final ContentValues pending;
            /**
             * When true, commitPending sends a clear request before the buffered values and then
             * resets it.
             */
            public boolean cleared;
            
            /**
             * Chooses direct or buffered mode once, from whether the accessor holds a local store.
             */
            AccessorEditor(PreferenceAccessor prefs) {
                this.accessor = prefs;
                this.cleared = false;
                PrefStore store = prefs.store;
                if (store != null) {
                    this.editor = store.edit();
                    this.pending = null;
                } else {
                    this.editor = null;
                    this.pending = new ContentValues();
                }
            }
            
            /**
             * In buffered mode the lock on the buffer keeps a put from interleaving with
             * commitPending, which reads and then clears the same object.
             */
            public AccessorEditor putString(String key, String value) {
                final PrefStore.PrefEditor editor = this.editor;
                if (editor != null) {
                    editor.putString(key, value);
                } else {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        values.put(key, value);
                    }
                }
                return this;
            }
            
            /**
             * putNull stores an explicit null, which the provider's insert turns into
             * editor.remove(key).
             */
            public AccessorEditor remove(String key) {
                final PrefStore.PrefEditor editor = this.editor;
                if (editor != null) {
                    editor.remove(key);
                } else {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        values.putNull(key);
                    }
                }
                return this;
            }
            
            /**
             * Buffered-mode flush: an optional clear, then the pending values, all while holding
             * the buffer lock so no put lands between the send and the clear of the buffer.
             */
            public final void commitPending() {
                try {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        ContentResolver resolver = this.accessor.context.getContentResolver();
                        // Clear must come first; sent after the insert it would erase the values
                        // just written.
                        if (this.cleared) {
                            resolver.delete(
                                buildUri(KEY_PROVIDER_PART, this.accessor.name, KEY_PART, SUFFIX_CLEAR),
                                null, null);
                            this.cleared = false;
                        }
                        // KEY_PART fills the key segment because the URI matcher only accepts four
                        // segments.
                        insertInBatches(resolver, buildUri(KEY_PROVIDER_PART, this.accessor.name, KEY_PART, SUFFIX_CHANGE), values);
                        // If insertInBatches throws, this clear is skipped, so entries it had not
                        // yet removed stay buffered for a later commit.
                        values.clear();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        
    }
    
    /**
     * A wrapper for globally sharing and observing the access to the underlying preferences instance.
     * 
     * When encountered the same prefs name in the same process,
     * the same wrapper, refering that prefs instance, is returned.
     * 
     */
    public static final class PreferenceStore implements SharedPreferences.OnSharedPreferenceChangeListener {
        
        /**
         * Interface definition for a callback to be invoked when a
         * change of the preferences is notified.
         */
        public interface ChangeListener {
            
            /**
             * Called when a change of the preferences is notified.
             *
             * @param prefs The {@link PreferenceStore} that received the change.
             */
            void onChanged(PreferenceStore prefs);
        }
        
        /**
         * Per-key callbacks are wired only to a local SharedPreferences; see registerListener.
         */
        public interface KeyChangeListener {
            
            /**
             * Called when a shared preference is changed, added, or removed.
             *
             * @param prefs
             *            The {@link PreferenceStore} that received the change.
             * @param key
             *            The key of the preference that was changed, added, or
             *            removed.
             */
            void onKeyChanged(PreferenceStore prefs, String key);
        }
        
        /**
         * Application context, as getPreferences passes it.
         */
        public final Context context;
        public final String prefsName;
        /**
         * Null when the flags differ; every getter then queries the SELECTOR_CALLBACK URI instead.
         */
        public final SharedPreferences prefs;
        
        // @GuardedBy("this")
        public ArrayMap<ChangeListener, ChangeListener> changeListeners;
        /**
         * True while this object is registered with prefs; read and written under this object's
         * lock by updateListenerRegistration's callers.
         */
        public boolean listening;
        // @GuardedBy("this")
        public ArrayMap<KeyChangeListener, KeyChangeListener> keyListeners;
        
        /**
         * options is not read; the flag check matches PreferenceAccessor's, but the local store is
         * a private-mode SharedPreferences file.
         */
        private PreferenceStore(Context context, String prefsName, StoreOptions options) {
            final Context appContext = context;
            final boolean isMain = checkMainProcess(appContext).booleanValue();
            this.context = appContext;
            this.prefsName = prefsName;
            if (isMain == mainProcess) {
                this.prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            } else {
                this.prefs = null;
            }
        }
        
        /**
         * Each call returns a fresh editor, so changes in one editor are not seen by another until
         * applied.
         */
        public PreferenceEditor edit2() {
            return new PreferenceEditor(this);
        }
        
        /**
         * The SELECTOR_CALLBACK selector makes getTarget open a SharedPreferences file in the
         * provider process; an absent key yields an empty cursor and defaultVal survives.
         */
        public String getString(String key, String defaultVal) {
            final SharedPreferences prefs = this.prefs;
            if (prefs != null) {
                return prefs.getString(key, defaultVal);
            }
            
            try {
                final Uri uri = buildUri(SELECTOR_CALLBACK, this.prefsName, key, SUFFIX_STRING);
                final Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        defaultVal = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                // ignore;
            }
            return defaultVal;
        }
        
        /**
         * Provider answers SUFFIX_LONG with a Long column, read back with getLong; an empty cursor
         * keeps defaultVal.
         */
        public long getLong(String key, long defaultVal) {
            final SharedPreferences prefs = this.prefs;
            if (prefs != null) {
                return prefs.getLong(key, defaultVal);
            }
            
            try {
                final Uri uri = buildUri(SELECTOR_CALLBACK, this.prefsName, key, SUFFIX_LONG);
                final Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        defaultVal = cursor.getLong(0);
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                // ignore;
            }
            return defaultVal;
        }
        
        /**
         * The provider sends booleans as 1 or 0; readBoolean maps nonzero to true and closes the
         * cursor.
         */
        public boolean getBoolean(String key, boolean defaultVal) {
            final SharedPreferences prefs = this.prefs;
            if (prefs != null) {
                return prefs.getBoolean(key, defaultVal);
            }
            
            try {
                final Uri uri = buildUri(SELECTOR_CALLBACK, this.prefsName, key, SUFFIX_BOOL);
                final Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                return readBoolean(cursor, defaultVal);
            } catch (Throwable t) {
                // ignore;
            }
            return defaultVal;
        }
        
        /**
         * Same round trip as getLong, with an Integer column read by getInt.
         */
        public int getInt(String key, int defaultVal) {
            final SharedPreferences prefs = this.prefs;
            if (prefs != null) {
                return prefs.getInt(key, defaultVal);
            }
            
            try {
                final Uri uri = buildUri(SELECTOR_CALLBACK, this.prefsName, key, SUFFIX_INT);
                final Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        defaultVal = cursor.getInt(0);
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                // ignore;
            }
            return defaultVal;
        }
        
        /**
         * Sets are stored as a JSON array string (see putStringSet), so this reads the string and
         * parses it into the caller's results. Example: "[\"a\",\"b\"]" adds a and b to results.
         * defValues is returned only when the key is missing; on malformed JSON, results holds
         * whatever was added before parsing failed.
         */
        public Collection<String> getStringSet(String key, Collection<String> defValues, Collection<String> results) {
            final String values = this.getString(key, null);
            if (values == null) {
                return defValues;
            }
            
            try {
                JSONArray items = new JSONArray(values);
                int length = items.length();
                String val;
                for (int i = 0; i < length; i++) {
                    val = items.optString(i);
                    results.add(val);
                }
            } catch (JSONException e) {
                // ignore
            }
            return results;
        }
        
        /**
         * The provider answers SUFFIX_CONTAINS even for absent keys, with 1 or 0, so false is
         * returned on absence or any failure.
         */
        public boolean contains(String key) {
            final SharedPreferences prefs = this.prefs;
            if (prefs != null) {
                return prefs.contains(key);
            }
            
            try {
                final Uri uri = buildUri(SELECTOR_CALLBACK, this.prefsName, key, SUFFIX_CONTAINS);
                final Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                return readBoolean(cursor, false);
            } catch (Throwable t) {
                // ignore;
            }
            return false;
        }
        
        /**
         * The map is created lazily with capacity 4, and the indexOfKey check keeps one entry per
         * listener. Only with a local prefs is this object attached to SharedPreferences; in
         * remote mode the listener is stored but this method hooks it to no change source.
         */
        public void registerListener(KeyChangeListener observer) {
            ArrayMap<KeyChangeListener, KeyChangeListener> keyObservers;
            synchronized (this) {
                keyObservers = this.keyListeners;
                if (keyObservers == null) {
                    this.keyListeners = keyObservers = new ArrayMap<KeyChangeListener, KeyChangeListener>(4);
                }
                if (keyObservers.indexOfKey(observer) < 0) {
                    keyObservers.put(observer, observer);
                }
                
                if (this.prefs != null) {
                    this.updateListenerRegistration();
                }
            }
        }
        
        /**
         * Removing the last listener lets updateListenerRegistration detach from
         * SharedPreferences; removing an unknown listener changes nothing.
         */
        public void unregisterListener(KeyChangeListener observer) {
            ArrayMap<KeyChangeListener, KeyChangeListener> keyObservers;
            synchronized (this) {
                keyObservers = this.keyListeners;
                if (keyObservers != null) {
                    keyObservers.remove(observer);
                }
                
                if (this.prefs != null) {
                    this.updateListenerRegistration();
                }
            }
        }
        
        /**
         * Editor that writes to the preferences directly or, from another process,
         * collects the values and sends them through the provider.
         */
        public static final class PreferenceEditor {
            /**
             * editor and pending follow the same rule as in AccessorEditor: exactly one is
             * non-null, chosen from preferences.prefs.
             */
            public final PreferenceStore preferences;
            public final SharedPreferences.Editor editor;
            public final ContentValues pending;
            /**
             * Set by clear() in buffered mode; consumed and reset by commitPending.
             */
            public boolean cleared;
            
            PreferenceEditor(PreferenceStore preferences) {
                this.preferences = preferences;
                this.cleared = false;
                SharedPreferences prefs = preferences.prefs;
                if (prefs != null) {
                    this.editor = prefs.edit();
                    this.pending = null;
                } else {
                    this.editor = null;
                    this.pending = new ContentValues();
                }
            }
            
            /*
             * update methods.
             */
            
            public PreferenceEditor clear() {
                // In buffered mode the clear is recorded as a flag under the buffer lock, so
                // commitPending sees it and sends a delete before the pending values.
                if (this.editor != null) {
                    this.editor.clear();
                } else {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        this.cleared = true;
                    }
                }
                return this;
            }
            
            /**
             * Buffered values keep their Java type in ContentValues, so the provider's insert can
             * pick the matching editor method; here a String.
             */
            public PreferenceEditor putString(String key, String value) {
                final SharedPreferences.Editor editor = this.editor;
                if (editor != null) {
                    editor.putString(key, value);
                } else {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        values.put(key, value);
                    }
                }
                return this;
            }
            
            /**
             * Buffered as a Long, which insert routes to putLong.
             */
            public PreferenceEditor putLong(String key, long value) {
                final SharedPreferences.Editor editor = this.editor;
                if (editor != null) {
                    editor.putLong(key, value);
                } else {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        values.put(key, value);
                    }
                }
                return this;
            }
            
            /**
             * Buffered as a Boolean, which insert routes to putBoolean.
             */
            public PreferenceEditor putBoolean(String key, boolean value) {
                final SharedPreferences.Editor editor = this.editor;
                if (editor != null) {
                    editor.putBoolean(key, value);
                } else {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        values.put(key, value);
                    }
                }
                return this;
            }
            
            /**
             * Buffered as an Integer, which insert routes to putInt.
             */
            public PreferenceEditor putInt(String key, int value) {
                final SharedPreferences.Editor editor = this.editor;
                if (editor != null) {
                    editor.putInt(key, value);
                } else {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        values.put(key, value);
                    }
                }
                return this;
            }
            
            /**
             * Encodes the collection as a JSON array string and stores it with putString, so on
             * disk it is a string, not a SharedPreferences string set. Example: a and b become
             * ["a","b"]; a null collection becomes "[]". getStringSet reverses this.
             */
            public PreferenceEditor putStringSet(String key, Collection<String> values) {
                JSONArray items = new JSONArray();
                if (values != null) {
                    for (String value : values) {
                        items.put(value);
                    }
                }
                this.putString(key, items.toString());
                return this;
            }
            
            /**
             * Direct mode hands the editor to DumpWriter.commit; buffered mode queues
             * commitPending on TaskExecutor so the caller does not wait on the provider. In both
             * modes a change notification on the SUFFIX_CALLBACK URI follows at once, without
             * waiting for the queued insert.
             */
            public void apply() {
                final SharedPreferences.Editor editor = this.editor;
                if (editor != null) {
                    DumpWriter.commit(editor);
                } else {
                    TaskExecutor.execute(new TaskExecutor.NoErrorListener() {
                        
                        @Override
                        public void run() {
                            commitPending();
                        }
                    });
                }
                // This URI is the one registerObserver listens on, so ChangeListeners in any
                // process that registered one are notified.
                this.preferences.context.getContentResolver().notifyChange(
                    buildUri(SELECTOR_CALLBACK, this.preferences.prefsName, KEY_PART, SUFFIX_CALLBACK), null);
            }
            
            /**
             * Same flush as AccessorEditor.commitPending, but with the SELECTOR_CALLBACK selector
             * so getTarget opens SharedPreferences.
             */
            public final void commitPending() {
                try {
                    final ContentValues values = this.pending;
                    synchronized (values) {
                        ContentResolver resolver = this.preferences.context.getContentResolver();
                        // The clear is sent first so the inserted values survive it.
                        if (this.cleared) {
                            resolver.delete(
                                buildUri(SELECTOR_CALLBACK, this.preferences.prefsName, KEY_PART, SUFFIX_CLEAR),
                                null, null);
                            this.cleared = false;
                        }
                        // Large string and byte values are split across several inserts by
                        // insertInBatches.
                        insertInBatches(resolver, buildUri(SELECTOR_CALLBACK, this.preferences.prefsName, KEY_PART,
                            SUFFIX_CHANGE), values);
                        // Empties the buffer so the editor can collect a new round of changes.
                        values.clear();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        
        /**
         * Invoked by SharedPreferences once registered by updateListenerRegistration. Holding the
         * lock shared with register and unregister stops the map from changing mid-iteration;
         * listeners run while that lock is held.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            synchronized (this) { // 与订阅时互斥
                ArrayMap<KeyChangeListener, KeyChangeListener> keyObservers = this.keyListeners;
                if (keyObservers != null) {
                    for (KeyChangeListener keyObserver : keyObservers.keySet()) {
                        if (keyObserver == null) {
                            continue;
                        }
                        keyObserver.onKeyChanged(this, key);
                    }
                }
            }
        }
        
        /**
         * Callers hold the lock and have checked prefs is non-null. The listening flag makes
         * registration idempotent: attach once when the first key listener appears, detach once
         * when none remain.
         */
        public final void updateListenerRegistration() {
            if (this.keyListeners != null && this.keyListeners.size() > 0) { // register
                if (!this.listening) {
                    this.listening = true;
                    this.prefs.registerOnSharedPreferenceChangeListener(this);
                }
            } else { // unregister
                if (this.listening) {
                    this.listening = false;
                    this.prefs.unregisterOnSharedPreferenceChangeListener(this);
                }
            }
        }
        
        /**
         * Registers a callback to be invoked when a change happens to a preference.
         *
         * @param observer
         *            The callback that will run.
         */
        public void registerObserver(ChangeListener observer) {
            // The ContentObserver is registered only when the map grows to one entry, so later
            // listeners share it. notifyForDescendants is false, so only the exact SUFFIX_CALLBACK
            // URI that apply notifies triggers it. This works in both modes because the
            // notification crosses processes through the ContentResolver.
            synchronized (this) { // 与订阅时互斥
                if (this.changeListeners == null) {
                    this.changeListeners = new ArrayMap<ChangeListener, ChangeListener>(4);
                }
                if (this.changeListeners.indexOfKey(observer) < 0) {
                    this.changeListeners.put(observer, observer);
                    
                    if (this.changeListeners.size() == 1) {
                        // register
                        if (this.observer == null) {
                            // Created once and kept in observer; onChange calls onChanged on every
                            // non-null ChangeListener in the map.
                            this.observer = new BaseContentObserver() {
                                
                                @Override
                                public void onChange(boolean selfChange) {
                                    ArrayMap<ChangeListener, ChangeListener> changeListeners = PreferenceStore.this.changeListeners;
                                    if (changeListeners != null) {
                                        for (ChangeListener changeListener : changeListeners.keySet()) {
                                            if (changeListener == null) {
                                                continue;
                                            }
                                            changeListener.onChanged(PreferenceStore.this);
                                        }
                                    }
                                }
                            };
                        }
                        this.context.getContentResolver().registerContentObserver(
                            buildUri(SELECTOR_CALLBACK, this.prefsName, KEY_PART, SUFFIX_CALLBACK), false, this.observer);
                    }
                }
            }
        }
        
        /**
         * Lazily created by registerObserver and reused for the life of this object.
         */
        public ContentObserver observer;
    }
    
    public AbstractPreferencesProvider() {
    }
    
    /**
     * Derives the authority as the package name plus ".MultiProcessPreferencesProvider", e.g.
     * package a.b gives a.b.MultiProcessPreferencesProvider. A provider not declared with that
     * authority, or running in a process named after the package, counts as main. setAuthority
     * keeps only the first value, so this wins over attachInfo if it runs first.
     */
    public static synchronized void initialize(Context context) {
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        if (packageName == null) {
            return;
        }
        String authority = packageName + ".MultiProcessPreferencesProvider";
        
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return;
        }
        
        ProviderInfo providerInfo = pm.resolveContentProvider(authority, 0);
        // processName equal to the package name means the provider shares the app's default
        // process.
        boolean isMain = (providerInfo == null || providerInfo.processName.equals(packageName));
        setAuthority(authority, isMain);
    }
    
    /**
     * The system calls this when the provider is created; if no authority was recorded yet, the
     * manifest's authority and process decide it. Null arguments return before super.attachInfo
     * runs.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (context == null || info == null) {
            return;
        }
        
        if (authority == null) {
            boolean isMain = info.processName.equals(context.getPackageName());
            setAuthority(info.authority, isMain);
        }
        super.attachInfo(context, info);
    }
    
    /**
     * Do not support.
     * 
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues,
     *      java.lang.String, java.lang.String[])
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes go through insert; update never changes anything and reports 0 rows.
        return 0;
    }
    
    /**
     * Clear all values in the preference
     *
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // ensureUriMatcher builds uriMatcher on first use once the authority is known; matchUri
        // needs it.
        ensureUriMatcher();
        
        int code = matchUri(uri);
        switch (code) {
            case MATCHED_URI_CODE:
                // Only the selector and preferences name matter here; the key and suffix segments
                // are not checked, so any matched URI for a name clears that whole store. Returns
                // 1 after a clear, 0 otherwise.
                Object prefs = this.getTarget(uri);
                if (prefs != null) {
                    if (prefs instanceof SharedPreferences) {
                        SharedPreferences.Editor editor = ((SharedPreferences) prefs).edit();
                        editor.clear();
                        DumpWriter.commit(editor);
                        return 1;
                    } else if (prefs instanceof PrefStore) {
                        // For a PrefStore the cleared editor is both applied and flushed through
                        // commitPending.
                        PrefStore.PrefEditor editor = ((PrefStore) prefs).edit().clear();
                        editor.apply();
                        editor.commitPending();
                        return 1;
                    }
                }
                break;
        }
        return 0;
    }
    
    @Override
    public final String getType(Uri uri) {
        // Same type string for every URI: vnd.android.cursor.item/vnd. followed by the authority
        // and .item.
        return StringUtils2.create("vnd.android.cursor.item/vnd.").append(getAuthority()).append(".item").toString();
    }
    
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // Receives buffered editor values; each entry's Java type selects the editor call, and a
        // null value means remove.
        ensureUriMatcher();
        
        int code = matchUri(uri);
        switch (code) {
            case MATCHED_URI_CODE:
                Object prefs = this.getTarget(uri);
                if (prefs != null) {
                    if (prefs instanceof SharedPreferences) {
                        SharedPreferences.Editor editor = ((SharedPreferences) prefs).edit();
                        if (values != null) {
                            // An unsupported type returns null at once, before the commit below,
                            // so none of this call's changes to a SharedPreferences editor are
                            // committed.
                            for (Map.Entry<String, Object> valueItem : values.valueSet()) {
                                String key = valueItem.getKey();
                                Object value = valueItem.getValue();
                                if (value == null) {
                                    editor.remove(key);
                                } else if (value instanceof String) {
                                    editor.putString(key, (String) value);
                                } else if (value instanceof byte[]) {
                                    // A byte array is taken as UTF-8 JSON and stored as a real
                                    // SharedPreferences string set.
                                    editor.putStringSet(key, AbstractPreferencesProvider.bytesToSet((byte[]) value));
                                } else if (value instanceof Boolean) {
                                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                                } else if (value instanceof Long) {
                                    editor.putLong(key, ((Long) value).longValue());
                                } else if (value instanceof Integer) {
                                    editor.putInt(key, ((Integer) value).intValue());
                                } else if (value instanceof Float) {
                                    editor.putFloat(key, ((Float) value).floatValue());
                                } else {
                                    return null;
                                }
                            }
                        }
                        // Commits once after all entries are applied.
                        DumpWriter.commit(editor);
                    } else if (prefs instanceof PrefStore) {
                        // PrefStore branch: Boolean, Long, Integer and Double go through the
                        // generic put; Float has no case here and ends the call with null.
                        PrefStore.PrefEditor editor = ((PrefStore) prefs).edit();
                        if (values != null) {
                            for (Map.Entry<String, Object> valueItem : values.valueSet()) {
                                String key = valueItem.getKey();
                                Object value = valueItem.getValue();
                                if (value == null) {
                                    editor.remove(key);
                                } else if (value instanceof String) {
                                    editor.putString(key, (String) value);
                                } else if (value instanceof Boolean) {
                                    editor.put(key, value);
                                } else if (value instanceof Long) {
                                    editor.put(key, value);
                                } else if (value instanceof Integer) {
                                    editor.put(key, value);
                                } else if (value instanceof Double) {
                                    editor.put(key, value);
                                } else if (value instanceof byte[]) { // transform byte[] to JSONArray
                                    // A byte array becomes a JSONArray of its strings, handed to
                                    // the PrefStore editor's putString.
                                    Set<String> setVal = bytesToSet((byte[]) value);
                                    JSONArray jsonVal = new JSONArray(setVal);
                                    editor.putString(key, jsonVal);
                                } else {
                                    return null;
                                }
                            }
                        }
                        editor.commitPending();
                    }
                }
                break;
        }
        
        // Returns null whether or not anything was written; callers cannot tell success from the
        // result.
        return null;
    }
    
    @Override
    public final boolean onCreate() {
        // No setup needed: all state is static and set by initialize or attachInfo.
        return true;
    }
    
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Builds a one-column cursor named after the key. Contains and key-list requests always
        // produce a row; typed reads produce a row only when the key exists, so clients keep their
        // defaults on absence. An unknown suffix yields an empty cursor, an unmatched URI yields
        // null.
        ensureUriMatcher();
        
        int code = matchUri(uri);
        switch (code) {
            case MATCHED_URI_CODE:
                List<String> segments = uri.getPathSegments();
                // The matcher pattern already demands four segments; this guards the index lookups
                // below.
                if (segments == null || segments.size() < 4) {
                    break;
                }
                String key = uri.getPathSegments().get(2);
                String suffix = uri.getPathSegments().get(3);
                Object prefs = this.getTarget(uri);
                
                MatrixCursor cursor = new MatrixCursor(new String[] { key });
                if (prefs != null) {
                    if (prefs instanceof SharedPreferences) {
                        SharedPreferences basePrefs = (SharedPreferences) prefs;
                        Object val;
                        if (SUFFIX_CONTAINS.equals(suffix)) {
                            // stored as 1/0 so that readBoolean can read it back with getInt
                            val = basePrefs.contains(key) ? 1 : 0;
                            cursor.newRow().add(val);
                            
                        } else if (SUFFIX_KEYS.equals(suffix)) {
                            // All keys are sent as one UTF-8 JSON array blob made by setToBytes.
                            Set<String> keys = basePrefs.getAll().keySet();
                            val = setToBytes(keys);
                            cursor.newRow().add(val);
                        } else if (basePrefs.contains(key)) {
                            if (SUFFIX_STRING.equals(suffix)) {
                                val = basePrefs.getString(key, null);
                            } else if (SUFFIX_SET.equals(suffix)) {
                                // A stored string set travels as JSON bytes; a null set becomes a
                                // null column value.
                                val = setToBytes(basePrefs.getStringSet(key, null));
                            } else if (SUFFIX_BOOL.equals(suffix)) {
                                // Booleans travel as 1 or 0, which readBoolean turns back into a
                                // boolean.
                                val = basePrefs.getBoolean(key, false) ? 1 : 0;
                            } else if (SUFFIX_LONG.equals(suffix)) {
                                val = Long.valueOf(basePrefs.getLong(key, 0));
                            } else if (SUFFIX_INT.equals(suffix)) {
                                val = Integer.valueOf(basePrefs.getInt(key, 0));
                            } else if (SUFFIX_FLOAT.equals(suffix)) {
                                // Float reads exist only for SharedPreferences; doubles only in
                                // the PrefStore branch.
                                val = Float.valueOf(basePrefs.getFloat(key, 0));
                            } else {
                                return cursor;
                            }
                            cursor.newRow().add(val);
                        }
                    } else if (prefs instanceof PrefStore) {
                        PrefStore basePrefs = (PrefStore) prefs;
                        
                        Object val;
                        if (SUFFIX_CONTAINS.equals(suffix)) {
                            // stored as 1/0 so that readBoolean can read it back with getInt
                            val = basePrefs.contains(key) ? 1 : 0;
                            cursor.newRow().add(val);
                            
                        } else if (SUFFIX_KEYS.equals(suffix)) {
                            Set<String> keys = basePrefs.getKeys();
                            val = setToBytes(keys);
                            cursor.newRow().add(val);
                        } else if (basePrefs.contains(key)) {
                            if (SUFFIX_STRING.equals(suffix)) {
                                val = basePrefs.getString(key, (String) null);
                            } else if (SUFFIX_SET.equals(suffix)) {
                                // getStringSet's return value is not used: the bytes sent are the
                                // contents of defValues after the call.
                                Set<String> defValues = new ArraySet<String>(0);
                                basePrefs.getStringSet(key, defValues);
                                val = setToBytes(defValues);
                            } else if (SUFFIX_BOOL.equals(suffix)) {
                                val = basePrefs.getBoolean(key, false) ? 1 : 0;
                            } else if (SUFFIX_LONG.equals(suffix)) {
                                val = Long.valueOf(basePrefs.getLong(key, 0L));
                            } else if (SUFFIX_INT.equals(suffix)) {
                                val = Integer.valueOf(basePrefs.getInt(key, 0));
                            } else if (SUFFIX_DOUBLE.equals(suffix)) {
                                val = Double.valueOf(basePrefs.getDouble(key, 0.0));
                            } else {
                                return cursor;
                            }
                            cursor.newRow().add(val);
                        }
                    }
                    
                }
                return cursor;
        }
        
        return null;
    }
    
    /*
     * returns value uri
     * 
     */
    public static synchronized Uri buildUri(String keyOrChange, String prefsName, String key, String suffix) {
        ensureUriMatcher();
        return baseUri.buildUpon().appendPath(keyOrChange).appendPath(prefsName).appendPath(key).appendPath(suffix)
            .build();
    }
    
    /**
     * Up to 50 entries go in one insert. Otherwise strings and byte arrays are moved out of values
     * into batches, counting characters or bytes and sending each batch once the count reaches
     * 100,000; other types stay in values for a final insert. The caller's values object is
     * modified. Example: three 60,000-char strings send the first two together at 120,000, then
     * the third alone.
     */
    public static void insertInBatches(ContentResolver resolver, Uri uri, ContentValues values) {
        if (values.size() <= 50) { // limits numbers of items
            resolver.insert(uri, values);
            return;
        }
        ContentValues tmpVal = new ContentValues(100);
        int total = 0;
        
        for (Iterator<Map.Entry<String, Object>> it = values.valueSet().iterator(); it.hasNext();) {
            Map.Entry<String, Object> entry = it.next();
            if (entry == null) {
                continue;
            }
            Object val = entry.getValue();
            int len;
            if (val instanceof String) {
                String sval = (String) val;
                len = sval.length();
                tmpVal.put(entry.getKey(), sval);
            } else if (val instanceof byte[]) {
                byte[] bval = (byte[]) val;
                len = bval.length;
                tmpVal.put(entry.getKey(), bval);
            } else {
                continue;
            }
            if (len >= 100 * 1000) {
                String largeKey = entry.getKey();
            }
            total += len;
            // Removes the moved entry through the iterator so the final insert below does not send
            // it twice.
            it.remove();
            
            if (total >= 100 * 1000) {
                // Do insertion now.
                resolver.insert(uri, tmpVal);
                tmpVal.clear();
                total = 0;
            }
        }
        
        // Sends the last partial batch, which stayed below the 100,000 threshold.
        if (tmpVal.size() > 0) {
            resolver.insert(uri, tmpVal);
            tmpVal.clear();
        }
        // Whatever remains is non-string, non-byte values, sent in one last insert.
        if (values.size() > 0) { // Do insertion of the remaining.
            resolver.insert(uri, values);
        }
    }
    
    /**
     * Whether the provider runs in the main process; defaults to true and is fixed once by
     * setAuthority.
     */
    public static boolean mainProcess = true;
    /**
     * Per-name caches that make getAccessor and getPreferences return the same wrapper for a
     * repeated name.
     */
    public static SimpleArrayMap<String, PreferenceAccessor> accessorCache;
    public static SimpleArrayMap<String, PreferenceStore> preferenceCache;
    /**
     * Set once by setAuthority; null until initialize or attachInfo runs.
     */
    public static String authority;
    /**
     * The only code uriMatcher reports, for the single four-segment pattern.
     */
    private static final int MATCHED_URI_CODE = 0x10000;
    
    /**
     * Filled on first checkMainProcess call and never reset.
     */
    public static Boolean mainProcessCache;
    
    /**
     * Asks ProcessHelper once and caches the Boolean, so later wrappers do not repeat the check.
     */
    public static synchronized Boolean checkMainProcess(Context context) {
        if (mainProcessCache == null) {
            mainProcessCache = Boolean.valueOf(ProcessHelper.isMainProcess(context));
        }
        return mainProcessCache;
    }
    
    /**
     * Retrieves the {@link PreferenceStore} of the default preferences of the package.
     */
    public static PreferenceStore getDefaultPreferences(Context context) {
        // Uses the package name plus "_preferences", the name Android uses for an app's default
        // shared preferences.
        return getPreferences(context, context.getPackageName() + "_preferences");
    }
    
    public static synchronized PreferenceStore getPreferences(Context context, String prefsName) {
        return getPreferences(context, prefsName, (StoreOptions) null);
    }
    
    /**
     * An empty or null name returns null. A cached wrapper is returned regardless of options;
     * otherwise one is built on the application context and cached. Synchronized on the class, so
     * concurrent callers cannot create two wrappers for one name.
     */
    public static synchronized PreferenceStore getPreferences(Context context, String prefsName, StoreOptions options) {
        if (TextUtils.isEmpty(prefsName)) {
            return null;
        }
        
        SimpleArrayMap<String, PreferenceStore> cache;
        if ((cache = preferenceCache) == null) {
            preferenceCache = cache = new SimpleArrayMap<String, PreferenceStore>(8);
        } else {
            PreferenceStore prefs = cache.getOrDefault(prefsName, null);
            if (prefs != null) {
                return prefs;
            }
        }
        
        if (options == null) {
            options = new StoreOptions() {
            };
        }
        PreferenceStore prefs = new PreferenceStore(context.getApplicationContext(), prefsName, options);
        
        cache.put(prefsName, prefs);
        
        return prefs;
    }
    
    /**
     * Retrieves the {@link PreferenceAccessor} with default options.
     */
    public static synchronized PreferenceAccessor getAccessor(Context context, String providerName) {
        return getAccessor(context, providerName, (ProviderOptions) null);
    }
    
    /**
     * Retrieves the {@link PreferenceAccessor} with special options.
     */
    public static synchronized PreferenceAccessor getAccessor(Context context, String providerName,
            ProviderOptions options) {
        // Same contract as getPreferences: empty name returns null, a cached accessor wins,
        // options are only defaulted for a new one.
        if (TextUtils.isEmpty(providerName)) {
            return null;
        }
        
        SimpleArrayMap<String, PreferenceAccessor> cache;
        if ((cache = accessorCache) == null) {
            accessorCache = cache = new SimpleArrayMap<String, PreferenceAccessor>(8);
        } else {
            PreferenceAccessor prefs = cache.getOrDefault(providerName, null);
            if (prefs != null) {
                return prefs;
            }
        }
        
        if (options == null) {
            options = new ProviderOptions() {
            };
        }
        PreferenceAccessor prefs = new PreferenceAccessor(context.getApplicationContext(), providerName, options);
        cache.put(providerName, prefs);
        return prefs;
    }
    
    /**
     * First non-empty authority wins and fixes mainProcess with it; a later call, even with the
     * same authority, changes nothing. Example: initialize records it, then attachInfo skips
     * because authority is already set.
     */
    public static synchronized void setAuthority(String authority, boolean mainProcess) {
        if (TextUtils.isEmpty(authority)) {
            return;
        }
        if (AbstractPreferencesProvider.authority != null) {
            if (!authority.equals(AbstractPreferencesProvider.authority)) {
                return;
            }
        }
        
        if (AbstractPreferencesProvider.authority == null) {
            AbstractPreferencesProvider.authority = authority;
            AbstractPreferencesProvider.mainProcess = mainProcess;
        }
    }
    
    public static UriMatcher uriMatcher;
    public static Uri baseUri;
    
    public static synchronized int matchUri(Uri uri) {
        return uriMatcher.match(uri);
    }
    
    /**
     * Built once, on the first call after the authority is known; before that it returns quietly
     * and a later call builds it.
     */
    public static synchronized void ensureUriMatcher() {
        if (baseUri == null) {
            String authority = getAuthority();
            if (authority == null) {
                return;
            }
            
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // Each star matches one path segment: selector, preferences name, key, suffix.
            uriMatcher.addURI(authority, "*/*/*/*", MATCHED_URI_CODE);
            baseUri = Uri.parse("content://" + authority);
        }
    }
    
    public static synchronized String getAuthority() {
        return authority == null ? null : authority;
    }
    
    /**
     * Resolves the preferences addressed by the uri: path segment 0 selects the kind,
     * segment 1 is the preferences name.
     */
    public final Object getTarget(Uri uri) {
        // Returns null for a missing URI, a segment count other than four or an empty name. A
        // KEY_PROVIDER_PART selector opens the PrefStore from PrefsCache; any other selector opens
        // a private SharedPreferences file of that name.
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() != 4) {
            return null;
        }
        
        String prefsName = uri.getPathSegments().get(1);
        if (TextUtils.isEmpty(prefsName)) {
            return null;
        }
        
        String flag = segments.get(0);
        if (KEY_PROVIDER_PART.equals(flag)) {
            Object ret = PrefsCache.getPrefs(this.getContext(), prefsName);
            return ret;
        }
        Object ret = this.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return ret;
    }
    
    /**
     * Segment 0 values: SELECTOR_CALLBACK is sent by PreferenceStore and KEY_PROVIDER_PART by
     * PreferenceAccessor, which decides the store kind in getTarget.
     */
    private static final String SELECTOR_CALLBACK = "x";
    private static final String KEY_PROVIDER_PART = "j";
    /**
     * Placeholder key segment for operations on a whole preferences set, such as clear, change and
     * callback URIs.
     */
    private static final String KEY_PART = "key";
    
    /**
     * Segment 3 values telling query which getter to call and how to encode the result.
     */
    private static final String SUFFIX_CONTAINS = "c";
    private static final String SUFFIX_KEYS = "k";
    private static final String SUFFIX_CLEAR = "cc";
    private static final String SUFFIX_INT = "i";
    private static final String SUFFIX_FLOAT = "f";
    private static final String SUFFIX_LONG = "l";
    private static final String SUFFIX_BOOL = "b";
    private static final String SUFFIX_SET = "e";
    private static final String SUFFIX_STRING = "s";
    private static final String SUFFIX_DOUBLE = "d";
    
    /*package*/static final String SUFFIX_CHANGE = "cs";
    /*package*/static final String SUFFIX_CALLBACK = "cec";
    
    /**
     * Decodes UTF-8 JSON array bytes into a set; duplicates collapse, e.g. ["a","a","b"] gives a
     * and b. Null input gives null, malformed input an empty or partly filled set.
     */
    public static Set<String> bytesToSet(byte[] source) {
        if (source == null) {
            return null;
        }
        Set<String> data = new ArraySet<String>(0);
        try {
            String text = new String(source, "UTF-8");
            JSONArray items = new JSONArray(text);
            String val;
            for (int i = 0, len = items.length(); i < len; i++) {
                val = items.optString(i);
                data.add(val);
            }
            
        } catch (Exception e) {
            // ignored
        }
        return data;
    }
    
    /**
     * Inverse of bytesToSet: JSON array in the set's iteration order, as UTF-8 bytes; null input
     * gives null.
     */
    public static byte[] setToBytes(Set<String> source) {
        if (source == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String value : source) {
            array.put(value);
        }
        try {
            return array.toString().getBytes("UTF-8");
        } catch (Exception e) {
            // ignored
        }
        return null;
    }
    
    /**
     * Nonzero first column of the first row means true; an empty cursor keeps defVal. Closes the
     * cursor in either case.
     */
    public static boolean readBoolean(Cursor cursor, boolean defVal) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                defVal = cursor.getInt(0) != 0;
            }
            cursor.close();
        }
        return defVal;
    }
}
