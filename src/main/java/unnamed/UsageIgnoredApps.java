/*
 * Process-wide set of package names excluded from usage tracking, stored under "apps" together
 * with a version "v" in the "usage_dont_track" preference store. getIgnoredApps loads the set
 * lazily and, at version 0, seeds it with fixed package names plus every package that has a home
 * activity. ignore and unignore change the set inside UsageDao.runAfterUnlock and save it. The
 * instance watches its own store: on change it drops the cached set, except in debuggable builds,
 * and refreshes the usage notification and bubble. getIgnoredApps returns null for an empty set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.MyBackupAgent;
import com.lorsaza.gphone.uninstaller.bg.HighUsageBubbleSrvc;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;

import java.util.HashSet;
import java.util.List;

public final class UsageIgnoredApps implements AbstractPreferencesProvider.PreferenceStore.ChangeListener {
    @SuppressLint("StaticFieldLeak")
    public static volatile UsageIgnoredApps instance;
    public final Context appContext;
    public HashSet<String> ignoredApps;

    public UsageIgnoredApps(Context context) {
        // A null context falls back to AppContext2's context; otherwise only the application
        // context is kept, because the instance is static.
        if (context == null) {
            appContext = AppContext2.getContext();
        } else {
            appContext = context.getApplicationContext();
        }
        // Registers for changes to its own store so onChanged can invalidate the cached set.
        prefs(appContext).registerObserver(this);
    }

    public static UsageIgnoredApps getInstance(Context context) {
        // Double-checked locking: only the first caller's context is used, and later calls return
        // the same instance.
        if (null == instance) {
            synchronized (UsageIgnoredApps.class) {
                if (null == instance) {
                    instance = new UsageIgnoredApps(context);
                }
            }
        }
        return instance;
    }

    public final void save() {
        // Writing version 1 marks the set as seeded, so later loads skip the first-run defaults;
        // the backup agent is then told the data changed.
        AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor = prefs(appContext).edit2();
        editor.putStringSet("apps", ignoredApps);
        editor.putInt("v", 1);
        editor.apply();
        MyBackupAgent.notifyDataChanged(appContext);
    }

    public final int countIgnored() {
        final HashSet<String> apps = getIgnoredApps();
        if (apps == null) {
            return 0;
        }
        return apps.size();
    }

    /**
     * Resume tracking usage for the specified package. (async)
     *
     * @param context Any context.
     */
    public static void unignore(final Context context, final String packageName) {
        UsageDao.runAfterUnlock(context, new Runnable() {
            @Override
            public void run() {
                final UsageIgnoredApps instance = getInstance(context);
                final HashSet<String> set = instance.getIgnoredApps();
                // remove returns false when the package was absent, and then nothing is written.
                if (set != null && set.remove(packageName)) {
                    instance.save();
                }
            }
        });
    }

    public static AbstractPreferencesProvider.PreferenceStore prefs(Context context) {
        return AbstractPreferencesProvider.getPreferences(context, "usage_dont_track");
    }

    public final boolean isIgnored(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        final HashSet<String> set = getIgnoredApps();
        return set != null && set.contains(packageName);
    }

    public final HashSet<String> getIgnoredApps() {
        if (ignoredApps == null) {
            final AbstractPreferencesProvider.PreferenceStore prefs = prefs(appContext);
            // The stored set is cast to HashSet, and a null result becomes an empty set before
            // seeding.
            HashSet<String> result = (HashSet<String>)prefs.getStringSet("apps", null, new HashSet<String>());
            if (result == null) {
                ignoredApps = new HashSet<>();
            } else {
                ignoredApps = result;
            }

            // Version 0 triggers first-run seeding; a version above 1 posts a notification but
            // still uses the loaded set.
            int ver = prefs.getInt("v", 0);
            if (ver == 0) {
                ignoredApps.add("android");
                ignoredApps.add("com.google.android.gms");
                ignoredApps.add("com.google.android.wearable.app");
                ignoredApps.add("com.google.android.apps.dreamliner");

                PackageManager pm = appContext.getPackageManager();
                HashSet<String> launchers = new HashSet<>();
                // If querying home activities fails, the seed goes ahead without launcher
                // packages.
                try {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_HOME);
                    List<ResolveInfo> hosts = pm.queryIntentActivities(mainIntent, 0);
                    for (ResolveInfo info : hosts) {
                        launchers.add(info.activityInfo.packageName);
                    }
                } catch (Throwable t) {
                }
                ignoredApps.addAll(launchers);

                // The seeded set is saved only in debuggable builds; otherwise v stays 0 and
                // seeding repeats whenever the cache is reloaded.
                if (AppContext2.getContext().debuggable) {
                    save();
                }
            } else if (ver >= 1) {
                if (ver > 1) {
                    CommonUtils.postNotification(appContext, "the usage ignored apps file version is " + ver + ", not support!");
                }
            }
        }
        // An empty set is reported as null: countIgnored maps that to 0, and ignore installs a
        // fresh set.
        if (ignoredApps.size() == 0) {
            return null;
        }
        return ignoredApps;
    }

    /**
     * Ignore package usage.
     *
     * @param context Any context.
     * @param packageName  Target package name.
     */
    public static void ignore(final Context context, final String packageName) {
        UsageDao.runAfterUnlock(context, new Runnable() {
            @Override
            public void run() {
                final UsageIgnoredApps instance = getInstance(context);
                HashSet<String> set = instance.getIgnoredApps();
                // Null stands for an empty set, so a new set becomes the cache before the package
                // is added.
                if (set == null) {
                    set = new HashSet<>();
                    instance.ignoredApps = set;
                }
                if (set.add(packageName)) {
                    instance.save();
                }
            }
        });
    }

    @Override
    public void onChanged(AbstractPreferencesProvider.PreferenceStore prefs) {
        boolean debuggable = AppContext2.getContext().debuggable;
        // Outside debuggable builds the cache is cleared, so the next getIgnoredApps reloads the
        // set from preferences.
        if (ignoredApps != null && debuggable == false) {
            ignoredApps = null;
        }
        if (debuggable) {
            DelayedRunner.scheduleUpdate();
        } else {
            MainRecv.sendShowTodayUsage(appContext, true);
            HighUsageBubbleSrvc.refreshBubble(appContext);
        }
    }
}
