/*
 * Offers a list page's sort modes as a single-choice dialog, and there is only one of each dialog
 * class at a time, keyed by the class name. show builds it from a subclass, packs the checked
 * index and the array resource into the arguments, and links the calling fragment as target. A tap
 * dismisses the dialog and passes the tapped index to the target.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A list page's sort choice: the entries of a string array with the current one checked. The
 * choice goes to the target fragment's Callbacks.
 */
public abstract class BaseWndFragment extends AlertDialogFragment {
    /**
     * Index of the entry checked when the dialog opens.
     */
    public static final String KEY_SELECTED = BaseWndFragment.class.getName() + ".s";
    /**
     * Resource id of the string array whose entries are listed.
     */
    public static final String KEY_ARRAY = BaseWndFragment.class.getName() + ".a";

    public interface Callbacks {
        void setSortMode(int mode);
    }

    /** Shows one dialog of the class at a time, for the target fragment. */
    public static void show(Fragment target, int selected, int arrayRes, Class<? extends BaseWndFragment> cls) {
        FragmentManager fm = target.getFragmentManager();
        String tag = cls.getName();
        // No fragment manager, or a dialog of this class is already added: nothing is shown.
        if (fm == null || fm.findFragmentByTag(tag) != null) {
            return;
        }
        FragmentActivity activity = target.getActivity();
        if (ActivityBase.IsWndInvalid(activity)) {
            return;
        }
        BaseWndFragment dialog;
        try {
            // The class needs a public no-argument constructor; any failure to create it means
            // nothing is shown.
            dialog = cls.newInstance();
        } catch (Exception e) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt(KEY_SELECTED, selected);
        args.putInt(KEY_ARRAY, arrayRes);
        dialog.setArguments(args);
        // The target link is what lets the tapped choice reach the calling fragment later.
        dialog.setTargetFragment(target, 0);
        ButtonColorDialogFragment.showDialogSafely(target, dialog, fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // which is the tapped entry's position from 0, so the third entry sets sort mode 2.
        builder.setSingleChoiceItems(args.getInt(KEY_ARRAY), args.getInt(KEY_SELECTED),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Fragment target = getTargetFragment();
                        // A target that is not Callbacks, or none, gets no choice; the dialog
                        // still closes.
                        if (target instanceof Callbacks) {
                            ((Callbacks) target).setSortMode(which);
                        }
                    }
                });
        return builder.create();
    }
}
