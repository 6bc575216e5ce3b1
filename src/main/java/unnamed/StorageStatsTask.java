/*
 * Background task that asks StorageStatsManager for the storage used by each listed package on one
 * volume and, optionally, on a second volume. It fills pooled PackageStats objects and publishes
 * each one through the delegate together with a success flag. onProgressUpdate hands each object
 * to the observer and then releases it back to the pool, so the observer must not keep it after
 * the callback returns. The internal query always comes first, and the second volume is queried
 * only after the first succeeds.
 */
package unnamed;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.UserHandle;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public final class StorageStatsTask extends DelegatingTask {
   public final StorageStatsManager statsManager;

   public final PackageSizeObserver listener;

   public final Collection<String> packages;

   public final Pools.SynchronizedPool<PackageStats> statsPool;

   public final UUID storageUuid;

   public final UUID externalUuid;

   public StorageStatsTask(Context context, PackageSizeObserver listener, Collection<String> packages,
                    UUID internalUuid, UUID externalUuid) {
      this.listener = listener;
      // The collection is copied, so later changes to the caller's collection do not affect the
      // loop in doInBackground.
      this.packages = new ArrayList<>(packages);
      this.statsManager = DumpWriter.getStorageStatsManager(context);
      this.storageUuid = internalUuid;
      this.externalUuid = externalUuid;
      // The pool holds at most 32 released objects. Extra releases are not retained, and acquire
      // returns null when the pool is empty.
      this.statsPool = new Pools.SynchronizedPool<>(32);
   }

   @Override public void onProgressUpdate(Object... progress) {
      // The first progress element is the stats object, and the second is read as a Boolean flag
      // passed along with it.
      PackageStats stats = (PackageStats) progress[0];
      boolean showExternal = (Boolean) progress[1];
      listener.onStatsReady(stats, showExternal);
      // The object is recycled only after the observer returns, and it may later be refilled for
      // another package.
      statsPool.release(stats);
   }

   @Override public Object doInBackground(Object[] param) {
      if (statsManager != null) {
         PackageStats stats;
         UserHandle user = android.os.Process.myUserHandle();
         // Compute the sizes for all requested packages.
         for (String pkg : packages) {
            stats = statsPool.acquire();
            // A reused object still holds the sizes of an earlier package, so every size field is
            // zeroed before the new query.
            if (stats != null) {
               stats.packageName = pkg;
               stats.codeSize = 0;
               stats.cacheSize = 0;
               stats.dataSize = 0;
               stats.externalCodeSize = 0;
               stats.externalCacheSize = 0;
               stats.externalDataSize = 0;
               stats.externalObbSize = 0;
               stats.externalMediaSize = 0;
            } else {
               stats = new PackageStats(pkg);
            }
            // A failed internal query leaves ok false, which skips the second volume and publishes
            // the object with zeroed sizes.
            StorageStats internal = queryStats(statsManager, pkg, storageUuid, user);
            boolean ok = (internal != null);
            if (ok) {
               ok = fillStats(stats, internal, true);
            }
            // The second volume is queried only when the internal fill succeeded and a second UUID
            // was given.
            if (ok && (externalUuid != null)) {
               StorageStats external = queryStats(statsManager, pkg, externalUuid, user);
               ok = (external != null);
               if (ok) {
                  ok = fillStats(stats, external, false);
               }
            }
            delegate.publishUpdate(stats, ok);
         }
         // Returns 0 after publishing one update per package.
         return 0;
      }
      // Without a stats manager nothing is queried or published, and the package count is returned
      // instead.
      return packages.size();
   }

   /**
    * Any exception, including an unknown package, becomes null, so callers see only success or no
    * data. The method is synchronized on the class, so concurrent tasks query one at a time.
    */
   public static synchronized StorageStats queryStats(StorageStatsManager manager, String pkg,
                                                       UUID uuid, UserHandle user) {
      try {
         return manager.queryStatsForPackage(uuid, pkg, user);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      } catch (Exception e) {
         return null;
      }
   }

   public static synchronized boolean fillStats(PackageStats stats, StorageStats src,
                                                 boolean internal) {
      try {
         long appBytes = src.getAppBytes();
         long cacheBytes = src.getCacheBytes();
         long dataBytes = src.getDataBytes();
         // The stored data size excludes cache and never goes negative. With data 500 and cache
         // 120 it stores 380; with data 100 and cache 120 it stores 0.
         if (dataBytes >= cacheBytes) {
            dataBytes -= cacheBytes;
         } else {
            dataBytes = 0;
         }
         // The flag chooses between the internal fields and the external fields; the OBB and media
         // fields are never filled here.
         if (internal) {
            stats.codeSize = appBytes;
            stats.cacheSize = cacheBytes;
            stats.dataSize = dataBytes;
         } else {
            stats.externalCodeSize = appBytes;
            stats.externalCacheSize = cacheBytes;
            stats.externalDataSize = dataBytes;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }
}
