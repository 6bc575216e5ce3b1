/*
 * Keeps a process-wide set of package names stored in the "noty_dont_track" preferences. The set
 * is read lazily into ignoredApps, dropped by onChanged when the preferences change, and written
 * back with a version number by save. Callers go through getInstance, and isIgnored and getEntries
 * read the cached set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.MyBackupAgent;

import java.util.HashSet;

import unnamed.AbstractPreferencesProvider.PreferenceStore;

public final class IgnoredAppsTracker implements AbstractPreferencesProvider.PreferenceStore.ChangeListener {
    @SuppressLint("StaticFieldLeak")
    public static volatile IgnoredAppsTracker instance;
    public final Context context;
    public HashSet<String> ignoredApps;

    public IgnoredAppsTracker(Context context) {
        // A null context falls back to the app object; otherwise the application context is kept,
        // so the singleton holds no activity.
        if (context == null)
            this.context = AppContext2.getApp();
        else
            this.context = context.getApplicationContext();
        getPrefs(this.context).registerObserver(this);
    }

    public static IgnoredAppsTracker getInstance(Context context) {
        // Double-checked locking on the volatile field builds one instance even when threads race.
        if (instance == null) {
            synchronized (IgnoredAppsTracker.class) {
                if (instance == null) {
                    instance = new IgnoredAppsTracker(context);
                }
            }
        }
        return instance;
    }

    public final void save() {
        // Writes the cached set with version 1, then notifies MyBackupAgent that data changed.
        PreferenceStore.PreferenceEditor editor = getPrefs(context).edit2();
        editor.putStringSet("apps", ignoredApps);
        editor.putInt("v", 1);
        editor.apply();
        MyBackupAgent.notifyDataChanged(context);
    }

    public static PreferenceStore getPrefs(Context context) {
        return AbstractPreferencesProvider.getPreferences(context, "noty_dont_track");
    }

    public final boolean isIgnored(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;

        final HashSet<String> apps = getIgnoredApps();
        return apps != null && apps.contains(packageName);
    }

    public final HashSet<String> getEntries() {
        return getIgnoredApps();
    }

    public final HashSet<String> getIgnoredApps() {
        if (ignoredApps == null) {
            final PreferenceStore store = getPrefs(context);
            HashSet<String> apps = (HashSet<String>) store.getStringSet("apps", null, new HashSet<>());
            if (apps == null) {
                ignoredApps = new HashSet<>();
            } else {
                ignoredApps = apps;
            }

            // A version above 1 only triggers a notification; the loaded set is still used.
            int ver = store.getInt("v", 0);
            if (ver > 1 && ver > 1) {
                CommonUtils.postNotification(this.context, "the noty ignored apps file version is " + ver + ", not support!");
            }
        }

        // An empty set stays cached but is reported as null, so callers must treat null as none,
        // as isIgnored does.
        if (ignoredApps.size() == 0)
            return null;

        return ignoredApps;
    }

    @Override
    public void onChanged(PreferenceStore store) {
        // A dropped cache reloads on the next getIgnoredApps call. In a debuggable build a delayed
        // task is scheduled instead.
        final boolean changed = AppContext2.getApp().debuggable;
        if (ignoredApps != null && !changed) {
            ignoredApps = null;
        }
        if (changed)
            DelayedTaskScheduler.schedule();
    }
}
