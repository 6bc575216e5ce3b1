/*
 * Reminder dialog for category usage on LockPromptActivity. It mirrors the per-app dialog but
 * carries both a package and a categoryId and passes both to every UsageMonitor call. State is
 * read from saved state or intent extras before super.onCreate and again in onNewIntent, and
 * written back in onSaveInstanceState. The help action opens the main window with type 8 and no
 * further extras.
 */
package com.lorsaza.gphone.uninstaller.high.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.StartupActivity;
import unnamed.UsageMonitor;
import unnamed.AppContext2;
import unnamed.StringUtils2;
import unnamed.LockPromptActivity;

public final class HUReminderForCategoryDlgWnd extends LockPromptActivity {
	public static String CLASS_NAME = HUReminderForCategoryDlgWnd.class
			.getName();
	public static String EXTRA_PKG_KEY = StringUtils2.concat(
			new StringBuilder(), HUReminderForCategoryDlgWnd.CLASS_NAME, ".pkg");
	public static String EXTRA_CAT_KEY = StringUtils2.concat(
			new StringBuilder(), HUReminderForCategoryDlgWnd.CLASS_NAME, ".cat");

	public int categoryId;
	public String pkgName;

	public static void show(Context ctx, String pkg, int category,
			String content, boolean manual) {
		if (!isLockRequired(ctx)) {
			return;
		}
		Intent in = new Intent(ctx, HUReminderForCategoryDlgWnd.class);
		in.putExtra(EXTRA_PKG_KEY, pkg);
		in.putExtra(EXTRA_CAT_KEY, category);
		in.putExtra(KEY_MESSAGE, content);
		in.putExtra(KEY_SILENT, manual);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(in);
	}

	private void restoreState3(Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			// A missing category becomes Integer.MIN_VALUE.
			categoryId = savedInstanceState.getInt(EXTRA_CAT_KEY,
					Integer.MIN_VALUE);
			pkgName = savedInstanceState.getString(EXTRA_PKG_KEY);
			// No app icon is used; defaultIconRes is the same drawable id that MyToastSrvc shows
			// for reminder type 1.
			iconPackage = null;
			defaultIconRes = 2131230949;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		restoreState3(null == savedInstanceState ? getIntent().getExtras()
				: savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A reused instance takes the new intent's package and category before the base class
		// handles the intent.
		restoreState3(intent.getExtras());
		super.onNewIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(EXTRA_PKG_KEY, pkgName);
		outState.putInt(EXTRA_CAT_KEY, categoryId);
	}

	@Override
	public void showHelp() {
		UsageMonitor.scheduleCheck(this, pkgName, categoryId, true);

		Intent in = new Intent(this, AppContext2.getInstance().mainWndClass);
		in.putExtra(StartupActivity.EXTRA_TYPE, 8);
		startActivity(in);
	}

	@Override
	public void onTimeSelected(long time) {
		PrefWnd.setHUReminderInterval(this, time);
	}

	@Override
	public long getTimeoutMillis() {
		return PrefWnd.getHUReminderInterval(this);
	}

	@Override
	public void onDismiss() {
		// Reschedules after the stored reminder interval from PrefWnd, the same value
		// getTimeoutMillis returns.
		UsageMonitor.scheduleAt(this, pkgName, categoryId,
				PrefWnd.getHUReminderInterval(this), true);
	}

	@Override
	public void onModeSelected(int mode) {
		// Mode 1 schedules a recheck and mode 2 an immediate check; any other mode schedules
		// nothing.
		if (mode == 1) {
			UsageMonitor.scheduleRecheck(this, pkgName,
					categoryId, true);
		} else if (mode == 2) {
			UsageMonitor.scheduleImmediate(this, pkgName, categoryId,
					false);
		}
	}

	@Override
	public void onSnooze() {
		UsageMonitor.scheduleCheck(this, pkgName, categoryId, true);
	}

	public static PendingIntent createPendingIntent(Context ctx, String pkg,
			int category, String content) {
		Intent in = new Intent(ctx, HUReminderForCategoryDlgWnd.class);
		in.putExtra(EXTRA_PKG_KEY, pkg);
		in.putExtra(EXTRA_CAT_KEY, category);
		in.putExtra(KEY_MESSAGE, content);
		in.putExtra(KEY_SILENT, true);
		// Using the intent's own URI as its data makes intents with a different package, category
		// or message unequal. Request code 0 with FLAG_UPDATE_CURRENT therefore keeps a separate
		// PendingIntent for each reminder.
		in.setData(Uri.parse(in.toUri(Intent.URI_INTENT_SCHEME)));
		return PendingIntent.getActivity(ctx, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
