/*
 * Watches Play Core install-state updates and, for status 11 only, shows the update-downloaded
 * snackbar. The activity is held weakly, so an activity that has been collected is simply skipped.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.google.android.play.core.install.InstallState;

import java.lang.ref.WeakReference;

public final class InstallStateObserver implements Observer<InstallState> {
    public final WeakReference<FragmentActivity> activityRef;

    public InstallStateObserver(WeakReference<FragmentActivity> ref) {
        activityRef = ref;
    }

    @Override
    public void onChanged(InstallState installState) {
        if (installState != null && installState.installStatus() == 11) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                AppUpdateHelper.showUpdateDownloadedSnackbar(activity);
            }
        }
    }
}
