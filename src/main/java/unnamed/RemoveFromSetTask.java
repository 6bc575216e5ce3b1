/*
 * Runnable that removes one key from the set returned by IgnoredAppsTracker, editing that set
 * directly before asking the tracker to save.
 */
package unnamed;

import android.content.Context;

import java.util.HashSet;

public final class RemoveFromSetTask implements Runnable {

    public final Context context;
    public final String key;

    public RemoveFromSetTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public void run() {
        IgnoredAppsTracker tracker = IgnoredAppsTracker.getInstance(context);
        HashSet<String> entries = tracker.getIgnoredApps();
        // persist only when the key was actually present
        if (entries != null && entries.remove(key)) {
            tracker.save();
        }
    }
}
