package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Password check screen. Correct input returns RESULT_OK and finishes the activity.
 */
public final class NameEditorFragment extends PasswordEntryFragment {

    public static final NameEditorFragment EMPTY = null;
    public static final String TAG = NameEditorFragment.class.getSimpleName();

    @Override
    public void onSecondaryAction() {

    }

    @Override
    public void onSubmit() {
        Editable e = passwordEdit.getText();
        // Null text counts as an empty string.
        String input = e == null ? "" : e.toString();
        Activity activity = 爞();
        if (PinLock.checkPassword(activity, input)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // A wrong entry shows an error message and selects the input for retyping.
            messageText.setText(2131821128);
            passwordEdit.selectAll();
        }
    }

    @Override
    public void updateViews() {

        messageText.setText(2131821117);

        Editable e = passwordEdit.getText();
        String input = e == null ? null : e.toString();
        // While the field is empty, the clear button is hidden and continue is disabled.
        final boolean empty = (input == null || input.length() == 0);
        clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        continueButton.setEnabled(!empty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        titleText.setText(2131821125);
        continueButton.setText(2131820666);
        // Run after inflation so the buttons and message match the current text.
        updateViews();
        return v;
    }

    @Override
    public void 戁() {
        super.戁();
    }

}
