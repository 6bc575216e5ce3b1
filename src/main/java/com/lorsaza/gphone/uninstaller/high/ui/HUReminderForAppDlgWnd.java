/*
 * Reminder dialog for one app's usage, built on LockPromptActivity, which calls back here for
 * help, dismiss, snooze, mode and time choices. Each callback becomes a UsageMonitor schedule call
 * for pkgName, with Integer.MIN_VALUE as the category. The reminder interval is stored and read
 * through PrefWnd. The package arrives in EXTRA_PKG_KEY from show or createPendingIntent and is
 * restored from saved state after recreation.
 */
package com.lorsaza.gphone.uninstaller.high.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfAppWnd;

import unnamed.StartupActivity;
import unnamed.AppUtils;
import unnamed.UsageMonitor;
import unnamed.AppContext2;
import unnamed.StringUtils2;
import unnamed.LockPromptActivity;

public final class HUReminderForAppDlgWnd extends LockPromptActivity {
	public static String CLASS_NAME = HUReminderForAppDlgWnd.class.getName();
	public static String EXTRA_PKG_KEY = StringUtils2.concat(
			new StringBuilder(), HUReminderForAppDlgWnd.CLASS_NAME, ".pkg");

	public String pkgLabel;
	public String pkgName;

	public static void show(Context ctx, String pkg, String content, boolean manual) {
		// Nothing opens unless isLockRequired reports true.
		if (!isLockRequired(ctx)) {
			return;
		}
		Intent in = new Intent(ctx, HUReminderForAppDlgWnd.class);
		in.putExtra(EXTRA_PKG_KEY, pkg);
		in.putExtra(KEY_MESSAGE, content);
		in.putExtra(KEY_SILENT, manual);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(in);
	}

	private void restoreState2(Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			pkgName = savedInstanceState.getString(EXTRA_PKG_KEY);
			if (TextUtils.isEmpty(pkgName)) {
				// An empty or null package keeps that value as the label instead of looking one
				// up.
				pkgLabel = pkgName;
			} else {
				pkgLabel = AppUtils.getAppLabel(this, pkgName);
			}
			iconPackage = pkgName;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fields are filled before super.onCreate, so they are already set while the base class's
		// onCreate runs.
		restoreState2(null == savedInstanceState ? getIntent().getExtras()
				: savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		restoreState2(intent.getExtras());
		super.onNewIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(EXTRA_PKG_KEY, pkgName);
	}

	@Override
	public void showHelp() {
		UsageMonitor.scheduleCheck(this, pkgName,
				Integer.MIN_VALUE, true);

		Intent in = new Intent(this, AppContext2.getInstance().mainWndClass);
		in.putExtra(StartupActivity.EXTRA_TYPE, 4);
		in.putExtra(UsageLogOfAppWnd.EXTRA_PACKAGE, pkgName);
		in.putExtra(UsageLogOfAppWnd.EXTRA_APP_NAME, pkgLabel);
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
		UsageMonitor.scheduleAt(this, pkgName,
				Integer.MIN_VALUE, PrefWnd.getHUReminderInterval(this), true);
	}

	@Override
	public void onModeSelected(int mode) {
		// Mode 1 schedules a recheck and mode 2 an immediate check with false as the last
		// argument; any other mode schedules nothing.
		if (mode == 1) {
			UsageMonitor.scheduleRecheck(this, pkgName,
					Integer.MIN_VALUE, true);
		} else if (mode == 2) {
			UsageMonitor.scheduleImmediate(this, pkgName,
					Integer.MIN_VALUE, false);
		}
	}

	@Override
	public void onSnooze() {
		UsageMonitor.scheduleCheck(this, pkgName,
				Integer.MIN_VALUE, true);
	}

	public static PendingIntent createPendingIntent(Context ctx, String pkg, String content) {
		Intent in = new Intent(ctx, HUReminderForAppDlgWnd.class);
		in.putExtra(EXTRA_PKG_KEY, pkg);
		in.putExtra(KEY_MESSAGE, content);
		in.putExtra(KEY_SILENT, true);
		// Intents that differ only in extras match for PendingIntent lookup. Putting the intent's
		// own URI in its data makes each package and message distinct, so request code 0 with
		// FLAG_UPDATE_CURRENT does not overwrite another reminder's PendingIntent.
		in.setData(Uri.parse(in.toUri(Intent.URI_INTENT_SCHEME)));
		return PendingIntent.getActivity(ctx, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
