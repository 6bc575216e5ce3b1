package unnamed;

import android.content.Context;

/**
 * Brings the most-used-apps list in line with the hourly job: refreshes it now when the job runs,
 * and drops the loaded list when the job stops, so no stale list is shown.
 */
public final class MostUsedAppsRefresher {
    private MostUsedAppsRefresher() {
    }

    public static void update(Context context) {
        if (MostUsedAppsJob.isJobEnabled(context, null, false)) {
            MuaCache.getInstance().startLoad(false);
        }
    }

    public static void cancel(Context context) {
        MuaCache cache = MuaCache.getInstance();
        synchronized (cache.lock) {
            cache.apps.clear();
            cache.loaded = false;
        }
    }
}
