/*
 * A directory picker that applies the app theme, asks for storage permissions on creation and
 * closes on the reply described below. start() launches it for a result, passing the initial
 * folder and a name for a new folder as extras.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AppThemeUtils;
import unnamed.BaseAdActivity;
import unnamed.DirectoryPickerActivity;

public final class MySelectDirWnd extends DirectoryPickerActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		final Activity a = this;
		// The theme is set before super.onCreate so the views created there use it.
		final int theme = AppThemeUtils.getThemeStyleRes(a);
		setTheme(theme);
		BaseAdActivity.applyTheme(a);

		super.onCreate(savedInstanceState);

		RuntimePermissionsWnd.requestStoragePermissions(this, 10);
	}

	@Override
	public void onActivityResultFragments(final int reqCode, final int result, final Intent data) {
		if (reqCode == 10) {
			if (RuntimePermissionsWnd.isStorageGranted(data) && result != Activity.RESULT_OK)
				finish();
		} else {
			super.onActivityResultFragments(reqCode, result, data);
		}
	}

	/**
	 * Returns false without launching when storage permission is missing or cur is null, so the
	 * caller must handle that case.
	 */
	public static boolean start(final Activity activity, final int REQ_PICK_DIR, final String cur,
			final String newDirName) {
		if (!RuntimePermissionsWnd.hasStoragePermissions(activity))
			return false;

		if (cur == null)
			return false;

		final Intent intent = new Intent(activity, MySelectDirWnd.class);
		intent.putExtra("init_dir", cur);
		intent.putExtra("new_dir_name", newDirName);
		activity.startActivityForResult(intent, REQ_PICK_DIR);
		return true;
	}
}
