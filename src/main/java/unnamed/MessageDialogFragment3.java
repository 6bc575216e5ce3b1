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
	/**
	 * Each button is added only when its label is non-empty. The title is set only when it is not
	 * null.
	 */
	@Override
	public Dialog 攢(Bundle savedInstanceState)
	{
		final CharSequence title = 纊.getCharSequence(ConfirmDialogFragment2.KEY_TITLE);
		final CharSequence message = 纊.getCharSequence(ConfirmDialogFragment2.KEY_MESSAGE);
		final String buttonOK = 纊.getString(ConfirmDialogFragment2.KEY_OK);
		final String buttonCancel = 纊.getString(ConfirmDialogFragment2.KEY_CANCEL);
		final String buttonNeutral = 纊.getString(ConfirmDialogFragment2.KEY_NEUTRAL);

		final Context context = 欙();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.齃.轤 = message;
		if( !TextUtils.isEmpty(buttonOK) ) {
			builder.軉(buttonOK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A click does nothing when this value is null. A targetFragment implementing
					// ConfirmListener gets the result first; the host activity is tried only
					// otherwise.
					final String requestKeyNotNull = 孎;
					if( requestKeyNotNull != null ) {
						final Fragment targetFragment = 鷦();
						if( targetFragment instanceof ConfirmListener ) {
							((ConfirmListener) targetFragment).onPositive(requestKeyNotNull);
						} else {
							final FragmentActivity host = 纊();
							if( host instanceof ConfirmListener ) {
								((ConfirmListener) host).onPositive(requestKeyNotNull);
							}
						}
					}

				}
			});
		}
		if( !TextUtils.isEmpty(buttonNeutral) ) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same routing as the positive button, but through NeutralConfirmListener and
					// onNeutral.
					final String requestKeyNotNull = 孎;
					if( requestKeyNotNull != null ) {
						final Fragment targetFragment = 鷦();
						if( targetFragment instanceof NeutralConfirmListener ) {
							((NeutralConfirmListener) targetFragment).onNeutral(requestKeyNotNull);
						} else {
							final FragmentActivity host = 纊();
							if( host instanceof NeutralConfirmListener ) {
								((NeutralConfirmListener) host).onNeutral(requestKeyNotNull);
							}
						}
					}
				}
			};
			builder.齃.蠪 = buttonNeutral;
			builder.齃.轣 = listener;
		}
		if( !TextUtils.isEmpty(buttonCancel) ) {
			builder.齃(buttonCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel goes through dispatchCancel without checking requestKeyNotNull.
					MessageDialogFragment3.this.dispatchCancel();
				}
			});
		}
		if( title != null )
			builder.齃.龤 = title;
		return builder.齃();
	}


	/**
	 * Calls initStyle with the alert dialog theme instead of the super version of this method,
	 * hence the suppressed lint warning.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void 軉(Bundle savedInstanceState) {
		super.initStyle(savedInstanceState, ThemeRes.Theme_GAB_AlertDialog);
	}
}
