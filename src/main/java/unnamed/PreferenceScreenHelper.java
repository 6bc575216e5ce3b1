/*
 * Lets a nested PreferenceScreen reopen the current activity at itself. setScreenIntent stores the
 * screen's key as an intent extra named extraKey that relaunches the calling activity's class.
 * getScreenKey reads that extra back from the relaunched activity's intent. findParentGroup
 * locates the group holding a given preference, searching the tree itself below API 26.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

/**
 * helpers for {@link PreferenceScreen}
 */
public final class PreferenceScreenHelper {

    /**
     * Extra name built by StringUtils2.classKey from this class and the suffix .psk; the writer in
     * setScreenIntent and the reader in getScreenKey both use this field.
     */
    public final static String extraKey = StringUtils2.classKey(PreferenceScreenHelper.class, new StringBuilder(), ".psk");

    /**
     * Finds the group holding the target; below API 26 the screen's tree is searched.
     */
    public static PreferenceGroup findParentGroup(PreferenceScreen container, Preference target) {
        if (container == null || target == null) {
            return null;
        }
        PreferenceGroup result;
        // Preference.getParent exists only from API 26 (O), so older devices fall back to a
        // depth-first search from the screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            result = findParentInGroup(container, target);
        } else {
            result = target.getParent();
        }
        return result;
    }

    /**
     * Depth-first search that returns the first group holding the target, matched by identity or
     * by an equal non-null key, and null when nothing matches. A different preference sharing the
     * target's key can win if the search reaches it first. Example: for screen > groupA > groupB >
     * target, the loop enters groupA and then groupB, and returns groupB.
     */
    public static PreferenceGroup findParentInGroup(PreferenceGroup container, Preference target) {
        String targetKey = target.getKey();
        for (int i = 0, max = container.getPreferenceCount(); i < max; i++) {
            Preference preference = container.getPreference(i);
            if (preference != null) {
                if (preference == target) {
                    //current group is parent
                    return container;
                }
                String key = preference.getKey();
                // A null target key never matches, because equals(null) is false, so such targets
                // are found by identity alone.
                if (key != null && key.equals(targetKey)) {
                    //same key as the target
                    return container;
                }
                // Nested groups are searched before the remaining siblings, and a null from one
                // branch lets the loop continue.
                if (preference instanceof PreferenceGroup) {
                    //nested group.
                    PreferenceGroup tmpResult = findParentInGroup((PreferenceGroup) preference, target);
                    if (tmpResult != null) {
                        //parent found.
                        return tmpResult;
                    }
                }
            }
        }
        return null;
    }

    /**
     * get the preference screen key that hosted under the current activity intent.
     */
    public static String getScreenKey(Activity activity) {
        Intent intent;
        // Returns null when the activity, its intent, its extras or the extra itself is missing.
        if (activity != null && (intent = activity.getIntent()) != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return bundle.getString(extraKey);
            }
        }
        return null;
    }

    /**
     * Sets an intent on the screen that relaunches the current activity class
     * with the screen's key as an extra.
     */
    public static void setScreenIntent(Activity activity, PreferenceScreen preferenceScreen) {
        // A screen that already has an intent is rejected rather than overwritten; this check runs
        // before the key check, so its message is the one thrown when both problems exist.
        if (preferenceScreen.getIntent() != null) {
            throw new IllegalArgumentException(StringUtils2.messageBuilder("you cannot define an Intent for a PreferenceScreen as we don't know how to hack it, pref key=").append(preferenceScreen.getKey()).toString());
        }
        String key = preferenceScreen.getKey();
        // TextUtils.isEmpty rejects null and "" alike, since the key is the only value carried to
        // the relaunched activity.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("you forgot to specify android:key value for preference screen!");
        }
        // The intent names the calling activity's own class, so the launched activity is the same
        // type and can read the key through getScreenKey.
        Intent indirectIntent = new Intent(activity, activity.getClass());
        indirectIntent.putExtra(extraKey, key);
        preferenceScreen.setIntent(indirectIntent);
    }

}
