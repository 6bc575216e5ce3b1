package unnamed;

import android.content.Context;

import java.util.HashSet;

/**
 * Adds key to the notification tracker's ignored apps, so its notifications are no longer
 * counted. A key already there leaves storage unwritten.
 */
public final class AddToSetTask implements Runnable {

    public final Context context;
    public final String key;

    public AddToSetTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public void run() {
        IgnoredAppsTracker tracker = IgnoredAppsTracker.getInstance(context);
        HashSet<String> entries = tracker.getIgnoredApps();
        // getIgnoredApps() returns null when empty, so a fresh set is stored in the field.
        if (entries == null) {
            entries = new HashSet<>();
            tracker.ignoredApps = entries;
        }
        if (entries.add(key)) {
            tracker.save();
        }
    }
}
