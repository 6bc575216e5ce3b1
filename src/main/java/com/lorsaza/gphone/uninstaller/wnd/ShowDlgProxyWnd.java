/*
 * Opens a window-less activity only to show one dialog, so the dialog can be raised from any
 * Context. launch starts it in a new task with a dialog id. Id 1 shows HighBubbleDialogFragment;
 * any other id, or a dialog that is not shown, finishes the activity at once. Dismissing the
 * dialog finishes the activity, so the proxy lives as long as the dialog.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;

import unnamed.ActivityBase;
import unnamed.BaseDialogActivity;
import unnamed.BaseSettingsFragment;
import unnamed.ButtonColorDialogFragment;
import unnamed.DontAskAgainDialogFragment;
import unnamed.StringUtils2;

public final class ShowDlgProxyWnd extends BaseDialogActivity {
	public static final String EXTRA_DIALOG_ID = StringUtils2.buildExtraKey(ShowDlgProxyWnd.class, new StringBuilder(), ".dlg");

	public static void launch(final Context context, final int dialogId) {
		final Intent activityIntent = new Intent(context, ShowDlgProxyWnd.class);
		activityIntent.putExtra(EXTRA_DIALOG_ID, dialogId);
		// Required because the context may not be an Activity, and starting an activity from a
		// non-activity context needs a new task.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(activityIntent);
	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FrameLayout v = new FrameLayout(this);
		setContentView(v);

		final Intent launchIntent = getIntent();
		final int dialogId;
		if (null != launchIntent) {
			dialogId = launchIntent.getIntExtra(EXTRA_DIALOG_ID, 0);
		} else {
			dialogId = 0;
		}

		if (1 == dialogId) {
			final boolean dialogRequested = HighBubbleDialogFragment.showIfNotShown(this);
			if (!dialogRequested) {
				finish();
			}
		} else {
			finish();
		}
	}

	public static final class HighBubbleDialogFragment extends BaseSettingsFragment {
		private static final String DONT_ASK_AGAIN_KEY = "HighBubbleDlgRemovedFrg";
		public static final String FRAGMENT_TAG = HighBubbleDialogFragment.class.getName();

		/**
		 * Returns false when the user chose not to be asked again, the window is invalid, or
		 * showing fails. Returns true without adding a second copy when a fragment with this tag
		 * already exists.
		 */
		public static boolean showIfNotShown(final FragmentActivity activity) {
			if (DontAskAgainDialogFragment.isDontAskAgain(activity, DONT_ASK_AGAIN_KEY)) {
				return false;
			}

			boolean dialogRequested = false;
			if (!ActivityBase.IsWndInvalid(activity)) {
				final FragmentManager fm = activity.getSupportFragmentManager();
				final Fragment oldFragment = fm.findFragmentByTag(FRAGMENT_TAG);
				if (null != oldFragment) {
					dialogRequested = true;
				} else {
					final HighBubbleDialogFragment fragment = new HighBubbleDialogFragment();
					dialogRequested = ButtonColorDialogFragment.showDialogSafely(activity, fragment, fm, FRAGMENT_TAG);
				}
			}

			return dialogRequested;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			final Activity activity = getActivity();
			if (null != activity) {
				activity.finish();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final FragmentActivity activity = getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.notification_bubble_high_priority_notice);
			builder.setPositiveButton(android.R.string.ok, null);
			// The builder goes to superBuildDialog with the don't-ask-again key before create, so
			// whatever that adds is part of the dialog. The OK button has no listener and only
			// dismisses.
			superBuildDialog(activity, DONT_ASK_AGAIN_KEY, builder, savedInstanceState);
			return builder.create();
		}
	}
}
