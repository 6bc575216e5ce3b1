package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A "please wait" dialog with a spinning progress, a title and a message (arguments ARG_TITLE and
 * ARG_MESSAGE, set by Dialogs.showProgress). It cannot be cancelled by the user.
 */
public class ProgressDialog2 extends SafeDialogFragment {
    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    public final Context getHostContext() {
        return getActivity();
    }

    /** onCreate with the dialog drawn in the given theme. */
    public final void createWithTheme(Bundle savedInstanceState, int themeResId) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, themeResId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        final ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        final Bundle args = getArguments();
        if (args != null) {
            dialog.setTitle(args.getCharSequence(ARG_TITLE));
            dialog.setMessage(args.getCharSequence(ARG_MESSAGE));
        }
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }
}
