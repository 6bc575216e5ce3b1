/*
 * PIN check screen: the typed text is compared with PinLock's password, and a match returns
 * RESULT_OK to the hosting activity and finishes it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NameEditorFragment extends PinFragmentBase {

    public static final NameEditorFragment EMPTY = null;
    public static final String TAG = NameEditorFragment.class.getSimpleName();

    @Override
    public void onSecondaryAction() {

    }

    @Override
    public void onPinSubmitted() {
        Editable e = pinInput.getText();
        // Null text is checked as an empty string.
        String input = e == null ? "" : e.toString();
        Activity activity = getActivity();
        if (PinLock.checkPassword(activity, input)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // On a mismatch the hint changes and the whole input is selected, so typing again
            // replaces it.
            hintView.setText(2131821128);
            pinInput.selectAll();
        }
    }

    @Override
    public void updateViews() {

        hintView.setText(2131821117);

        Editable e = pinInput.getText();
        String input = e == null ? null : e.toString();
        final boolean empty = (input == null || input.length() == 0);
        // With empty input the back button is hidden and submit is disabled; any text shows the
        // button and enables submit.
        backButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        submitButton.setEnabled(!empty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(2131821125);
        submitButton.setText(2131820666);
        // Applies the empty-input state once the views exist.
        updateViews();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
