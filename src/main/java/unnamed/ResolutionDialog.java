/*
 * Shows a single-choice dialog of usage durations for the app list and saves the chosen duration
 * through PrefWnd. The labels come from one array resource and the values from a parallel integer
 * array, matched by index. After saving, the dialog notifies its target fragment through
 * OnSettingChangedListener and closes. show adds the dialog only once, under TAG, and only to a
 * live activity.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class ResolutionDialog extends AlertDialogFragment {
	public static final String TAG = ResolutionDialog.class.getName();
	
	public interface OnSettingChangedListener {
		public void onSettingChanged();
	}
	
	/**
	 * Maps a choice index to its duration; an out-of-range index falls back to the first value, so
	 * the integer array must not be empty.
	 */
	public static int valueAt(ResolutionDialog resolutionDialog, int which) {
		int[] list = resolutionDialog.getResources().getIntArray(2130903042);
		if (which >= 0 && which < list.length) {
			return list[which];
		}
    	return list[0];
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.item_usage_duration);

		// Stays at 0, the first choice, when the stored duration is not in the list.
		int selectIndex = 0;
		int default_duration = PrefWnd.getAppListUsageDuration(getActivity());
		final int[] list = getResources().getIntArray(2130903042);
		for (int i = 0; i < list.length; i++) {
			if (list[i] == default_duration) {
				selectIndex = i;
				break;
			}
		}

		builder.setSingleChoiceItems(2130903043, selectIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PrefWnd.setAppListUsageDuration(getActivity(), valueAt(ResolutionDialog.this, which));
				Fragment fragment = ResolutionDialog.this.getTargetFragment();
				// The target fragment must implement OnSettingChangedListener, or this cast throws
				// ClassCastException.
				if (fragment != null) {
					((OnSettingChangedListener) fragment).onSettingChanged();
				}
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	
	public static void show(Fragment frag) {
		FragmentManager fm = frag.getFragmentManager();
		if (fm == null) {
			return;
		}
		// A dialog already added under TAG prevents a second one, so repeated requests show a
		// single dialog.
		if (fm.findFragmentByTag(TAG) != null) {
			return;
		}

		FragmentActivity activity = frag.getActivity();
		if (blBaseGgFrgWnd.IsWndInvalid(activity)) {
			return;
		}

		try {
			ResolutionDialog wnd = new ResolutionDialog();
			wnd.setTargetFragment(frag, 0);
			ButtonColorDialogFragment.showDialogSafely(activity, wnd, frag.getFragmentManager(), TAG);
		} catch (Exception e) {
			// ignore
		}
	}
}
