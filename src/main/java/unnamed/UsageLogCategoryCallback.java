/*
 * Activity task that asks a usage-category fragment to restart its loader, if the fragment still
 * exists when the task runs.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.uninstaller.Usage.UsageLogCategoryViewFrg;

import java.lang.ref.WeakReference;

public final class UsageLogCategoryCallback extends ActivityTask {
    public UsageLogCategoryCallback(final Fragment fragment) {
        super(fragment.getActivity());
        // The fragment is held weakly, so a pending task does not keep it alive; the field comes
        // from ActivityTask.
        this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void perform(Activity activity) {
        WeakReference<Fragment> frgWR = this.fragment;
        Fragment fragment;
        if (frgWR == null) {
            fragment = null;
        } else {
            fragment = frgWR.get();
        }
        // A collected fragment means nothing happens. A live one must be a
        // UsageLogCategoryViewFrg, or the cast throws.
        if (fragment != null) {
            ((UsageLogCategoryViewFrg) fragment).restartLoaderIfNeeded();
        }
    }
}
