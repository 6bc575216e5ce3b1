/*
 * Shows a lock-prompt reminder for high total usage, started by launch or through
 * createPendingIntent with the same message and silent extras as the phone-check reminder. Its
 * callbacks drive UsageMonitor: help refreshes before opening the main screen, snooze refreshes,
 * and dismiss reschedules everything. The time the user picks is saved as the don't-remind time,
 * which getTimeoutMillis reads back.
 */
package com.lorsaza.gphone.uninstaller.high.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.AppContext2;
import unnamed.LockPromptActivity;
import unnamed.StartupActivity;
import unnamed.UsageMonitor;

public final class HUReminderForTotalUsageDlgWnd extends LockPromptActivity {
	/**
	 * Returns early when isLockRequired is false; FLAG_ACTIVITY_NEW_TASK lets the context be a
	 * service or receiver.
	 */
	public static void launch(Context context, String title, boolean silent) {
		if (!LockPromptActivity.isLockRequired(context)) {
			return;
		}

		final Intent intent = new Intent(context, HUReminderForTotalUsageDlgWnd.class);
		intent.putExtra(LockPromptActivity.KEY_MESSAGE, title);
		intent.putExtra(LockPromptActivity.KEY_SILENT, silent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		iconPackage = null;
		defaultIconRes = R.drawable.cpu_mem_sec;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void showHelp() {
		UsageMonitor.refreshAll(this, true);

		final Intent intent = new Intent(this, AppContext2.getInstance().mainActivityClass);
		intent.putExtra(StartupActivity.EXTRA_TYPE, 8);
		startActivity(intent);
	}

	@Override
	public void onTimeSelected(long millis) {
		// Stored in preferences, so later calls to getTimeoutMillis return the value picked here.
		PrefWnd.setHighUsageDontRemindTime(this, millis);
	}

	@Override
	public void onSnooze() {
		UsageMonitor.refreshAll(this, true);
	}

	@Override
	public void onDismiss() {
		UsageMonitor.scheduleAll(this, true);
	}

	@Override
	public long getTimeoutMillis() {
		return PrefWnd.getHighUsageDontRemindTime(this);
	}

	@Override
	public void onModeSelected(int id) {
		// Mode 1 asks for a recheck and mode 2 for an immediate run; any other id does nothing.
		switch (id) {
		case 1:
			UsageMonitor.scheduleRecheck(this, null, Integer.MIN_VALUE, true);
			break;
		case 2:
			UsageMonitor.scheduleImmediate(this, null, Integer.MIN_VALUE, false);
			break;
		}
	}

	public static PendingIntent createPendingIntent(Context context, String title) {
		final Intent intent = new Intent(context, HUReminderForTotalUsageDlgWnd.class);
		intent.putExtra(LockPromptActivity.KEY_MESSAGE, title);
		intent.putExtra(LockPromptActivity.KEY_SILENT, true);
		// The data carries the intent's own URI so that pending intents with different titles stay
		// distinct.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
