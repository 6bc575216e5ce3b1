package unnamed;

import android.os.Bundle;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A list adapter whose rows can be checked, keyed by package name, so the checks survive a reload
 * of the rows.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public static final String KEY_CHECKED = StringUtils2.concat(new StringBuilder(), BaseListAdapter.class.getName(), ".c");

    public final HashSet<String> checkedPackages = new HashSet<>();

    public final boolean isChecked(String pkg) {
        return checkedPackages.contains(pkg);
    }

    /** Flips the check of the package; the rows show it at once. */
    public final void toggle(String pkg) {
        if (!checkedPackages.remove(pkg)) {
            checkedPackages.add(pkg);
        }
        notifyDataSetChanged();
    }

    public final int getCheckedCount() {
        return checkedPackages.size();
    }

    public final void clearChecked() {
        checkedPackages.clear();
    }

    public final void saveState(Bundle outState) {
        outState.putStringArrayList(KEY_CHECKED, new ArrayList<>(checkedPackages));
    }

    public final void restoreState(Bundle state) {
        ArrayList<String> checked = state.getStringArrayList(KEY_CHECKED);
        if (null != checked) {
            checkedPackages.clear();
            checkedPackages.addAll(checked);
        }
    }
}
