/*
 * A process-wide cache of LabeledEntry objects, one per name. All entries share the "_comm"
 * KeyValueStore. The single instance lives in a holder class, so it is built on the first get. In
 * debug mode, that construction also stamps and refreshes the entry named "1".
 */
package unnamed;

import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public final class SharedDataCache {
  /**
   * ArrayMap is not thread-safe, so every access goes through the synchronized getOrCreate.
   */
  public final SimpleArrayMap<String, LabeledEntry> cache = new ArrayMap<String, LabeledEntry>();

  public static class SharedDataCacheHolder {
    /**
     * The JVM initializes the holder class once, on first access, which makes creating the
     * instance thread-safe without locking.
     */
    public static final SharedDataCache INSTANCE = new SharedDataCache(null);
  }

  public SharedDataCache(Object token) {
    final AppContext appContext = AppContext.getInstance();
    if (appContext != null && AppContext.getInstance().debugMode) {
      // stamps the store and commits it again once the stamp is 30 days old
      final PrefStore2 pref = getOrCreate(appContext, "1");
      final String key = "t";
      final long lastDeleted = pref.getLong(key, 0L);
      final long now = System.currentTimeMillis();
      // 0 means no stamp yet, so the first run only records the current time.
      if (lastDeleted == 0) {
        final PrefStore2.Editor editor = pref.edit();
        editor.putLong(key, now);
        editor.apply();
      } else if (now >= lastDeleted + 2592000000L) {
        pref.commit();
        final PrefStore2.Editor editor = pref.edit();
        editor.putLong(key, now);
        editor.apply();
      }
    }
  }

  public static LabeledEntry get(final Context context, final String name) {
    return SharedDataCacheHolder.INSTANCE.getOrCreate(context, name);
  }

  public synchronized LabeledEntry getOrCreate(final Context context, final String name) {
    // A repeated name returns the same entry object.
    LabeledEntry exist = cache.getOrDefault(name, null);
    if (exist == null) {
      final KeyValueStore store = MmkvManager.getOrCreateInstance("_comm", null, 2);
      exist = new LabeledEntry(store, name);
      cache.put(name, exist);
    }
    return exist;
  }
}
