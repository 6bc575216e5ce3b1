/*
 * Shows an alert dialog with a message, an optional title, neutral and negative buttons and an
 * optional positive button, then reports which button was pressed back to its host. show() puts
 * the texts into the argument Bundle, and onCreateDialog() reads them back when the fragment
 * manager builds the dialog. Each result goes to the target fragment when one is set, and
 * otherwise to the hosting activity. That receiver must implement ResultCallback, or the cast
 * throws ClassCastException. The fragment tag is passed to every callback, so one host can tell
 * several dialogs apart.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class ConfirmDialogFragment3 extends ButtonColorDialogFragment {

	public interface ResultCallback {
		void onNeutral(String tag);

		void onPositive(String tag);

		void onCancelled(String tag);
	}

	/**
	 * Each argument key below is built from this class name plus a short suffix, so these entries
	 * do not clash with other keys in the same Bundle.
	 */
	public static final String ARGUMENT_PREFIX = ConfirmDialogFragment3.class.getName();
	public static final String KEY_TITLE = StringUtils2.concat(new StringBuilder(), ARGUMENT_PREFIX, ".t");
	public static final String KEY_MESSAGE = StringUtils2.concat(new StringBuilder(), ARGUMENT_PREFIX, ".m");
	public static final String KEY_OK = StringUtils2.concat(new StringBuilder(), ARGUMENT_PREFIX, ".ok");
	public static final String KEY_NEUTRAL = StringUtils2.concat(new StringBuilder(), ARGUMENT_PREFIX, ".neu");
	public static final String KEY_CANCEL = StringUtils2.concat(new StringBuilder(), ARGUMENT_PREFIX, ".cancel");

	/**
	 * Returns true when the dialog is shown or one with this tag already exists. Returns false
	 * when obj is null, the window is invalid or showDialogSafely fails.
	 */
	public static boolean show(@NonNull Fragment obj, @NonNull String tag, @Nullable String title, @NonNull String message,
                               @Nullable String positiveButtonText, @NonNull String neutralButtonText,
                               @NonNull String cancelButtonText) {
		FragmentManager fm = null;
		Fragment parent = null;
		FragmentActivity activity = null;
		if ((Object) obj instanceof FragmentActivity) {
			activity = (FragmentActivity) (Object) obj;
			parent = null;
		} else if (obj instanceof Fragment) {
			activity = null;
			parent = obj;
		} else {
			return false;
		}

		ConfirmDialogFragment3 f = new ConfirmDialogFragment3();
		if (activity != null) {
			fm = activity.getSupportFragmentManager();
		} else {
			// The dialog joins the manager that holds the parent fragment, not the parent's child
			// manager.
			fm = parent.getFragmentManager();
		}

		// A duplicate tag counts as success, so repeated calls never stack two dialogs. Because
		// this check runs before the window check, it can return true even when the window is
		// invalid.
		if (fm.findFragmentByTag(tag) != null) {
			return true;
		}
		if(ActivityBase.IsWndInvalid(activity != null ? activity : parent.getActivity())){
			return false;
		}

        Bundle h = new Bundle();
		h.putString(KEY_TITLE, title);
		h.putString(KEY_MESSAGE, message);
		// A null positive text is stored as it is, and onCreateDialog then leaves the positive
		// button out.
		h.putString(KEY_OK, positiveButtonText);
		h.putString(KEY_NEUTRAL, neutralButtonText);
		h.putString(KEY_CANCEL, cancelButtonText);
		f.setArguments(h);
		if (parent != null) {
			// The target lets every callback reach the parent fragment instead of the activity.
			f.setTargetFragment(parent, 0);
		}
		// Back presses and touches outside the dialog do not cancel it, so the negative button is
		// the usual route to notifyCancelled.
		f.setCancelable(false);

		if (!showDialogSafely(obj, f, fm, tag)) {
			return false;
		}
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		notifyCancelled();
	}

	/**
	 * Reports to the target fragment if one is set, and otherwise to the activity. If both are
	 * null, as after detaching, the event is dropped.
	 */
	public void notifyCancelled() {
		final String tag = this.getTag();
		Fragment parent = this.getTargetFragment();
		if (parent != null) {
			((ResultCallback) parent).onCancelled(tag);
			return;
		}
		FragmentActivity activity = this.getActivity();
		if (activity != null) {
			((ResultCallback) activity).onCancelled(tag);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The framework restores these arguments when it recreates the fragment, so the texts
		// survive a rotation.
		String title = getArguments().getString(KEY_TITLE);
		String message = getArguments().getString(KEY_MESSAGE);
		String okButton = getArguments().getString(KEY_OK);
		String detailsButton = getArguments().getString(KEY_NEUTRAL);
		String cancelButton = getArguments().getString(KEY_CANCEL);

		FragmentActivity activity = this.getActivity();
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setMessage(message);
		DialogInterface.OnClickListener detailsButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String tag = ConfirmDialogFragment3.this.getTag();
				Fragment parent = getTargetFragment();
				if (parent != null) {
					((ResultCallback) parent).onNeutral(tag);
					return;
				}
				FragmentActivity activity = ConfirmDialogFragment3.this.getActivity();
				if (activity != null) {
					((ResultCallback) activity).onNeutral(tag);
					return;
				}
			}
		};
		b.setNeutralButton(detailsButton, detailsButtonListener);
		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancelled();
			}
		};
		b.setNegativeButton(cancelButton, cancelButtonListener);

		if (okButton != null) {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String tag = ConfirmDialogFragment3.this.getTag();
					Fragment parent = getTargetFragment();
					if (parent != null) {
						((ResultCallback) parent).onPositive(tag);
						return;
					}
					FragmentActivity activity = ConfirmDialogFragment3.this.getActivity();
					if (activity != null) {
						((ResultCallback) activity).onPositive(tag);
						return;
					}
				}
			};
			b.setPositiveButton(okButton, okButtonListener);
		}

		if (title != null) {
			b.setTitle(title);
		}

		// Tints only the neutral button, using the theme button text color of this activity.
		setButtonColor(AlertDialog.BUTTON_NEUTRAL, ColorStateList.valueOf(ThemeUtils.getButtonTextColor(activity)));
		return b.create();
	}
}
