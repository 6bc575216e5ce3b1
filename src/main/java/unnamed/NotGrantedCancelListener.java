package unnamed;

import android.content.DialogInterface;

import java.util.List;

/** Cancel in the not-granted dialog: the host is told which permissions stay denied. */
public final class NotGrantedCancelListener implements DialogInterface.OnClickListener {
    public final PermissionHelper helper;
    public final List<String> notGranted;

    public NotGrantedCancelListener(PermissionHelper helper, List<String> notGranted) {
        this.helper = helper;
        this.notGranted = notGranted;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((PermissionHelper.PermissionCallback) helper.host).showPermissionsRationale(helper.callbackId, notGranted);
    }
}
