package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Asks for a category's name: empty for a new category, or the current name to rename it. The
 * host activity gets the answer through Callback.
 */
public final class CategoryDialog extends AlertDialogFragment {
    public static final String TAG = CategoryDialog.class.getName();
    public static final String KEY_LABEL = TAG + ".l";
    public static final String KEY_ID = TAG + ".i";

    public interface Callback {
        /**
         * @param label the name entered
         * @param category the category's current name, or null for a new category
         * @param id the category's id, Integer.MIN_VALUE for a new category
         */
        void onCategoryChanged(String label, String category, int id);
    }

    /** Shows one dialog at a time. A null label asks for a new category. */
    public static void show(FragmentActivity activity, String label, int id) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG) != null || ActivityBase.IsWndInvalid(activity)) {
            return;
        }
        CategoryDialog dialog = new CategoryDialog();
        Bundle args = new Bundle();
        args.putString(KEY_LABEL, label);
        args.putInt(KEY_ID, id);
        dialog.setArguments(args);
        ButtonColorDialogFragment.showDialogSafely(activity, dialog, fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final String category = args.getString(KEY_LABEL);
        final int id = args.getInt(KEY_ID, Integer.MIN_VALUE);
        final EditText edit = new EditText(requireContext());
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        if (category != null) {
            edit.setText(category);
            edit.setSelection(category.length());
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(category == null ? R.string.category_new : R.string.category_rename)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof Callback) {
                            ((Callback) activity).onCategoryChanged(edit.getText().toString().trim(), category, id);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
