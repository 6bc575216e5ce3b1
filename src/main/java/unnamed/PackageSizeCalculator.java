/*
 * Collects per-app storage sizes and blocks the caller until every requested package has reported
 * or a watchdog gives up. calculate fills pendingPackages, requests sizes through reflective
 * getPackageSizeInfo before Oreo or a StorageStatsTask from Oreo on, then waits on lock. Each
 * result reaches PackageStatsObserver, which removes the package from the pending set and forwards
 * sizes and progress to onSizeResult. finish, called from onStatsReady once the set is empty or by
 * the watchdog, clears what is left and wakes the waiting thread.
 */
package unnamed;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PackageSizeCalculator {
    public int appCount;
    public final Context context;
    /**
     * Set by finish so its cleanup runs once per request; calculate clears it when a non-empty
     * request starts.
     */
    public boolean done;
    public final Object lock;
    public final PackageStatsObserver observer;
    public final Action watchdog;
    /**
     * Packages still awaiting a result; remove-then-size steps also run under its monitor so each
     * progress value matches one removal.
     */
    public final Set<String> pendingPackages = Collections.newSetFromMap(new ConcurrentHashMap());

    /**
     * local is true for real statistics; false with all sizes -1 means the size could not be read.
     */
    public abstract void onSizeResult(String packageName, boolean local, int progress, int max, long codeSize, long dataSize, long cacheSize, long extCode, long extData, long extCache);
    public final class PackageStatsObserver extends PackageSizeObserver {
        public PackageStatsObserver() {
        }

        @Override 
        public void onPackageChanged(String pkgName) {
            int progress;
            synchronized (pendingPackages) {
                pendingPackages.remove(pkgName);
                // Example: appCount 10 with 3 still pending gives progress 7.
                progress = appCount - pendingPackages.size();
            }
            int appCount2 = appCount;
            onSizeResult(pkgName, false, progress, appCount2, -1, -1, -1, -1, -1, -1);
        }

        @Override
        public void onStatsReady(PackageStats stats, boolean succeeded) {
            int appCount2;
            int progress;
            String pkgName = stats.packageName;
            synchronized (pendingPackages) {
                pendingPackages.remove(pkgName);
                progress = appCount - pendingPackages.size();
            }
            long codeSize = stats.codeSize;
            long dataSize = stats.dataSize;
            long cacheSize = stats.cacheSize;
            // External code includes OBB files and external data includes media, giving three
            // internal and three external totals.
            long extCode = stats.externalCodeSize + stats.externalObbSize;
            long extData = stats.externalDataSize + stats.externalMediaSize;
            long extCache = stats.externalCacheSize;
            onSizeResult(pkgName, true, progress, appCount, codeSize, dataSize, cacheSize, extCode, extData, extCache);
            PackageSizeCalculator calculator = PackageSizeCalculator.this;
            // Only the result that empties the pending set triggers finish, which wakes calculate.
            if (!calculator.done && calculator.isComplete()) {
                calculator.finish();
            }
        }
    }

    public PackageSizeCalculator(Context context) {
        this.context = context.getApplicationContext();
        this.lock = new Object();
        this.observer = new PackageStatsObserver();

        this.watchdog = new Action() {
            @Override
            public void run() {
                CommonUtils.postNotification(PackageSizeCalculator.this.context, "calc pkg size: force stop");
                finish();
            }
        };
    }

    public final void finish() {
        // The first call per request sets done, posts a notice naming each package that never
        // reported, empties the set and notifies lock; emptying the set lets the wait loop in
        // calculate exit.
        if (done) {
            return;
        }
        done = true;

        synchronized (pendingPackages) {
            int n = pendingPackages.size();
            if (n > 0) {
                CommonUtils.postNotification(context, "calc pkg size: failed to get app size for " + n + " apps");
                for (String nextPackage : pendingPackages) {
                    CommonUtils.postNotification(context, nextPackage);
                }
                CommonUtils.postNotification(context, "calc pkg size: failed to get app size end");
                pendingPackages.clear();
            }
        }
        CommonUtils.postNotification(context, "calc pkg size: ask to stop");

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public final void startWatchdog() {
        int n;
        synchronized (pendingPackages) {
            n = pendingPackages.size();
        }
        // 100 ms per pending package, at least one minute. Example: 300 apps give 60 s, 1000 give
        // 100 s.
        long interval = Math.max(100L * n, 60000L);

        String msg = StringUtils2.buildMessage("calc pkg size: watchdog for ", n, " apps");
        UsageDao.isAppBlocked(context, msg, System.currentTimeMillis() + interval);

        MainThreadPoster poster = MainThreadPoster.instance;
        // Removing the earlier post first leaves only one watchdog pending.
        poster.removeCallbacks(watchdog);
        poster.postDelayed(watchdog, interval);
    }

    public final boolean isComplete() {
        synchronized (pendingPackages) {
            return pendingPackages.size() == 0;
        }
    }

    /**
     * Returns true on every path; an empty set returns at once without touching pendingPackages or
     * posting notices.
     */
    public final boolean calculate(Set<String> packages) {
        appCount = packages.size();

        boolean requested;
        if (appCount == 0) {
            requested = true;
        }
        else {
            pendingPackages.clear();
            // The set is filled before any request so results arriving immediately find their
            // package.
            pendingPackages.addAll(packages);
            done = false;

            CommonUtils.postNotification(context, StringUtils2.buildMessage("calc pkg size: begin ", appCount, " apps"));

            Context context = this.context;
            PackageManager pm = context.getPackageManager();

            if (!PermissionUtils.isOreoOrLater()) {
                PackageSizeObserver.ObserverStub stub = observer.stub;
                if (stub == null) {
                    packages.size();
                } else {
                    for (String pkgName : packages) {
                        // The reflective lookup runs once and is cached in DumpWriter; a failed
                        // lookup caches null, so each later package goes straight to
                        // onPackageChanged.
                        if (!DumpWriter.sizeInfoLookedUp) {
                            DumpWriter.sizeInfoLookedUp = true;

                            try {
                                DumpWriter.sizeInfoMethod = PackageManager.class.getMethod(
                                        "getPackageSizeInfo",
                                        String.class,
                                        IPackageStatsObserver.class);
                            } catch (Throwable e) {
                                CommonUtils.postNotification(AppContext.getInstance(), "failed to find getPackageSizeInfo()");
                                DumpWriter.sizeInfoMethod = null;
                            }
                        }

                        boolean ok = false;
                        Method method = DumpWriter.sizeInfoMethod;
                        if (method != null) {
                            try {
                                method.invoke(pm, pkgName, stub);
                                ok = true;
                            } catch (Throwable e) {
                            }
                        }
                        // A package whose request could not be issued is reported as failed at
                        // once.
                        if (!ok) {
                            observer.onPackageChanged(pkgName);
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean fall = true;
                Context context2 = AppContext.getInstance();
                if (context2 == null) {
                    fall = true;
                }
                else if (PermissionUtils.hasAllPermissions(context2, new String[]{"android.permission.PACKAGE_USAGE_STATS"})) {
                    UUID internal = StorageUtils.getDefaultUuid();
                    StorageManager ss = context2.getSystemService(StorageManager.class);

                    // first readable, non-primary public volume
                    UUID external = null;
                    for (VolumeInfo volume : StorageUtils.getVolumes(ss)) {
                        if (!volume.isPrimary() && volume.getType() == 0) {
                            // A volume whose readability check throws is still treated as mounted;
                            // external stays null if no volume yields a UUID.
                            boolean isMounted = true;
                            try {
                                isMounted = volume.isMountedReadable();
                            } catch (Throwable e) {
                            }

                            if (isMounted) {
                                File path = volume.getPath();
                                if (path != null && path.exists()) {
                                    external = StorageUtils.getUuidForPath(ss, path);
                                    if (external != null) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    StorageStatsTask storageStatsTask = new StorageStatsTask(context2, observer, packages, internal, external);
                    storageStatsTask.execute();
                    fall = false;
                }

                if (fall) {
                    Iterator<String> it = packages.iterator();
                    while (it.hasNext()) {
                        observer.onPackageChanged(it.next());
                    }
                }
            }

            // If every package already failed synchronously the set is empty and no wait is
            // needed; otherwise the watchdog is armed first.
            if (!isComplete()) {
                startWatchdog();

                synchronized (lock) {
                    // Waiting inside an isComplete loop means spurious wakeups and interrupts just
                    // recheck the set.
                    while (!isComplete()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // Cancelled once results are complete so the watchdog does not fire after this
                // request.
                MainThreadPoster.instance.removeCallbacks(watchdog);
            }
            requested = true;
            CommonUtils.postNotification(context, "calc pkg size: end");
        }
        return requested;
    }
}
