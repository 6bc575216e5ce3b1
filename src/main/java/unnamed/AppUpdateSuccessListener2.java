/*
 * Handles a successful update-info query for an activity that is held only weakly. If the activity
 * has been collected, it posts a notification and stops. Otherwise it reads the activity's update
 * view model. For an immediate update it resumes an update flow that is already in progress. For a
 * flexible update it shows a snackbar once the download has finished.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;

public final class AppUpdateSuccessListener2 implements OnSuccessListener<AppUpdateInfo> {
    /**
     * Held weakly so that a pending listener does not keep a finished activity from being
     * garbage-collected.
     */
    public final WeakReference<FragmentActivity> activityRef;
    public final int requestCode;

    public AppUpdateSuccessListener2(WeakReference<FragmentActivity> activityRef, int requestCode) {
        this.activityRef = activityRef;
        this.requestCode = requestCode;
    }

    @Override
    public void onSuccess(AppUpdateInfo result) {
        final FragmentActivity act = activityRef.get();
        if (null == act) {
            CommonUtils.postNotification(AppContext.getInstance(), "onResume(): abort due to act is null");
            return;
        }

        final AppUpdateHelper.AppUpdateViewModel viewModel = AppUpdateHelper.AppUpdateViewModel.forActivity(act);
        // 2: immediate update, 1: flexible update
        if (viewModel.updateType == 2) {
            // The immediate-update check reads the info stored in the view model, not the result
            // passed to this callback.
            final AppUpdateInfo aui = viewModel.appUpdateInfo;
            final boolean isUpdateInProgress = null != aui &&
                    aui.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
            if (isUpdateInProgress) {
                viewModel.startUpdateFlow(act, requestCode);
            }
        } else if (viewModel.updateType == 1) {
            // The flexible branch uses the fresh result's install status, so the snackbar shows
            // only after the download has completed.
            if (null != result &&
                    result.installStatus() == InstallStatus.DOWNLOADED) {
                AppUpdateHelper.showUpdateDownloadedSnackbar(act);
            }
        }
    }
}
