/*
 * Shows a lock-prompt reminder for the phone check, started at once by launch or later through
 * createPendingIntent, both passing the message and a silent flag as extras for
 * LockPromptActivity. Mode 1 saves the check time and mode 2 clears the alert, while the snooze,
 * time and dismiss callbacks do nothing.
 */
package com.lorsaza.gphone.uninstaller.high.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorsaza.gphone.uninstaller.R;

import unnamed.AppContext2;
import unnamed.LockPromptActivity;
import unnamed.StartupActivity;
import unnamed.UsageMonitor;

public final class HUReminderForPhoneCheckDlgWnd extends LockPromptActivity {

	/**
	 * Does nothing unless isLockRequired holds; FLAG_ACTIVITY_NEW_TASK lets ctx be a service or
	 * receiver context rather than an activity.
	 */
	public static void launch(Context ctx, String text, boolean silent) {
		if (!LockPromptActivity.isLockRequired(ctx)) {
			return;
		}

		final Intent intent = new Intent(ctx, HUReminderForPhoneCheckDlgWnd.class);
		intent.putExtra(LockPromptActivity.KEY_MESSAGE, text);
		intent.putExtra(LockPromptActivity.KEY_SILENT, silent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		iconPackage = null;
		defaultIconRes = R.drawable.alert_sec;
		super.onCreate(savedInstanceState);
		// Hidden only after super.onCreate, once the base class has set up its layout.
		this.findViewById(R.id.snooze_action).setVisibility(View.GONE);
	}

	@Override
	public void showHelp() {
		final Intent intent = new Intent(this, AppContext2.getInstance().mainActivityClass);
		intent.putExtra(StartupActivity.EXTRA_TYPE, 5);
		startActivity(intent);
	}

	@Override
	public void onModeSelected(int id) {
		switch (id) {
		case 1:
			UsageMonitor.saveCheckTime(this);
			break;
		case 2:
			UsageMonitor.clearAlert(this);
			break;
		}
	}

	@Override
	public void onTimeSelected(long millis) {
	}

	@Override
	public void onSnooze() {
	}

	@Override
	public long getTimeoutMillis() {
		return 0;
	}

	@Override
	public void onDismiss() {
	}

	public static PendingIntent createPendingIntent(Context context, String text) {
		final Intent intent = new Intent(context, HUReminderForPhoneCheckDlgWnd.class);
		intent.putExtra(LockPromptActivity.KEY_MESSAGE, text);
		intent.putExtra(LockPromptActivity.KEY_SILENT, true);
		// Extras are ignored when pending intents are matched, so the intent's own URI is copied
		// into its data; two different texts then give two pending intents instead of one
		// overwritten by FLAG_UPDATE_CURRENT.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
