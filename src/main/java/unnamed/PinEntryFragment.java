/*
 * Two-step PIN setup. The first valid entry is stored in firstPin and moves mode from 0 to 1. A
 * matching second entry finishes the activity with RESULT_OK and the PIN under
 * SetupPinWnd.extraPin. mode and firstPin go through instance state, so the current step survives
 * recreation. updateViews derives the title, buttons and hint from mode and the current input.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaza.gphone.uninstaller.lock.SetupPinWnd;

/**
 * A simple {@link Fragment} subclass.
 */
public final class PinEntryFragment extends PinFragmentBase {
    public static final String TAG = PinEntryFragment.class.getName();
    public static final PinEntryFragment INSTANCE = null;
    public static final String STATE_KEY = TAG + ".s";
    public static final String SIMPLE_TAG = PinEntryFragment.class.getSimpleName();

    public int mode;
    public String firstPin;

    //region Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset first, so a fresh fragment without saved state starts at the first entry.
        mode = 0;
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(STATE_KEY, 0);
            firstPin = savedInstanceState.getString(SetupPinWnd.extraPin);
        }

        // Views from the base class are used only after this call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        hintView.setText(R.string.bl_pin_set_hint);

        updateViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Mode is written under STATE_KEY and firstPin under SetupPinWnd.extraPin.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_KEY, mode);
        outState.putString(SetupPinWnd.extraPin, firstPin);
    }
    //endregion

    @Override
    public void updateViews() {
        titleView.setText(mode == 0 ? R.string.bl_pin_set_title : R.string.bl_pin_set_title_again);
        submitButton.setText(mode == 0 ? R.string.bl_button_next : R.string.bl_button_finish);

        boolean pinAvailable = false;
        Editable editable = pinInput.getText();
        String pin = editable == null ? null : editable.toString();
        boolean pinIsEmpty = pin == null || pin.length() == 0;
        // The back button is hidden while the input is empty.
        backButton.setVisibility(pinIsEmpty ? View.GONE : View.VISIBLE);
        int pinLength = pin == null ? 0 : pin.length();
        // A PIN of 3 characters such as "123" leaves submit disabled, while "1234" enables it.
        if (pinLength >= 4) {
            pinAvailable = true;
        }
        submitButton.setEnabled(pinAvailable);
        // The hint shows only on the first step while the PIN is still too short.
        hintView.setVisibility(pinAvailable || mode != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPinSubmitted() {
        switch (mode) {
            case 0: {
                String pin = readPin();
                if (pin != null) {
                    firstPin = pin;
                    // Moves to the confirm step and empties the input, so the second entry starts
                    // blank under the "again" title.
                    ++mode;
                    pinInput.setText(null);
                    updateViews();
                }
                break;
            }
            case 1: {
                String pin = readPin();
                if (pin != null) {
                    if (ExceptionUtils.equalsNullSafe(pin, firstPin)) {
                        Activity act = getActivity();
                        Intent data = new Intent();
                        data.putExtra(SetupPinWnd.extraPin, pin);
                        act.setResult(Activity.RESULT_OK, data);
                        act.finish();
                    } else {
                        // On a mismatch the step stays at 1 and firstPin is kept; selecting the
                        // input lets the next typing replace it.
                        titleView.setText(R.string.bl_pin_set_mismatch);
                        pinInput.selectAll();
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns the text only when it has at least 4 characters, otherwise null. For example "12"
     * gives null, so onPinSubmitted ignores that press.
     */
    public final String readPin() {
        String key = null;
        Editable editable = pinInput.getText();
        if (editable != null && editable.length() >= 4) {
            key = editable.toString();
        }
        return key;
    }
}
