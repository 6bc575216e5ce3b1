package unnamed;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * Stores the "don't ask again" choice of a dialog as soon as its checkbox changes.
 */
public final class DontAskAgainCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final DontAskAgainDialogFragment dialog;
    public final Context context;
    public final String key;

    public DontAskAgainCheckedListener(DontAskAgainDialogFragment dialog, Context context, String key) {
        this.dialog = dialog;
        this.context = context;
        this.key = key;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DontAskAgainDialogFragment.setDontAskAgain(context, key, isChecked);
    }
}
