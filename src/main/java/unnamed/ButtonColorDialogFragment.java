/*
 * Base for the app's alert dialogs that keeps a text color for each of the positive, negative and
 * neutral buttons and applies them when the dialog starts and whenever one is changed. The dialog
 * itself is a SafeDialog styled with the GAB dialog theme. showDialogSafely and dismissIfAttached
 * check that the host activity's window is still valid before they show or dismiss, so these calls
 * become no-ops instead of failing. setupDialog turns the numeric style into window features for
 * AppCompat dialogs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class ButtonColorDialogFragment extends AlertDialogFragment {
    public ColorStateList positiveTextColor;
    public ColorStateList negativeTextColor;
    public ColorStateList neutralTextColor;

    /**
     * Accepts either a FragmentActivity or a Fragment as host; any other type is logged as an
     * error and the call returns false without showing.
     */
    public static boolean showDialogSafely(final Object activityOrFragment,
            final DialogFragment frg, final FragmentManager frgm,
            String tag) {
        FragmentActivity activity;
        if (activityOrFragment instanceof FragmentActivity) {
            activity = (FragmentActivity) activityOrFragment;
        } else if (activityOrFragment instanceof Fragment) {
            activity = ((Fragment) activityOrFragment).getActivity();
        }
        else {
            String errMsg = "blBaseGgDlgFrg.show error, oActivityOrFragment="
                    + activityOrFragment.getClass().getName();
            AppContext.logError(new IllegalStateException(errMsg), errMsg, true);
            return false;
        }

        // When there is no activity or its window is not valid, a notification naming the fragment
        // class and tag is posted and nothing is shown.
        if ((activity == null) || !PermissionUtils.isWindowValid(activity)) {
            CommonUtils.postNotification(activity, "CanCommit() return false for "
                    + frg.getClass().getName() + " tag=" + tag);
            return false;
        }

        frg.show(frgm, tag);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Colors set before the dialog existed take effect here, once the buttons are available.
        applyButtonColors();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new SafeDialog(getActivity(), getTheme());
    }

    public final void applyButtonColors() {
        // A color is applied only when both the color and the matching button are non-null.
        if (getDialog() instanceof AlertDialog) {
            if ((positiveTextColor != null) && (positiveButton != null))
                positiveButton.setTextColor(positiveTextColor);
            if ((negativeTextColor != null) && (negativeButton != null))
                negativeButton.setTextColor(negativeTextColor);
            if ((neutralTextColor != null) && (neutralButton != null))
                neutralButton.setTextColor(neutralTextColor);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate is replaced by initStyle, which applies the dialog theme to this
        // fragment.
        super.initStyle(savedInstanceState, R.style.Theme_GAB_Dialog);
    }

    @Override
    public void dismissIfAttached() {
        final FragmentActivity activity = getActivity();
        if ((activity == null) || !PermissionUtils.isWindowValid(activity)) {
            return;
        }

        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * An unknown button id returns without storing anything or reapplying colors.
     */
    public void setButtonColor(int which, ColorStateList colorStateList) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            positiveTextColor = colorStateList;
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            negativeTextColor = colorStateList;
        } else if (which == AlertDialog.BUTTON_NEUTRAL) {
            neutralTextColor = colorStateList;
        } else {
            return;
        }

        applyButtonColors();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog dlg = (AppCompatDialog) dialog;
            // Style 3 also blocks focus and touch, and then falls through. Styles 1, 2 and 3 all
            // drop the title, and any other style leaves an AppCompat dialog unchanged.
            switch (style) {
                case 3:
                    // no input: the window can neither take focus nor touches
                    dialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // fall through
                case 2:
                case 1:
                    dlg.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        } else {
            super.setupDialog(dialog, style);
        }
    }
}
