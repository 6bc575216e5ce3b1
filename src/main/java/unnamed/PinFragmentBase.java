/*
 * Subclasses supply updateViews and onPinSubmitted, while onCreateView inflates pin_entry, binds
 * the five view fields and attaches the listeners, so those fields stay null until it has run.
 * Every text change leads to updateViews, and both submit routes end in onPinSubmitted.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A PIN entry screen: a title, a hint, the PIN field with a clear button, and a submit button.
 * Each edit refreshes the views (updateViews); the submit button or the keyboard's done action
 * submits while the submit button is enabled.
 */
public abstract class PinFragmentBase extends Fragment {
    public TextView titleView;
    public TextView hintView;
    public EditText pinInput;
    public Button backButton;
    public Button submitButton;

    /**
     * Runs after every text change, including the clear button's. The done action checks
     * submitButton.isEnabled(), so the state left here decides whether the keyboard can submit.
     */
    public abstract void updateViews();

    public abstract void onPinSubmitted();

    /** Called after the clear button has emptied the field. */
    public void onSecondaryAction() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pin_entry, container, false);
        titleView = root.findViewById(R.id.pin_title);
        hintView = root.findViewById(R.id.pin_hint);
        pinInput = root.findViewById(R.id.pin_input);
        // The clear control (pin_clear) is kept in backButton.
        backButton = root.findViewById(R.id.pin_clear);
        submitButton = root.findViewById(R.id.pin_submit);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateViews();
            }
        });
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed. Returning false for other actions, or while
                // submit is disabled, leaves the keyboard's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.isEnabled()) {
                    onPinSubmitted();
                    return true;
                }
                return false;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText(null) fires the watcher synchronously, so updateViews has already run
                // when onSecondaryAction is called.
                pinInput.setText(null);
                onSecondaryAction();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no isEnabled check here because a disabled button receives no clicks.
                onPinSubmitted();
            }
        });
        return root;
    }
}
