/*
 * Wraps DialogFragment so that the framework calls in show, onStart, dismiss and onActivityCreated
 * cannot throw out to the caller. The static show first checks that a host activity exists and
 * that PermissionUtils.isWindowReady accepts it, and only then calls the instance show. After the
 * dialog starts, onStart caches its positive, negative and neutral buttons in public fields so
 * callers can reach them. Until onStart runs, or when the dialog is not an AlertDialog, those
 * fields stay null.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Set in onStart from the shown AlertDialog's buttons, and the same holds for the two fields
     * below; each can also be null if that dialog has no such button.
     */
    @Nullable
    public Button negativeButton;
    @Nullable
    public Button neutralButton;
    @Nullable
    public Button positiveButton;

    /**
     * Any Exception from super.show is dropped, so a failed show leaves the caller running with no
     * dialog added and no sign of failure.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void show(@NonNull FragmentManager fragmentManager, String str) {
        try {
            super.show(fragmentManager, str);
        } catch (Exception e) {
        }
    }

    /**
     * Generic, so the caller gets back the same subtype it passed in. It returns dr even when
     * dr.show threw, so a non-null result does not prove the dialog is on screen.
     */
    public static <T extends AlertDialogFragment> T show(Object obj, T dr, FragmentManager fragmentManager, String str) {
        FragmentActivity activity2;
        if (obj instanceof FragmentActivity) {
            activity2 = (FragmentActivity) obj;
        } else if (!(obj instanceof Fragment)) {
            return null;
        } else {
            activity2 = ((Fragment) obj).getActivity();
        }
        // obj must be a FragmentActivity, or a Fragment whose getActivity() result passes isWindowReady.
        // Otherwise nothing is shown and null is returned.
        if (activity2 == null || !PermissionUtils.isWindowReady(activity2)) {
            return null;
        }
        // This check runs only after the host checks pass, so a null dr with no ready window
        // returns null instead of throwing.
        if (dr == null) {
            throw new NullPointerException();
        }
        try {
            dr.show(fragmentManager, str);
        } catch (Exception e) {
        }
        return dr;
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
        }
        // The buttons are read after super.onStart because that call shows the dialog, and
        // AlertDialog buttons are not available before it is shown.
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            AlertDialog androidx_appcompat_app_AlertDialog = (AlertDialog) dialog;
            // -1, -2 and -3 are the values of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
            // BUTTON_NEUTRAL.
            this.positiveButton = androidx_appcompat_app_AlertDialog.getButton(-1);
            this.negativeButton = androidx_appcompat_app_AlertDialog.getButton(-2);
            this.neutralButton = androidx_appcompat_app_AlertDialog.getButton(-3);
        } else if (dialog instanceof android.app.AlertDialog) {
            android.app.AlertDialog alertDialog = (android.app.AlertDialog) dialog;
            this.positiveButton = alertDialog.getButton(-1);
            this.negativeButton = alertDialog.getButton(-2);
            this.neutralButton = alertDialog.getButton(-3);
        }
    }

    /**
     * Dismisses only when isWindowReady accepts getActivity(), which is null once the fragment is
     * detached; any exception from dismiss is dropped.
     */
    public void dismissIfAttached() {
        if (PermissionUtils.isWindowReady(getActivity())) {
            try {
                dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs super.onCreate itself, so a subclass's onCreate can call this in place of
     * super.onCreate. setStyle is applied only for a positive themeId; 0 or below keeps the
     * current style.
     */
    public void initStyle(Bundle savedInstanceState, int themeId) {
        super.onCreate(savedInstanceState);
        if (themeId > 0) {
            setStyle(DialogFragment.STYLE_NORMAL, themeId);
        }
    }

    /**
     * Catches Throwable, which is wider than the Exception caught in the other overrides.
     */
    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Throwable th) {
        }
    }
}
