package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed apps, one AppObj per package, shared by the app list pages. Each load or change
 * raises version and sends ACTION_LIST_CHANGED; the loaders of the pages fill the values that
 * take longer to get (dates, usage, sizes, categories) into the same objects.
 */
public final class AppListStore {
    public static final String ACTION_LIST_CHANGED = AppListStore.class.getName() + ".changed";

    /** Masks for loadApps. */
    public static final int USER_APPS = 1, SYSTEM_APPS = 2;

    private static volatile AppListStore instance;

    public static AppListStore getInstance() {
        if (instance == null) {
            synchronized (AppListStore.class) {
                if (instance == null) {
                    instance = new AppListStore();
                }
            }
        }
        return instance;
    }

    private final HashMap<String, AppObj> apps = new HashMap<>();
    /** 0 until the first load. */
    public volatile long version;
    public volatile boolean loading;
    private boolean loaded;

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized AppObj getApp(String packageName) {
        return apps.get(packageName);
    }

    /** Reads the installed apps again; runs off the main thread. */
    public void load(Context context) {
        loading = true;
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> infos = pm.getInstalledApplications(0);
            HashMap<String, AppObj> list = new HashMap<>(infos.size());
            for (ApplicationInfo info : infos) {
                list.put(info.packageName, newApp(pm, info));
            }
            synchronized (this) {
                apps.clear();
                apps.putAll(list);
                loaded = true;
                version++;
            }
        } finally {
            loading = false;
        }
        notifyChanged(context);
    }

    private static AppObj newApp(PackageManager pm, ApplicationInfo info) {
        AppObj app = new AppObj(info.packageName, info.packageName, 0, 0L, -1, 0);
        app.loadFromInfo(pm, info);
        return app;
    }

    private static void notifyChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LIST_CHANGED));
    }

    /**
     * Looks the packages up again after they were uninstalled or changed: gone ones leave the
     * store, the others are read anew. Returns how many entries changed.
     */
    public int refreshPackages(PackageManager pm, Collection<String> packages, boolean notify) {
        int count = 0;
        for (String packageName : packages) {
            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
            synchronized (this) {
                if (info == null) {
                    if (apps.remove(packageName) != null) {
                        count++;
                    }
                } else {
                    apps.put(packageName, newApp(pm, info));
                    count++;
                }
            }
        }
        if (count > 0) {
            synchronized (this) {
                version++;
            }
            if (notify) {
                notifyChanged(AppContext2.getInstance());
            }
        }
        return count;
    }

    /** The apps of the mask (USER_APPS, SYSTEM_APPS or both), in no order. */
    public synchronized ArrayList<AppObj> loadApps(Context context, int mask) {
        ArrayList<AppObj> list = new ArrayList<>(apps.size());
        for (AppObj app : apps.values()) {
            if ((mask & (app.userApp ? USER_APPS : SYSTEM_APPS)) != 0) {
                list.add(app);
            }
        }
        return list;
    }

    /**
     * Sorts by list mode: 0 name, 1 install date, 2 update date, 3 last used, 4 usage time,
     * 5 launches, 6 total size, 7 code size, 8 data size, 9 cache size, 10 note. Dates, usage
     * and sizes put the largest first; reverse turns the order round.
     */
    public static void sortApps(Context context, final int mode, boolean reverse, ArrayList<AppObj> list) {
        if (list == null) {
            return;
        }
        final Collator collator = Collator.getInstance();
        final Comparator<AppObj> byLabel = new Comparator<AppObj>() {
            @Override
            public int compare(AppObj a, AppObj b) {
                return collator.compare(a.label == null ? "" : a.label, b.label == null ? "" : b.label);
            }
        };
        Comparator<AppObj> comparator = new Comparator<AppObj>() {
            @Override
            public int compare(AppObj a, AppObj b) {
                int r;
                switch (mode) {
                case 1: r = Long.compare(b.firstInstallTime, a.firstInstallTime); break;
                case 2: r = Long.compare(b.lastUpdateTime, a.lastUpdateTime); break;
                case 3: r = Long.compare(b.getLastUsed(), a.getLastUsed()); break;
                case 4: r = Long.compare(b.getCacheTime(), a.getCacheTime()); break;
                case 5: r = Integer.compare(b.getUsageCount(), a.getUsageCount()); break;
                case 6: r = Long.compare(b.getTotalSize(), a.getTotalSize()); break;
                case 7: r = Long.compare(b.getCodeSize(), a.getCodeSize()); break;
                case 8: r = Long.compare(b.getDataTotal(), a.getDataTotal()); break;
                case 9: r = Long.compare(b.appSize >= 0 ? b.cacheSize : 0, a.appSize >= 0 ? a.cacheSize : 0); break;
                case 10:
                    r = collator.compare(a.extraLabel == null ? "" : a.extraLabel, b.extraLabel == null ? "" : b.extraLabel);
                    break;
                default: r = 0; break;
                }
                return r != 0 ? r : byLabel.compare(a, b);
            }
        };
        Collections.sort(list, reverse ? Collections.reverseOrder(comparator) : comparator);
    }

    /** Usage of the period (AppUsageLoader). */
    public synchronized void put(String packageName, long totalTime, int usedCount) {
        AppObj app = apps.get(packageName);
        if (app != null) {
            app.cacheTime = totalTime;
            app.usageCount = usedCount;
        }
    }

    /** The user's note on the app (AppLogLoader); searched and sorted as the extra label. */
    public synchronized void setNote(String packageName, String note) {
        AppObj app = apps.get(packageName);
        if (app != null) {
            app.extraLabel = note;
        }
    }

    /** Reads install and update dates and the version of the named packages (SetBundleTask). */
    public void processNames(Context context, Bundle args, HashSet<String> names, BaseAsyncLoader loader) {
        if (names == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        int index = 0;
        final int count = names.size();
        for (String packageName : names) {
            AppObj app = getApp(packageName);
            if (app != null && app.versionName == null) {
                app.setupPackageInfo(context, pm);
            }
            if (0 == (index++) % 10) {
                loader.publishProgress(context.getString(R.string.loading_dates_progress, index, count));
            }
        }
    }

    /** The packages whose sizes are not read yet (ClearCacheTask). */
    public synchronized Set<String> filterPackages(Set<String> packages) {
        HashSet<String> set = new HashSet<>();
        for (String packageName : packages) {
            AppObj app = apps.get(packageName);
            if (app != null && app.appSize < 0) {
                set.add(packageName);
            }
        }
        return set;
    }

    /** Sizes from PackageSizeCalculator; appSize 0 marks them read. */
    public synchronized void recordSizes(String packageName, long code, long data, long cache,
                                         long extCode, long extData, long extCache) {
        AppObj app = apps.get(packageName);
        if (app != null) {
            app.appSize = 0;
            app.codeSize = code;
            app.dataSize = data;
            app.cacheSize = cache + extCache;
            app.extCodeSize = extCode;
            app.extDataSize = extData;
        }
    }
}
