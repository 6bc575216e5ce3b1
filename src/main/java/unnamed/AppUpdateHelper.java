/*
 * Drives the Play Core in-app update for one activity. The view model builds a helper around an
 * AppUpdateManager and registers a listener that posts install states to LiveData. It then
 * requests update info, and the success and failure listeners run on the main thread. Update types
 * are bit flags (FLEXIBLE 1, IMMEDIATE 2). A caller sets updateType, checks isUpdateTypeAllowed,
 * then calls startUpdateFlow, which uses the stored info once and resets the allowed mask.
 * showUpdateDownloadedSnackbar offers a restart at most once for each view model.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

public final class AppUpdateHelper {
    //region In-App Update
    public static final class AppUpdateViewModel extends ViewModel {
        public final AppUpdateHelper helper;
        /**
         * Fed with postValue, so install states may arrive on any thread.
         */
        public final MutableLiveData<InstallState> installState;
        /**
         * Bit mask of the allowed types. A null value counts as 0 in isUpdateTypeAllowed and as an
         * error in startUpdateFlow.
         */
        public final SentinelLiveData<Integer> allowedUpdateTypes;
        /**
         * The single type to request; it starts as DONT_UPDATE, which is never allowed.
         */
        public int updateType;
        /**
         * Info consumed by startUpdateFlow; it is cleared after each attempt.
         */
        public AppUpdateInfo appUpdateInfo;
        public final InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState installState) {
                AppUpdateViewModel.this.installState.postValue(installState);
            }
        };
        /**
         * Set by showUpdateDownloadedSnackbar so that repeated calls show nothing.
         */
        public boolean flowStarted;

        public AppUpdateViewModel() {
            updateType = DONT_UPDATE;
            helper = new AppUpdateHelper(null);
            appUpdateInfo = null;

            // Registered here and unregistered in onCleared; the two calls must stay paired.
            helper.appUpdateManager.registerListener(installStateListener);

            installState = new MutableLiveData<>();
            allowedUpdateTypes = new SentinelLiveData<>();

            // Errors thrown while the request is issued are swallowed. Failures of the task itself
            // go to UpdateCheckFailureListener.
            try {
                Task<AppUpdateInfo> updateInfoTask = helper.requestUpdateInfo2();
                updateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UpdateInfoSuccessListener(this));
                updateInfoTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new UpdateCheckFailureListener(this));
            } catch (Throwable err) {
                // ignored
            }
        }

        public static AppUpdateViewModel forActivity(@NonNull FragmentActivity act) {
            // Scoped to the activity, so the same instance and its flags survive configuration
            // changes.
            return new ViewModelProvider(act).get(AppUpdateViewModel.class);
        }

        /**
         * Any other value, including the combined mask 3, gives "none".
         */
        public static String updateTypeName(int updateType) {
            switch (updateType) {
                case FLEXIBLE:
                    return "flexible";
                case IMMEDIATE:
                    return "immediate";
                default:
                    return "none";
            }
        }

        /**
         * A mask of 3 gives "immediate & flexible", 2 gives "immediate", 1 gives "flexible" and 0
         * gives "none".
         */
        public static String describeUpdateTypes(int updateType) {
            String desc = null;
            String immDesc = null;
            String flexDesc = null;

            if ((updateType & IMMEDIATE) == IMMEDIATE) {
                immDesc = updateTypeName(IMMEDIATE);
            }
            if ((updateType & FLEXIBLE) == FLEXIBLE) {
                flexDesc = updateTypeName(FLEXIBLE);
            }
            if (immDesc == null && flexDesc == null) {
                desc = updateTypeName(DONT_UPDATE);
            } else if (immDesc != null && flexDesc != null) {
                desc = immDesc + " & " + flexDesc;
            } else if (immDesc != null) {
                desc = immDesc;
            } else {
                desc = flexDesc;
            }
            return desc;
        }

        public boolean isUpdateTypeAllowed() {
            if (updateType == DONT_UPDATE) return false;
            Integer allowedTypes = allowedUpdateTypes.getValue();
            int allowed = allowedTypes == null ? 0 : allowedTypes;
            // All bits of updateType must be allowed. With allowed 3 and type 1 the result is
            // true; with allowed 2 and type 1 it is false.
            return (allowed & updateType) == updateType;
        }

        @Override
        public void onCleared() {
            helper.appUpdateManager.unregisterListener(installStateListener);
        }

        /**
         * Start app update flow. Should call this only after {@link #isUpdateTypeAllowed()} return {@code true}.
         * @param act parent activity
         * @param code update request code
         * @return {@code false} if flow is not started.
         */
        public boolean startUpdateFlow(Activity act, int code) {
            boolean started = false;
            int requestType = updateType;
            AppUpdateInfo info = this.appUpdateInfo;
            if (info == null) {
                String error = "start update flow error: app update info is null!";
                CommonUtils.postNotification(act, error);
                return false;
            }
            Integer allowedTypes = allowedUpdateTypes.getValue();
            if (allowedTypes == null) {
                String error = "start update flow error: no allowed update type!";
                CommonUtils.postNotification(act, error);
                return false;
            }
            int allowed = allowedTypes;
            // A type must be inside the mask and be exactly one flag. A request of 3 with an
            // allowed mask of 3 passes the mask test but is rejected here.
            if ((allowed & requestType) != requestType || (requestType != AppUpdateHelper.IMMEDIATE) && (requestType != AppUpdateHelper.FLEXIBLE)) {
                String error = new StringBuilder("start update flow error: request update type (")
                        .append(describeUpdateTypes(requestType))
                        .append(") is not allowed!")
                        .toString();
                CommonUtils.postNotification(act, error);
                return false;
            }

            // Play Core update type: 1 = immediate, 0 = flexible
            int updateType = requestType == AppUpdateHelper.IMMEDIATE ? 1 : 0;
            try {
                AppUpdateOptions options = AppUpdateOptions.defaultOptions(updateType);
                // No flow is started when the info does not allow these options.
                started = helper.appUpdateManager.startUpdateFlowForResult(info, act, options, code);
            } catch (Throwable err) {
                // Failures are logged instead of thrown, and the call reports false.
                AppContext.logError(err, "failed to start app update flow", true);
                started = false;
            }

            // Cleared whether or not the flow started, so a second call fails with "app update
            // info is null" until new info is stored.
            this.appUpdateInfo = null;
            allowedUpdateTypes.setValueWithFlag(0, false);
            if (!started) {
                Throwable err = new Exception("start update flow error: failed to start!");
                AppContext.logError(err, "start update flow error: failed to start!", true);
            }
            return started;
        }
    }

    public interface AppUpdateCallback {
    }

    /**
     * DONT_UPDATE is 0, so it sets no bit in any mask.
     */
    public static final int DONT_UPDATE = 0;
    private static final int FLEXIBLE = 1;
    private static final int IMMEDIATE = 2;

    public final AppUpdateManager appUpdateManager;

    public static boolean isSupported() {
        // True on API 21 and higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public AppUpdateHelper(@SuppressWarnings("unused") AppUpdateCallback callback) {
        Context ctx = AppContext.getInstance();
        // The manager is built from the application context, not from an activity.
        this.appUpdateManager = AppUpdateManagerFactory.create(ctx);
    }

    // Asks the Play update service for the update info of this package
    public final Task<AppUpdateInfo> requestUpdateInfo2() {
        return appUpdateManager.getAppUpdateInfo();
    }

    public static void showUpdateDownloadedSnackbar(@NonNull FragmentActivity act) {
        AppUpdateViewModel vm = AppUpdateViewModel.forActivity(act);
        // The flag is set before the snackbar is built, so a second call returns at once.
        if (vm.flowStarted) return;
        vm.flowStarted = true;

        // An indefinite snackbar on the activity's content view stays until it is dismissed or its
        // action is used.
        Snackbar snack = Snackbar.make(act.findViewById(android.R.id.content), act.getString(R.string.bl_app_update_downloaded), Snackbar.LENGTH_INDEFINITE);
        int fontColor = ThemeUtils.adjustForTheme(act, ContextCompat.getColor(act, R.color.bl_material_grey_100));
        // Action text uses a theme-adjusted grey at 70% alpha.
        fontColor = ColorHelper.applyAlpha(fontColor, .7f);
        ((SnackbarContentLayout) ((ViewGroup) snack.getView()).getChildAt(0)).getActionView().setTextColor(fontColor);
        String actionText = act.getString(R.string.bl_restart).toUpperCase(LocaleManager.getAppLocale());
        final View.OnClickListener actionClick = new InAppUpdateClickListener(act);
        snack.setAction(actionText, actionClick);

        final View view = snack.getView();
        // On tablets with a light status bar, the bottom margin grows by the navigation bar height
        // so the snackbar sits above that bar.
        if (BarUtils.isTablet(act) && BarUtils.isLightStatusBar(act)) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            lp.bottomMargin = lp.bottomMargin + BarUtils.getNavigationBarHeight(act);
            view.setLayoutParams(lp);
        }

        snack.show();
    }
    //endregion
}
