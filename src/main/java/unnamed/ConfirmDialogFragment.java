/*
 * OK/cancel confirmation dialog whose title and message come from its arguments. Both outcomes are
 * reported to a DialogCallback, looked for first on the parent fragment and then on the activity.
 * The fragment tag and arguments are passed along, so one callback can tell several dialogs apart.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ConfirmDialogFragment extends DialogFragmentBuilder {
    public static ConfirmDialogFragment newInstance(Context context,
                                                    CharSequence title, CharSequence msg) {
        // Returns null for a context that is not a FragmentActivity, so callers must check the
        // result.
        if (context instanceof FragmentActivity) {
            return build((FragmentActivity) context, title, msg, new ConfirmDialogFragment());
        }
        return null;
    }

    public static ConfirmDialogFragment newInstance(Fragment host,
                                                    CharSequence title, CharSequence msg) {
        return build(host, title, msg, new ConfirmDialogFragment());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        String tag = this.getTag();
        Fragment host = this.getParentFragment();
        // Only one receiver is notified: a parent fragment that implements DialogCallback takes
        // precedence, and the activity is then skipped.
        if (host instanceof DialogCallback) {
            ((DialogCallback) host).onDialogCancel(tag, getArguments());
            return;
        }
        FragmentActivity activity = this.getActivity();
        if (activity instanceof DialogCallback) {
            ((DialogCallback) activity).onDialogCancel(tag, getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be present; a fragment created without them fails here with a
        // NullPointerException.
        final Bundle s = this.getArguments();
        // The title may be absent, and then the dialog has no title; the message is set in every
        // case, even when it is null.
        final CharSequence title = s.getCharSequence(ARG_TITLE);
        final CharSequence msg = s.getCharSequence(ARG_MESSAGE);
        final Context appCtx = getAppContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(appCtx);
        builder
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Tag and arguments are read when the button is pressed, not when the
                        // dialog is built, so they reflect the fragment's state at click time.
                        String tag2 = getTag();
                        Fragment host = getParentFragment();
                        if (host instanceof DialogCallback) {
                            ((DialogCallback) host).onDialogConfirm(tag2, getArguments());
                            return;
                        }
                        FragmentActivity activity = getActivity();
                        if (activity instanceof DialogCallback) {
                            ((DialogCallback) activity).onDialogConfirm(tag2, getArguments());
                        }
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    /**
     * super.onCreate is not called directly; the theme and setup go through initStyle, with the
     * lint check silenced.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initStyle(savedInstanceState, R.style.Theme_GAB_AlertDialog);
    }
}
