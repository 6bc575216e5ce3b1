/*
 * Makes the inherited dont-ask-again checkbox hook a final no-op, so subclasses can't route
 * through it. superBuildDialog is then the only way to reach the parent implementation.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * To reuse {@link DontAskAgainDialogFragment#addDontAskAgainCheckbox(Context, String, AlertDialog.Builder, Bundle)}
 */
public abstract class BaseAlertFragment extends DontAskAgainDialogFragment {
	@Deprecated
	@Override
	public final void addDontAskAgainCheckbox(Context context, String dontAskAgainKey, AlertDialog.Builder builder, Bundle args) {
		// do nothing
	}

	/**
	 * Calls the parent version directly, because the override above ignores every call.
	 */
	public void superBuildDialog(Context context, String dontAskAgainKey, AlertDialog.Builder builder, Bundle args) {
		super.addDontAskAgainCheckbox(context, dontAskAgainKey, builder, args);
	}
}
