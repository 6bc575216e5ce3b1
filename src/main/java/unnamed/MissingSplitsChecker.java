/*
 * Caches, for the life of the process, whether Play Core reports missing required splits. A double
 * check under the class lock creates the manager at most once. Later calls return the cached
 * answer whatever context they pass.
 */
package unnamed;

import android.content.Context;

import com.google.android.play.core.missingsplits.MissingSplitsManager;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;

public final class MissingSplitsChecker {
    public static Boolean missingSplits = null;

    public static boolean hasMissingSplits(Context context) {
        if (missingSplits == null) {
            synchronized (MissingSplitsChecker.class) {
                if (missingSplits == null) {
                    MissingSplitsManager manager =
                            MissingSplitsManagerFactory.create(context);
                    missingSplits = manager.isMissingRequiredSplits();
                }
            }
        }
        return missingSplits;
    }
}
