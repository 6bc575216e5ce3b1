/*
 * Builds an alert dialog from argument strings and reports button presses by the fragment's tag.
 * Positive and neutral presses go to the target fragment if it implements the matching listener,
 * otherwise to the host activity. A negative press goes through dispatchCancel.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class MessageDialogFragment3 extends ConfirmDialogFragment2 {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Arguments must be set; without them the first lookup throws a NullPointerException.
		final CharSequence title = getArguments().getCharSequence(ConfirmDialogFragment2.KEY_TITLE);
		final CharSequence message = getArguments().getCharSequence(ConfirmDialogFragment2.KEY_MESSAGE);
		final String buttonOK = getArguments().getString(ConfirmDialogFragment2.KEY_OK);
		final String buttonCancel = getArguments().getString(ConfirmDialogFragment2.KEY_CANCEL);
		final String buttonNeutral = getArguments().getString(ConfirmDialogFragment2.KEY_NEUTRAL);

		final Context context = requireContext();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		// Each button is added only when its label is non-empty, so leaving out a key drops that
		// button.
		if( !TextUtils.isEmpty(buttonOK) ) {
			builder.setPositiveButton(buttonOK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tag serves as the request key; a dialog shown without a tag reports no
					// click.
					final String requestKeyNotNull = getTag();
					if( requestKeyNotNull != null ) {
						final Fragment targetFragment = getTargetFragment();
						// Only one receiver is notified. A target fragment that is not a
						// ConfirmListener falls through to the activity, and when neither
						// implements it the press is dropped.
						if( targetFragment instanceof ConfirmListener ) {
							((ConfirmListener) targetFragment).onPositive(requestKeyNotNull);
						} else {
							final FragmentActivity host = getActivity();
							if( host instanceof ConfirmListener ) {
								((ConfirmListener) host).onPositive(requestKeyNotNull);
							}
						}
					}

				}
			});
		}
		if( !TextUtils.isEmpty(buttonNeutral) ) {
			// Same dispatch order as the positive button, but checked against
			// NeutralConfirmListener.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String requestKeyNotNull = getTag();
					if( requestKeyNotNull != null ) {
						final Fragment targetFragment = getTargetFragment();
						if( targetFragment instanceof NeutralConfirmListener ) {
							((NeutralConfirmListener) targetFragment).onNeutral(requestKeyNotNull);
						} else {
							final FragmentActivity host = getActivity();
							if( host instanceof NeutralConfirmListener ) {
								((NeutralConfirmListener) host).onNeutral(requestKeyNotNull);
							}
						}
					}
				}
			};
			builder.setNeutralButton(buttonNeutral, listener);
		}
		if( !TextUtils.isEmpty(buttonCancel) ) {
			builder.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MessageDialogFragment3.this.dispatchCancel();
				}
			});
		}
		// The message is set whatever its value, but a title is set only when the argument is
		// non-null.
		if( title != null )
			builder.setTitle(title);
		return builder.create();
	}


	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applies the alert-dialog theme through initStyle in place of the usual super.onCreate
		// call, which the annotation acknowledges.
		super.initStyle(savedInstanceState, R.style.Theme_GAB_AlertDialog);
	}
}
