/*
 * Caches, per package, whether the package manager offers a launch intent, and orders processes by
 * oom_score_adj, then oom_score, then name.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.collection.SimpleArrayMap;

import com.jaredrummler.android.processes.models.AndroidProcess;

import java.util.Comparator;

@Deprecated
public final class PackageUtils {
    /**
     * The class lock guards the lazily created shared cache. The first lookup for a package asks
     * getLaunchIntentForPackage and stores the answer; later lookups return the stored Boolean,
     * and nothing in this method refreshes an entry.
     */
    public static synchronized boolean isLaunchable(PackageManager packageManager, String packageName) {
        boolean z = false;
        if (launchableCache == null) {
            launchableCache = new SimpleArrayMap<>();
        }
        Boolean bool = (Boolean) launchableCache.getOrDefault(packageName, null);
        if (bool == null) {
            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                z = true;
            }
            bool = Boolean.valueOf(z);
            launchableCache.put(packageName, bool);
        }
        return bool.booleanValue();
    }

    /**
     * Null until the first isLaunchable call creates it.
     */
    public static SimpleArrayMap<String, Boolean> launchableCache;

    public static final class ProcessOomComparator implements Comparator<AndroidProcess> {

        @Override
        public int compare(AndroidProcess lhs, AndroidProcess rhs) {
            // Lower oom_score_adj sorts first: -100 against 0 returns -1. If either value can't be
            // read or parsed, or the two are equal, control falls through to oom_score.
            try {
                int lhsOomScoreAdj = Integer.parseInt(lhs.read("oom_score_adj"));
                int rhsOomScoreAdj = Integer.parseInt(rhs.read("oom_score_adj"));
                if (lhsOomScoreAdj < rhsOomScoreAdj) {
                    return -1;
                }
                if (lhsOomScoreAdj > rhsOomScoreAdj) {
                    return 1;
                }
            } catch (Exception ignore) {
            }
            // Same rule on oom_score; a read or parse failure, or equal scores, falls through to
            // the name.
            try {
                int lhsOomScore = Integer.parseInt(lhs.read("oom_score"));
                int rhsOomScore = Integer.parseInt(rhs.read("oom_score"));
                if (lhsOomScore < rhsOomScore) {
                    return -1;
                }
                if (lhsOomScore > rhsOomScore) {
                    return 1;
                }
            } catch (Exception ignore) {
            }
            // Case-insensitive name comparison breaks the remaining ties.
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    }
}
