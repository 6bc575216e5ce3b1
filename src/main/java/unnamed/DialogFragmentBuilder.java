package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A message dialog (title and message from the arguments, an OK button) and the way the app's
 * dialogs are shown: build sets the arguments and shows the dialog, in the activity, or as a child
 * of the fragment so that the fragment gets its callbacks.
 */
public class DialogFragmentBuilder extends AlertDialogFragment {
    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    public static Bundle args(CharSequence title, CharSequence msg) {
        final Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_MESSAGE, msg);
        return args;
    }

    /** Null when the window is not ready to show it. */
    public static <T extends DialogFragmentBuilder> T build(FragmentActivity activity, CharSequence title,
                                                            CharSequence msg, T frag) {
        frag.setArguments(args(title, msg));
        return show(activity, frag, activity.getSupportFragmentManager(), frag.getClass().getName());
    }

    public static <T extends DialogFragmentBuilder> T build(Fragment host, CharSequence title,
                                                            CharSequence msg, T frag) {
        frag.setArguments(args(title, msg));
        return show(host, frag, host.getChildFragmentManager(), frag.getClass().getName());
    }

    public final Context getAppContext() {
        return getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
        if (args != null) {
            builder.setTitle(args.getCharSequence(ARG_TITLE));
            builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        }
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
