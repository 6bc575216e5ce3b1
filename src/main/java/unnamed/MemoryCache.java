/*
 * An LRU cache that empties itself when the app reports memory running low. The constructor
 * registers a listener with AppContext that holds the cache only through a weak reference, so the
 * listener does not keep the cache alive. Once the cache has been collected, the listener
 * unregisters itself on the next trim or background callback.
 */
package unnamed;

import android.content.ComponentCallbacks2;

import androidx.collection.LruCache;

import java.lang.ref.WeakReference;

public class MemoryCache<K,V> extends LruCache<K,V> {
  public MemoryCache(int maxSize) {
    super(maxSize);
    if (AppContext.getInstance() != null) {
      AppContext ctx = AppContext.getInstance();
      if (ctx != null) {
        ctx.addListener(new CacheTrimListener(this));
      }
    }
  }

  public static final class CacheTrimListener extends AppContext.AppListener {
    public final WeakReference<MemoryCache> cacheRef;

    public CacheTrimListener(MemoryCache cache) {
      this.cacheRef = new WeakReference<MemoryCache>(cache);
    }

    @Override
    public void onTrimMemory2(int level) {
      MemoryCache cache = cacheRef.get();
      if (cache != null) {
        // Only the RUNNING_LOW and RUNNING_CRITICAL levels act. Other levels return at once while
        // the cache still exists.
        switch (level) {
          case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
          case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
            try {
              // A size of -1 is below any cache size, so this evicts every entry. A garbage
              // collection is then requested.
              cache.trimToSize(-1);
            } catch (Throwable ignored) {
              // ignored
            }
            System.gc();
            break;
          default:
            return;
        }
      }
      if (cacheRef.get() == null) {
        AppContext ctx = AppContext.getInstance();
        if (ctx != null) {
          ctx.removeListener(this);
        }
      }
    }

    @Override
    public void onBackground() {
      if (cacheRef.get() == null) {
        AppContext ctx = AppContext.getInstance();
        if (ctx != null) {
          ctx.removeListener(this);
        }
      }
    }
  }
}
