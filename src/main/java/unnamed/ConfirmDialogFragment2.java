/*
 * Shows a confirm dialog with up to three buttons and routes each button to a listener, passing
 * the dialog's tag. show stores the title, message and button labels in the fragment's arguments,
 * makes a fragment host the target, and adds the dialog through the inherited show. onCreateDialog
 * later reads those arguments back to build an AlertDialog. The buttons and cancelling reach the
 * target fragment first and the activity second, through ConfirmListener or
 * NeutralConfirmListener. A dialog already registered under the same tag is returned instead of a
 * new one.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 选项对话框包装类。
 */
public class ConfirmDialogFragment2 extends AlertDialogFragment {
    /**
     * The argument keys are prefixed with the class name so they do not clash with other keys in
     * the same Bundle. show writes them and onCreateDialog reads them back.
     */
    public static final String CLASS_NAME = ConfirmDialogFragment2.class.getName();
    public static final String KEY_TITLE = CLASS_NAME + ".t";
    public static final String KEY_MESSAGE = CLASS_NAME + ".m";
    public static final String KEY_OK = CLASS_NAME + ".ok";
    public static final String KEY_CANCEL = CLASS_NAME + ".cancel";
    public static final String KEY_NEUTRAL = CLASS_NAME + ".neutral";

    /**
     * 显示对话框。
     *
     * @param target 宿主。
     * @param tag    标签。
     * @param <T>    类型。
     * @return 对话框。
     */
    public static <T extends ConfirmDialogFragment2> T show(Object target, String tag, CharSequence title,
                                                            CharSequence message, String ok, String cancel, T frg) {
        // Passes a null neutral label. TextUtils.isEmpty is true for null, so onCreateDialog adds
        // no neutral button.
        return show(target, tag, title, message, ok, cancel, null, frg);
    }

    /**
     * Implemented by the target fragment or, failing that, by the activity. Each callback
     * receives the tag string, so one host can tell its dialogs apart.
     */
    public interface ConfirmListener {
        /**
         * 当点击确定。
         *
         * @param tag 标签。
         */
        void onPositive(String tag);

        void onNegative(String tag);
    }

    public interface NeutralConfirmListener extends ConfirmListener {
        void onNeutral(String tag);
    }

    /**
     * Shared by onCancel and the negative button, so both end in onNegative. Nothing is sent while
     * the tag is null. The fragment is tried first, and the activity only when that fragment is not a
     * ConfirmListener.
     */
    public void dispatchCancel() {
        final String sTag = getTag();
        if (sTag != null) {
            final Fragment frg = getTargetFragment();
            if (frg instanceof ConfirmListener) {
                ((ConfirmListener) frg).onNegative(sTag);
            } else {
                final FragmentActivity act = getActivity();
                if (act instanceof ConfirmListener) {
                    ((ConfirmListener) act).onNegative(sTag);
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dispatchCancel();
    }

    /**
     * 显示对话框。
     *
     * @param target 宿主。
     * @param tag    标签。
     * @param <T>    类型。
     * @return 对话框对象。
     */
    public static <T extends ConfirmDialogFragment2> T show(Object target, String tag, CharSequence title, CharSequence message,
                                                            String ok, String cancel, String neutral, T frg) {
        // The host decides where the dialog goes. An activity uses its support FragmentManager,
        // while a fragment uses its own manager and later becomes the target. Any other object
        // returns null and shows nothing.
        final FragmentActivity parentAct;
        final Fragment parent;
        if (target instanceof FragmentActivity) {
            parent = null;
            parentAct = (FragmentActivity) target;
        } else if (target instanceof Fragment) {
            parent = (Fragment) target;
            parentAct = null;
        } else {
            return null;
        }

        FragmentManager fm;
        if (parentAct != null) {
            fm = parentAct.getSupportFragmentManager();
        } else {
            fm = parent.getFragmentManager();
        }
        // When no manager is available, nothing is shown and null is returned.
        if (fm == null) {
            return null;
        }

        // If a ConfirmDialogFragment2 is already registered under this tag, it is returned and frg
        // is dropped, so repeated calls do not stack dialogs. A fragment of another type under the
        // same tag makes the call return null.
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            if (prev instanceof ConfirmDialogFragment2) {
                return (T) prev;
            } else {
                return null;
            }
        }
        // The window check needs an activity, which is taken from the fragment when the host is
        // one.
        FragmentActivity act = parentAct != null ? parentAct : parent.getActivity();
        // No dialog is shown for an activity whose window is not ready.
        if (!PermissionUtils.isWindowReady(act)) {
            return null;
        }

        // The labels travel in the arguments Bundle so that onCreateDialog can rebuild the dialog
        // from them after re-creation. Any arguments frg had before are replaced.
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_MESSAGE, message);
        args.putString(KEY_OK, ok);
        args.putString(KEY_CANCEL, cancel);
        args.putString(KEY_NEUTRAL, neutral);
        frg.setArguments(args);

        // Only a fragment host becomes the target. For an activity host, every listener lookup
        // falls through to getActivity. Request code 0 is not read anywhere here.
        if (parent != null) {
            frg.setTargetFragment(parent, 0);
        }
        // The inherited overload adds the fragment under tag, and its result is cast back to T.
        return (T) show(target, frg, fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All five values come from the arguments that show sets, so the fragment has to be
        // created through show before it is displayed.
        CharSequence title = getArguments().getCharSequence(KEY_TITLE);
        CharSequence message = getArguments().getCharSequence(KEY_MESSAGE);
        String ok = getArguments().getString(KEY_OK);
        String cancel = getArguments().getString(KEY_CANCEL);
        String neutral = getArguments().getString(KEY_NEUTRAL);

        FragmentActivity act2 = getActivity();
        final AlertDialog.Builder alert = new AlertDialog.Builder(act2)
                .setMessage(message);
        // A button is added only for a non-empty label. With all three labels empty or null, the
        // dialog has no buttons.
        if (!TextUtils.isEmpty(ok)) {
            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the same routing as dispatchCancel, but calls onPositive.
                    final String sTag = getTag();
                    if (sTag != null) {
                        final Fragment frg = getTargetFragment();
                        if (frg instanceof ConfirmListener) {
                            ((ConfirmListener) frg).onPositive(sTag);
                        } else {
                            final FragmentActivity act = getActivity();
                            if (act instanceof ConfirmListener) {
                                ((ConfirmListener) act).onPositive(sTag);
                            }
                        }
                    }
                }
            });
        }
        // The target fragment gets the call only when it implements NeutralConfirmListener, and
        // otherwise the activity is tried. A host that implements just ConfirmListener gets no
        // call for this button.
        if (!TextUtils.isEmpty(neutral)) {
            alert.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String sTag = getTag();
                    if (sTag != null) {
                        final Fragment frg = getTargetFragment();
                        if (frg instanceof NeutralConfirmListener) {
                            ((NeutralConfirmListener) frg).onNeutral(sTag);
                        } else {
                            final FragmentActivity act = getActivity();
                            if (act instanceof NeutralConfirmListener) {
                                ((NeutralConfirmListener) act).onNeutral(sTag);
                            }
                        }
                    }
                }
            });
        }
        // The negative button shares dispatchCancel with onCancel, so a listener cannot tell a
        // button press from cancelling the dialog.
        if (!TextUtils.isEmpty(cancel)) {
            alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dispatchCancel();
                }
            });
        }
        // The title is set only when it is non-null, and an empty title is still set.
        if (title != null) {
            alert.setTitle(title);
        }
        return alert.create();
    }
}
