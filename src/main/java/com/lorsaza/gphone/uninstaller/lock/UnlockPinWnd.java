/*
 * Shows an empty dialog-styled activity that, on its first resume, opens SetupPinWnd in unlock
 * mode and forwards that screen's result code through the pending intent in pendingIntentExtra.
 * UnlockResultReceiver is the receiving end: it accepts only unlockAction, unregisters itself
 * after one broadcast and runs its callback only for RESULT_OK.
 */
package com.lorsaza.gphone.uninstaller.lock;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import unnamed.AppContext;
import unnamed.BaseDialogActivity;
import unnamed.ExceptionUtils;
import unnamed.RunnableWrapper;
import unnamed.StringUtils2;

public final class UnlockPinWnd extends BaseDialogActivity {
	public static final String className = UnlockPinWnd.class.getName();
	public static final String unlockAction = StringUtils2.append(new StringBuilder(), className, ".Unlock");
	public static final String pendingIntentExtra = StringUtils2.append(new StringBuilder(), className, ".rcb");

	public static abstract class UnlockResultReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) return;
			if (!ExceptionUtils.equalsNullSafe(unlockAction, intent.getAction())) return;

			final Context appContext = context.getApplicationContext();
			try {
				// Unregistered through the application context, so it must have been registered
				// there; a failure is logged and handling continues.
				appContext.unregisterReceiver(this);
			} catch (Exception ex) {
				AppContext.logError(ex, "UnregisterReceiver", true);
			}
			// For a broadcast fired with PendingIntent.send(int), getResultCode returns that code,
			// such as the one onActivityResultFragments forwards.
			final boolean succeed = (getResultCode() == Activity.RESULT_OK);
			// Subclasses must also be RunnableWrapper, since this cast supplies the callback.
			final RunnableWrapper wrapper = (RunnableWrapper) this;
			if (succeed) {
				wrapper.callback.run();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		if (GetResumeFragmentsCalledCount() == 1) {
			// Below Lollipop nothing is started, so no result ever arrives to forward.
			if (SetupPinWnd.IntentFactory.isAtLeastLollipop()) {
				final Intent intent = SetupPinWnd.IntentFactory.createIntent(this, SetupPinWnd.MODE_UNLOCK_PASS);
				startActivityForResult(intent, 100);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public void onActivityResultFragments(int requestCode, int resultCode, Intent intent) {
		if (requestCode != 100) {
			super.onActivityResultFragments(requestCode, resultCode, intent);
			return;
		}

		final PendingIntent pendingIntent = getIntent().getParcelableExtra(pendingIntentExtra);
		if (pendingIntent != null) {
			try {
				// Passes on the PIN screen's result code, which is RESULT_CANCELED unless that
				// screen set another; the activity finishes either way.
				pendingIntent.send(resultCode);
			} catch (PendingIntent.CanceledException ex) {
				throw sneakyThrow(ex);
			}
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the dialog are ignored, so it stays open until the result is forwarded.
		setFinishOnTouchOutside(false);
		setContentView(new FrameLayout(this));
		setResult(Activity.RESULT_CANCELED);
	}

	// rethrows a checked exception without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the checked CanceledException pass as unchecked; this method
		// never returns normally.
		throw (T) thrown;
	}
}
