package unnamed;

import android.os.Bundle;

/** A host (parent fragment or activity) told of a confirm dialog's outcome, by the dialog's tag. */
public interface DialogCallback {
    void onDialogConfirm(String tag, Bundle args);

    void onDialogCancel(String tag, Bundle args);
}
