package unnamed;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and hides the progress dialog of a (task) fragment: one dialog per fragment, kept in the
 * fragment's manager under a tag made from the fragment's own tag.
 */
public final class Dialogs {

    public static String progressTag(Fragment host) {
        return "progress:" + host.getTag();
    }

    /** Null when the dialog could not be shown (no window ready). */
    public static <T extends ProgressDialog2> T showProgress(Fragment host, CharSequence title,
                                                             CharSequence message, T dialog) {
        final FragmentManager fm = host.getFragmentManager();
        if (fm == null) {
            return null;
        }
        final Bundle args = new Bundle();
        args.putCharSequence(ProgressDialog2.ARG_TITLE, title);
        args.putCharSequence(ProgressDialog2.ARG_MESSAGE, message);
        dialog.setArguments(args);
        return SafeDialogFragment.showSafely(host, dialog, fm, progressTag(host));
    }

    public static void dismiss(Fragment host) {
        final FragmentManager fm = host.getFragmentManager();
        if (fm == null) {
            return;
        }
        final Fragment dialog = fm.findFragmentByTag(progressTag(host));
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
