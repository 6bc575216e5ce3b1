/*
 * Abstract prompt activity showing an HTML message with an app icon. It offers buttons to dismiss,
 * snooze, pick a timeout or exclude, go home, unlock with a PIN, or open help, and subclasses
 * implement those actions. The mode field chooses the visible panel. restoreState sets mode from
 * extras or saved state, and refreshViews applies it, so every mode change is followed by
 * refreshViews. A static counter of resumed instances feeds isLockRequired. A screen-off receiver
 * registered in onCreate and removed in onDestroy finishes the prompt.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsaza.gphone.uninstaller.lock.SetupPinWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class LockPromptActivity extends BaseAdActivity implements View.OnClickListener {
	public static final String TAG = LockPromptActivity.class.getName();
	/**
	 * Keys are prefixed with the class name. onSaveInstanceState writes them and restoreState
	 * reads them back.
	 */
	public static final String KEY_MESSAGE = StringUtils2.concat(new StringBuilder(), TAG, ".txt");
	public static final String KEY_SILENT = StringUtils2.concat(new StringBuilder(), TAG, ".silent");
	public static final String KEY_MODE = StringUtils2.concat(new StringBuilder(), TAG, ".ds");
	/* number of prompt instances currently resumed */
	public static final AtomicInteger activeCount = new AtomicInteger(0);
	/**
	 * Zero makes refreshViews use the layout's fallback icon; this is ignored whenever iconPackage
	 * is set.
	 */
	public int defaultIconRes;
	public String iconPackage;
	/**
	 * Rendered through Html.fromHtml into the title view on every refresh.
	 */
	public String messageHtml;
	private static final int MODE_TIMEOUT = 1;
	private static final int MODE_EXCLUDE = 2;
	private static final int MODE_PIN_HELP = 3;
	/**
	 * 0 shows the content panel, MODE_TIMEOUT and MODE_EXCLUDE show the help panel with their own
	 * title, and MODE_PIN_HELP shows the PIN panel. Any other value leaves visibility unchanged.
	 */
	public int mode;
	public BroadcastReceiver screenOffReceiver;
	public View contentView;
	public View pinView;
	public View helpView;
	public TextView title;

	public LockPromptActivity() {
		super();
	}

	/**
	 * Returns false when the default launcher is the PIN setup component. Otherwise it returns
	 * true only while no prompt is resumed, since activeCount is resumes minus pauses.
	 */
	public static boolean isLockRequired(final Context context) {
		final ComponentName curLauncher = ForegroundUtils.getDefaultLauncher(context);
		if (null != curLauncher && SetupPinWnd.isSetupPinComponent(curLauncher)) {
			return false;
		}
		return activeCount.get() <= 0;
	}

	@Override
	public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// Request 100 is the unlock started from the PIN button; success returns to the content
		// panel.
		case 100:
			if (Activity.RESULT_OK == resultCode) {
				mode = 0;
				refreshViews();
			}
			return;
		}
		super.onActivityResultFragments(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// Back does nothing in the PIN panel or in content mode. From the timeout or exclude panel
		// it returns to content without finishing.
		switch(mode) {
		case MODE_PIN_HELP:
			return;
		case MODE_TIMEOUT:
		case MODE_EXCLUDE:
			mode = 0;
			refreshViews();
			return;
		}
	}
	@Override
	public void onClick(View v) {
		// exit decides whether finish runs after the switch; cases that only switch panels return
		// early instead.
		boolean exit = true;
		switch(v.getId()) {
		case 2131296522:
			mode = MODE_TIMEOUT;
			refreshViews();
			return;
		case 2131296517:
			mode = MODE_EXCLUDE;
			refreshViews();
			return;
		case 2131296518:
			onDismiss();
			break;
		case 2131296519:
			onSnooze();
			break;
		case 2131296394:
			// Only modes 2 and 1 reach onModeSelected; in either case the prompt then finishes.
			if (2 == mode) {
				onModeSelected(2);
			} else if (1 == mode) {
				onModeSelected(MODE_TIMEOUT);
			}
			break;
		case 2131296393:
			mode = 0;
			refreshViews();
			return;
		case 2131296793:
			// The unlock screen starts only when PinLock is locked and the IntentFactory check
			// passes; its result arrives as request 100.
			if (PinLock.isLocked(this)) {
				if (SetupPinWnd.IntentFactory.isAtLeastLollipop()) {
					startActivityForResult(SetupPinWnd.IntentFactory.createIntent(this, SetupPinWnd.MODE_UNLOCK_PASS), 100);
				}
			}
			return;
		case 2131296794:
			// Without a home activity exit stays false, so the prompt stays open.
			exit = AppUtils.hasHomeActivity(this);
			if (exit) {
				final Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case 2131296856:
			showHelp();
			break;
		default:
			return;
		}
		if (exit) {
			finish();
		}
	}
	@Override
	public void onCreate(Bundle state) {
		restored = true;
		super.onCreate(state);
		// A fresh launch has no saved state, so the intent extras supply message and mode. If both
		// are null, restoreState finishes the activity.
		if (null == state) {
			state = getIntent().getExtras();
		}
		restoreState(state);
		getWindow().setGravity(Gravity.CENTER);
		setContentView(2131493017);
		// Tapping outside the window does not close the prompt.
		setFinishOnTouchOutside(false);
		TextView quote;
		Button ok, cancel;

		quote = (TextView) requireView(2131296812); {
			// The quote is shown only when the preference is on; otherwise it keeps the layout's
			// visibility.
			if (PrefWnd.isHighUsageQuoteEnabled(this)) {
				quote.setText(PrefWnd.getHighUsageQuoteText(this));
				quote.setVisibility(View.VISIBLE);
			}
			helpView = requireView(2131296455);
			contentView = requireView(2131296399);
			pinView = requireView(2131296795);
			title = (TextView) requireView(2131296717);
			ok = (Button) requireView(2131296394);
			cancel = (Button) requireView(2131296393);
		}

		ok.setText(2131820726);
		cancel.setText(android.R.string.cancel);

		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		requireView(2131296518).setOnClickListener(this);
		requireView(2131296519).setOnClickListener(this);
		requireView(2131296522).setOnClickListener(this);
		requireView(2131296517).setOnClickListener(this);
		requireView(2131296856).setOnClickListener(this);
		final Button gotoHome = (Button) requireView(2131296794);
		gotoHome.setEnabled(AppUtils.hasHomeActivity(this));
		gotoHome.setOnClickListener(this);
		requireView(2131296793).setOnClickListener(this);

		// This must come after the view lookups above, because it uses pinView, helpView,
		// contentView and title.
		refreshViews();

		screenOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null != context && null != intent && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					LockPromptActivity.this.finish();
				}
			}
		};
		// The matching unregister is in onDestroy, where a failure is logged rather than thrown.
		PermissionUtils.registerReceiverSafely(this, screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	@Override
	public void onDestroy() {
		if (null != screenOffReceiver) {
			try {
				unregisterReceiver(screenOffReceiver);
			} catch (final Exception e) {
				AppContext.logError(e, "UnregisterReceiver", true);
			}
		}
		super.onDestroy();
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New extras replace message and mode, and their silent flag decides whether the sound and
		// vibration run again.
		restoreState(intent.getExtras());
		refreshViews();
	}
	@Override
	public void onPause() {
		// Paired with the increment in onResumeFragments, so activeCount returns to zero once no
		// prompt is resumed.
		activeCount.getAndDecrement();
		super.onPause();
	}
	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		activeCount.getAndIncrement();
	}
	@Override
	public void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);
		state.putString(KEY_MESSAGE, messageHtml);
		// Saved state is always marked silent, so recreation does not replay the sound or
		// vibration.
		state.putBoolean(KEY_SILENT, true);
		state.putInt(KEY_MODE, mode);
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	public abstract long getTimeoutMillis();

	@Override
	public AdBannerManager CreateAdManager() {
		return null;
	}

	@Override
	public String getScreenName() {
		return null;
	}

	public abstract void onDismiss();

	public abstract void onModeSelected(int mode);

	public abstract void onSnooze();

	public abstract void onTimeSelected(long timeout);

	public abstract void showHelp();

	public final void refreshViews() {
		final ImageView icon = (ImageView) requireView(R.id.icon);
		if (null == iconPackage) {
			// The fallback icon is used when no package icon is given and defaultIconRes is 0.
			icon.setImageResource(0 == defaultIconRes ? 2131230964 : defaultIconRes);
		} else {
			icon.setImageDrawable(AppUtils.getAppIcon(this, iconPackage));
		}
		final TextView tv = (TextView) requireView(R.id.title);
		try {
			// A parse failure is ignored and the view keeps its previous text.
			tv.setText(Html.fromHtml(messageHtml));
		} catch (final Exception ignored) {
		}

		final Spinner spinner = (Spinner) findViewById(2131296521);
		// The timeout is matched in whole seconds against the spinner's string values. For
		// example, 300000 ms becomes "300". With no match, index 0 is selected.
		final String timeout = Long.toString(getTimeoutMillis() / 1000);
		final String[] values = getResources().getStringArray(2130903047);
		int idx = 0;
		for (int i = 0; i < values.length; ++i) {
			if (values[i].equals(timeout)) {
				idx = i;
				break;
			}
		}
		spinner.setSelection(idx);
		// The listener is replaced on each refresh, so only one is ever attached.
		spinner.setOnItemSelectedListener(new TimeoutSelectedListener(this));
		((Button) requireView(2131296522)).setVisibility(PrefWnd.isShowDontRemindToday(this) ? View.VISIBLE : View.GONE);
		((Button) requireView(2131296517)).setVisibility(PrefWnd.PrefWndFragment.getPrefs().getBoolean("show_dont_remind_anymore", false) ? View.VISIBLE : View.GONE);

		if (mode == MODE_PIN_HELP) {
			pinView.setVisibility(View.VISIBLE);
			helpView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
		} else if (0 == mode) {
			pinView.setVisibility(View.GONE);
			helpView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		} else if (MODE_TIMEOUT == mode || MODE_EXCLUDE == mode) {
			title.setText(MODE_TIMEOUT == mode ? 2131820852 : 2131820851);
			pinView.setVisibility(View.GONE);
			helpView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
	}

	public final void restoreState(Bundle stateBundle) {
		if (null == stateBundle) {
			finish();
			return;
		}
		final int defMode;
		// When the bundle has no saved mode, a locked PinLock opens the PIN panel first.
		if (PinLock.isLocked(this)) {
			defMode = MODE_PIN_HELP;
		} else {
			defMode = 0;
		}
		mode = stateBundle.getInt(KEY_MODE, defMode);
		messageHtml = stateBundle.getString(KEY_MESSAGE);
		// A missing key reads as false, so extras without it trigger the sound and vibration.
		boolean silent = stateBundle.getBoolean(KEY_SILENT);
		if (!silent) {
			Uri uri = PrefWnd.getHighUsageNotySound(this);
			if (null != uri) {
				AppContext2.current().playUri(uri);
			}
			if (PrefWnd.isHighUsageNotyVibrate(this)) {
				VibrateUtils.vibrate(this);
			}
		}
	}
}
