package unnamed;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * The app's dialog fragment base.
 */
public abstract class BaseDialog extends AppCompatDialogFragment {
}
