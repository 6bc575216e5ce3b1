/*
 * Adds a "don't ask again" checkbox to alert dialogs and stores its state in the
 * "DontAskAgainDlgs" store. For each key, the store holds the flag itself, a "_lct" time and a
 * "_c" count of how often the dialog was shown. The checkbox only appears once the count goes
 * above showThreshold.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

abstract public class DontAskAgainDialogFragment extends ButtonColorDialogFragment {
    public static LabeledEntry getDontAskAgainPrefs(final Context context) {
        return SharedDataCache.get(context, "DontAskAgainDlgs");
    }

    public static boolean isDontAskAgain(final Context context, final String key) {
        return getDontAskAgainPrefs(context).getBoolean(key, false);
    }

    /**
     * With the default of 1, the first showing has count 1 and no checkbox; from the second
     * showing the count is 2 or more, so the checkbox is added.
     */
    public int showThreshold = 1;

    @Override
    public void onStart() {
        super.onStart();
    }

    public static void setDontAskAgain(final Context context, final String key, final boolean val) {
        final PrefStore2.Editor editor = getDontAskAgainPrefs(context).edit();
        editor.putBoolean(key, val);
        // The time is set only when the flag is turned on; clearing the flag resets it to 0.
        editor.putLong(key + "_lct", val ? System.currentTimeMillis() : 0);
        editor.apply();
    }

    public void addDontAskAgainCheckbox(final Context context,
            final String key, final AlertDialog.Builder builder,
            final Bundle savedInstanceState) {
        // The count rises only on a fresh creation, not when the dialog is restored from saved
        // state, and it stops at Integer.MAX_VALUE instead of wrapping to a negative value.
        if (savedInstanceState == null) {
            final PrefStore2 pref = getDontAskAgainPrefs(context);
            int count = pref.getInt(key + "_c", 0);
            if (count != Integer.MAX_VALUE) {
                count += 1;
            }

            final PrefStore2.Editor editor = pref.edit();
            editor.putInt(key + "_c", count);
            editor.apply();
        }

        if (getDontAskAgainPrefs(context).getInt(key + "_c", 0) > showThreshold) {
            final View dontAskAgain = LayoutInflater.from(context).inflate(
                    LayoutIds.gab_dont_ask_again_dlg_frg, null);
            final CheckBox checkBox = (CheckBox) CommonUtils.findViewByIdSafe(dontAskAgain, R.id.dont_ask_again);

            if (this instanceof BaseAlertFragment) {
                checkBox.setText(StringIds.bab_dont_show_again);
            }

            checkBox.setOnCheckedChangeListener(new DontAskAgainCheckedListener(this, context, key));
            builder.setView(dontAskAgain);
        }
    }
}
