package unnamed;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

/**
 * Keeps the update info in the view model and publishes the update types it allows: both
 * (FLEXIBLE | IMMEDIATE) while an update is available, none otherwise.
 */
public final class UpdateInfoSuccessListener implements OnSuccessListener<AppUpdateInfo> {
    public final AppUpdateHelper.AppUpdateViewModel viewModel;

    public UpdateInfoSuccessListener(AppUpdateHelper.AppUpdateViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        viewModel.appUpdateInfo = info;
        final boolean available = info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
        viewModel.allowedUpdateTypes.setValue(available ? 3 : 0);
    }
}
