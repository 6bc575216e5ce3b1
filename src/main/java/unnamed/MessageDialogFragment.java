package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class MessageDialogFragment extends MessageDialogFragment3 {

	/**
	 * Same as show, except the new fragment is made non-cancelable before it is shown.
	 */
	public static MessageDialogFragment showNonCancelable(FragmentActivity activity, String tag, CharSequence title, CharSequence label, String pos, String neg) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		fragment.setCancelable(false);
		return ConfirmDialogFragment2.show(activity, tag, title, label, pos, neg, fragment);
	}

	public static MessageDialogFragment show(FragmentActivity activity, String tag, CharSequence title, CharSequence label, String pos, String neg) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		return ConfirmDialogFragment2.show(activity, tag, title, label, pos, neg, fragment);
	}

	/**
	 * Takes a parent Fragment instead of an activity, passed through to
	 * ConfirmDialogFragment2.show.
	 */
	public static MessageDialogFragment show(Fragment fragment, String tag, CharSequence title, CharSequence message, String pos, String neg) {
		MessageDialogFragment frag = new MessageDialogFragment();
		return ConfirmDialogFragment2.show(fragment, tag, title, message, pos, neg, frag);
	}

	/**
	 * The own super of onCreate is not called; initStyle runs instead with the activity's theme, hence
	 * the suppressed lint check.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initStyle(savedInstanceState, AppThemeUtils.getThemeNameRes(getActivity()));
	}
}
