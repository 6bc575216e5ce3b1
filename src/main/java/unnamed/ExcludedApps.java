package unnamed;

import android.content.Context;

import com.lorsaza.gphone.uninstaller.MyBackupAgent;

import java.util.Collection;
import java.util.HashSet;

/**
 * The apps the user keeps out of the most used apps, stored under "apps" with format version "v"
 * in mua_ignored.
 */
public final class ExcludedApps {
    public static AbstractPreferencesProvider.PreferenceStore getPrefs(Context context) {
        return AbstractPreferencesProvider.getPreferences(context, "mua_ignored");
    }

    /** The excluded packages, or null when there are none. */
    public static HashSet<String> getAll(Context context) {
        HashSet<String> apps = (HashSet<String>) getPrefs(context).getStringSet("apps", null, new HashSet<>());
        return apps == null || apps.isEmpty() ? null : apps;
    }

    /** Replaces the excluded packages and asks for a backup. */
    public static void save(Context context, Collection<String> packages) {
        AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor = getPrefs(context).edit2();
        editor.putStringSet("apps", new HashSet<>(packages));
        editor.putInt("v", 1);
        editor.apply();
        MyBackupAgent.notifyDataChanged(context);
    }
}
