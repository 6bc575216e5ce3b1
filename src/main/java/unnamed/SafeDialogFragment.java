package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class SafeDialogFragment extends AppCompatDialogFragment {

	/**
	 * Returns null without showing when subject is neither an activity nor a fragment, has no
	 * activity, or the window is not ready. A null frag throws NullPointerException. Exceptions
	 * from show are swallowed and frag is still returned.
	 */
	static public <T extends SafeDialogFragment> T showSafely(Object subject, T frag, FragmentManager fragMan, String tag) {
		FragmentActivity activity;
		if (subject instanceof FragmentActivity) {
			activity = ((FragmentActivity) subject);
		} else if (subject instanceof Fragment) {
			activity = ((Fragment) subject).getActivity();
		} else {
			return null;
		}
		if (activity == null) {
			return null;
		}
		if (!PermissionUtils.isWindowReady(activity)) {
			return null;
		}
		if (frag == null) {
			throw new NullPointerException();
		} else {
			try {
				frag.show(fragMan, tag);
			} catch (Exception ignore) {

			}
		}
		return frag;
	}

	/**
	 * Exceptions from the super call are swallowed.
	 */
	@Override
	public void onStart() {
		try {
			super.onStart();
		} catch (Exception ignore) {

		}
	}


	/**
	 * With no activity the dismiss is still attempted; exceptions are swallowed.
	 */
	public void dismissSafely() {
		boolean canDismiss;
		FragmentActivity activity = getActivity();
		if (activity == null) {
			canDismiss = true;
		} else {
			canDismiss = PermissionUtils.isWindowReady(activity);
		}
		if (canDismiss) {
			try {
				dismiss();
			} catch (Exception ignore) {

			}
		}
	}

	/**
	 * Catches Throwable, not just Exception, from the super call.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
		} catch (Throwable ignore) {
		}
	}

}
