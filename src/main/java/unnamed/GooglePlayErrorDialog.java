/*
 * Shows the Google Play services error dialog for the current availability code and finishes the
 * host activity when that dialog is dismissed. showIfNeeded looks the dialog up by tag first and
 * only creates a new fragment when none is attached. onCreateDialog asks CommonUtils for the
 * availability code and hands it to GoogleApiAvailability to build the dialog. onDismiss closes
 * the activity before the superclass handles the dismissal.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.GoogleApiAvailability;

public final class GooglePlayErrorDialog extends ButtonColorDialogFragment {

    /**
     * Fragment tag of this dialog, taken from the class name.
     */
    public static final String dialogTag = GooglePlayErrorDialog.class.getName();


    /**
     * Returns true without creating anything while a fragment tagged dialogTag is attached;
     * otherwise the result is whatever showDialogSafely reports for the new fragment.
     */
    public static boolean showIfNeeded(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(dialogTag) != null) {
            // the dialog is showing ...
            return true;
        }
        GooglePlayErrorDialog dialog = new GooglePlayErrorDialog();
        return showDialogSafely(activity, dialog, fm, dialogTag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // getActivity returns null once the fragment is detached, so finish is guarded. The
        // activity is finished before super.onDismiss runs.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The availability code read here chooses which error dialog is built below.
        int available = CommonUtils.getPlayServicesAvailability(activity);
        if (available == com.google.android.gms.common.ConnectionResult.SUCCESS)
        {
            // nothing to resolve, no dialog
            return null;
        }

        // The code from CommonUtils is passed unchanged, with -1 as the request code argument of
        // getErrorDialog.
        return GoogleApiAvailability.getInstance()
                .getErrorDialog(activity, available,
                        -1);
    }
}
