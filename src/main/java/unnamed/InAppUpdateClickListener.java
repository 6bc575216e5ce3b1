/*
 * On click, finishes a Play in-app update for the given activity. It looks up the activity's view
 * model, calls completeUpdate() on its AppUpdateManager, and then clears the stored install state.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;

public final class InAppUpdateClickListener implements View.OnClickListener {

	public final FragmentActivity activity;

	public InAppUpdateClickListener(FragmentActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
        AppUpdateHelper.AppUpdateViewModel module = AppUpdateHelper.AppUpdateViewModel.forActivity(activity);
        // A missing view model throws here instead of being logged like the later failures.
        if (module == null) {
            throw new NullPointerException();
        }

        AppUpdateManager appUpdateManager;
        // Reading the manager is guarded on its own, so a failure here skips completeUpdate
        // entirely.
        try {
            appUpdateManager = module.helper.appUpdateManager;
        } catch (Throwable e) {
            AppContext.logError(e, "failed to complete in-app update", true);
            return;
        }
        try {
            appUpdateManager.completeUpdate();
            // installState is cleared only after completeUpdate() returns. If it throws, the previous state
            // stays and the error is logged.
            module.installState.setValue(null);
        } catch (Throwable e) {
            AppContext.logError(e, "failed to complete in-app update", true);
        }
    }
}
