/*
 * Handles taps in a dialog that lists permissions, by opening the screen that can grant the tapped
 * one. Two special permissions get their own settings screens. Others are requested again when a
 * rationale applies, and otherwise lead to the app's details settings. The dialog closes only
 * after the chosen screen or request was started.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class PermissionItemClickListener implements AdapterView.OnItemClickListener {
    public final List permissions;
    public final AlertDialog dialog;
    public final PermissionHelper helper;
    public final Activity activity;

    public PermissionItemClickListener(PermissionHelper helper, List list, Activity activity, AlertDialog dialog) {
        this.helper = helper;
        this.permissions = list;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // A position outside the list is ignored, and the dialog stays open.
        if (i >= 0 && i < this.permissions.size()) {
            String permission = (String) this.permissions.get(i);
            if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                if (!PermissionHelper.startPackageIntent(this.helper, this.activity, "android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
                    // If the settings screen could not be started, the method returns early and
                    // the dialog stays open for another tap.
                    return;
                }
            } else if (permission.equals("android.permission.WRITE_SETTINGS")) {
                if (!PermissionHelper.startPackageIntent(this.helper, this.activity, "android.settings.action.MANAGE_WRITE_SETTINGS")) {
                    return;
                }
            } else if (PermissionHelper.shouldShowRationale(this.helper.host, permission)) {
                // Requests the helper's whole permission set with its callback id, not only the
                // tapped permission.
                PermissionHelper.requestPermissionsFor(this.helper.host, this.helper.permissions, this.helper.callbackId);
            } else if (!PermissionHelper.startPackageIntent(this.helper, this.activity, "android.settings.APPLICATION_DETAILS_SETTINGS")) {
                return;
            }
            this.dialog.dismiss();
        }
    }
}
