/*
 * Logs a failed update-info request with the application context. The view model passed to the
 * constructor is not kept.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.play.core.tasks.OnFailureListener;

public class UpdateCheckFailureListener implements OnFailureListener {

    public UpdateCheckFailureListener(@NonNull AppUpdateHelper.AppUpdateViewModel viewModel) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        CommonUtils.logError(AppContext.getInstance(), "get update availability failure", e);
    }
}
