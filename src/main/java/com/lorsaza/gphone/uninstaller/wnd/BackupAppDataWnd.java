/*
 * Shows the progress and result of an app-data backup that ImportExportSrvc runs, using
 * QueuedCommand events that AppEventBus delivers on the main thread. Each event updates five
 * display fields: finished, errorOccurred, messageText, statusText and subStatusText. refreshViews
 * pushes these fields to the views, and saveState writes them into a Bundle. The same Bundle keys
 * serve the retained non-configuration instance and the saved instance state, and onCreate
 * restores from the retained one first. Rewarded-ad callbacks from RewardAdExportDialog reach
 * showAdThenFinish, which either dismisses a ready ad dialog or calls
 * ImportExportSrvc.startBackup.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.io.ImportExportSrvc;

import java.util.Locale;

import unnamed.AdBannerManager;
import unnamed.BackupFiles;
import unnamed.DocFile;
import unnamed.ProcessGuard;
import unnamed.QueuedCommand;
import unnamed.RewardedAdFragment;
import unnamed.RewardAdExportDialog;
import unnamed.RewardedAdManager;
import unnamed.AppEventBus;
import unnamed.BaseAdActivity;
import unnamed.StringUtils2;

public final class BackupAppDataWnd
	extends BaseAdActivity
	implements RewardedAdManager.RewardCallbacks {
	/**
	 * Each key is built from this class and a short suffix. saveState and the restore in onCreate
	 * both use these keys, so changing a suffix stops earlier saved values from being read back.
	 */
	public static final String doneStateKey = StringUtils2.buildKey(
		BackupAppDataWnd.class, new StringBuilder(), ".s");
	public static final String failedStateKey = StringUtils2.buildKey(
		BackupAppDataWnd.class, new StringBuilder(), ".d");
	public static final String messageStateKey = StringUtils2.buildKey(
		BackupAppDataWnd.class, new StringBuilder(), ".tt");
	public static final String statusStateKey = StringUtils2.buildKey(
		BackupAppDataWnd.class, new StringBuilder(), ".mm");
	public static final String subStatusStateKey = StringUtils2.buildKey(
		BackupAppDataWnd.class, new StringBuilder(), ".sm");

	public static void start(Context owner) {
		final Intent intent = new Intent(owner, BackupAppDataWnd.class);
		owner.startActivity(intent);
	}

	/**
	 * Looked up in onCreate and null when no such dialog is present, which is why every ad helper
	 * checks it first.
	 */
	public RewardAdExportDialog adController;
	public Button cancelButton;
	public boolean errorOccurred;
	public boolean finished;
	/**
	 * Set only when onCreate gets no saved state, so onRequestError acts on the first launch and
	 * not after a recreation.
	 */
	public boolean freshStart;
	public ProgressBar progressBar;
	public String messageText;
	public String statusText;
	public String subStatusText;
	public TextView statusView;
	public TextView subStatusView;
	public TextView titleView;

	@Override
	public AdBannerManager CreateAdManager() {
		return null;
	}

	@Override
	public void onActivityResultFragments(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// storage permission request
		case 10:
			if (RuntimePermissionsWnd.isStorageGranted(data) &&
					(resultCode != Activity.RESULT_OK)) {
				finish();
			}
			break;
		default:
			super.onActivityResultFragments(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key is swallowed while ImportExportSrvc reports a run in progress. The cancel
		// button still calls finish directly.
		if (!ImportExportSrvc.isBusy(this)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClosed(boolean lastVisit) {
	}

	@Override
	public void onClosedWithoutReward() {
		if (adController != null) {
			// Clearing adShown makes isAdPending false again, so a later onLoaded or onLoadFailed
			// can go on to showAdThenFinish.
			adController.adShown = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_app_act);

		SetSupportActionBar(R.id.toolbar);

		freshStart = (savedInstanceState == null);

		titleView = (TextView) requireView(R.id.title);
		statusView = (TextView) requireView(R.id.status);
		subStatusView = (TextView) requireView(R.id.substatus);
		progressBar = (ProgressBar) requireView(R.id.progress);

		cancelButton = (Button) requireView(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		finished = false;
		errorOccurred = false;
		messageText = null;
		statusText = getString(R.string.idAppBackupInProgress);
		subStatusText = null;

		// The retained Bundle is kept current by saveRetainedState, so it is preferred over the
		// saved instance state. Each getter falls back to the default assigned just above.
		Bundle savedState =
			(Bundle) getLastCustomNonConfigurationInstance();
		if (savedState == null) {
			savedState = savedInstanceState;
		}
		if (savedState != null) {
			finished = savedState.getBoolean(doneStateKey, finished);
			errorOccurred = savedState.getBoolean(
				failedStateKey, errorOccurred);
			messageText =
				savedState.getString(messageStateKey, messageText);
			statusText =
				savedState.getString(statusStateKey, statusText);
			subStatusText =
				savedState.getString(subStatusStateKey, subStatusText);
		}
		refreshViews();
		// Registration is what routes QueuedCommand events to onEventMainThread.
		AppEventBus.register(this);

		// Storage permission is requested only below Android Q, and its result returns through
		// onActivityResultFragments with code 10.
		if (!PrefWnd.isAndroidQOrLater()) {
			RuntimePermissionsWnd.requestStoragePermissions(this, 10);
		}

		adController = RewardAdExportDialog.find(this);
		if (adController != null) {
			adController.finishOnDone = true;
		}
	}

	public void onEventMainThread(QueuedCommand cmd) {
		final int cmdType = cmd.type;
		// 3: backup error
		if (cmdType == 3) {
			finished = true;
			errorOccurred = true;
			// With a log path, the message cites that log. Without one, it names the payload file,
			// or uses an empty name when the payload is null.
			final String logPath = BackupFiles.getLog();
			if (logPath == null) {
				final DocFile file = cmd.payload;
				messageText = getString(R.string.idBkAppRestoreErr,
					(file == null) ? "" : file.getName());
			} else {
				messageText = getString(R.string.idBkAppRestoreErrInfo,
					logPath);
			}
			// Keeps the retained Bundle in step, so a configuration change in mid-run restores the
			// latest text.
			saveRetainedState();
			refreshViews();
		// 2: progress
		} else if (cmdType == 2) {
			// Example: param2=3 and param1=10 give "3/10". The substatus is shown only when param3
			// > 1, so param4=1 and param3=4 give "1/4", while a param3 of 0 or 1 clears it.
			final String BUFFER_FORMAT = "%d/%d";
			statusText = String.format(Locale.US, BUFFER_FORMAT,
					cmd.param2, cmd.param1);
			if (cmd.param3 > 1) {
				subStatusText = String.format(Locale.US, BUFFER_FORMAT,
						cmd.param4, cmd.param3);
			} else {
				subStatusText = null;
			}
			saveRetainedState();
			refreshViews();
		// 1: done
		} else if (cmdType == 1) {
			finished = true;
			errorOccurred = false;
			messageText = getString(R.string.idBkAppEndInfo, cmd.describe());

			saveRetainedState();
			refreshViews();
		}
	}

	@Override
	public void onLoadFailed() {
		boolean adLoaded = isAdLoaded();
		boolean adShown = isAdPending();
		// Forces the backup only when the ad has not been dismissed and is not pending. onLoaded
		// passes false instead, so a ready dialog may be dismissed rather than the backup started.
		if (!adLoaded && !adShown) {
			showAdThenFinish(true);
		}
	}

	@Override
	public void onLoaded() {
		boolean adLoaded = isAdLoaded();
		boolean adShown = isAdPending();
		if (!adLoaded && !adShown) {
			showAdThenFinish(false);
		}
	}

	@Override
	public String getScreenName() {
		return "/Export";
	}

	@Override
	public void onRequestStarted() {
	}

	@Override
	public void onRequestError() {
		if (freshStart) {
			// When a service run is already under way, the screen just closes instead of starting
			// another.
			if (ImportExportSrvc.isBusy(this)) {
				finish();
			} else {
				showAdThenFinish(true);
			}
		}
	}

	@Override
	public void onRewarded2(String rewardType, int rewardCount) {
		isAdPending();
		// Only an "export_file" reward with a count of at least 1 starts the backup; any other
		// reward is ignored.
		if (!rewardType.equals("export_file") ||
				(rewardCount < 1)) {
			return;
		}
		showAdThenFinish(true);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		super.onRetainCustomNonConfigurationInstance();

		// Returns a fresh snapshot that later events keep writing into through saveRetainedState.
		final Bundle savedState = new Bundle();
		saveState(savedState);
		return savedState;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}

	public final boolean isAdLoaded() {
		// Counts as loaded once the dialog has recorded at least one dismissal.
		return (adController != null) && (adController.dismissCount > 0);
	}

	public final boolean isAdPending() {
		return (adController != null) && adController.adShown;
	}

	public final void refreshViews() {
		// cancelButton is assigned after the other views in onCreate, so a non-null value means
		// all views are bound.
		if (cancelButton == null) {
			return;
		}

		// On failure, only the cancel button stays visible next to the message. On success, the
		// cancel button is hidden.
		if (finished && errorOccurred) {
			cancelButton.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.GONE);
			subStatusView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else if (finished) {
			cancelButton.setVisibility(View.GONE);
		}

		titleView.setText(messageText);
		statusView.setText(statusText);
		subStatusView.setText(subStatusText);
	}

	public final void saveRetainedState() {
		// Does nothing until a retained Bundle exists, which happens only after a configuration
		// change.
		final Bundle savedState =
			(Bundle) getLastCustomNonConfigurationInstance();
		if (savedState != null) {
			saveState(savedState);
		}
	}

	public final void saveState(Bundle state) {
		state.putBoolean(doneStateKey, finished);
		state.putBoolean(failedStateKey, errorOccurred);
		state.putString(messageStateKey, messageText);
		state.putString(statusStateKey, statusText);
		state.putString(subStatusStateKey, subStatusText);
	}

	public final void showAdThenFinish(boolean force) {
		// When not forced, the backup is held back in one case. In the main process, if the
		// rewarded manager is enabled, processGuard is not ready and the ad is ready, the dialog
		// is dismissed instead. Every other path starts the backup.
		if (!force) {
			ProcessGuard processGuard =
				ProcessGuard.getInstance();
			if (!processGuard.isSecondaryProcess(this)) {
				final RewardedAdFragment dialog = adController;
				if (dialog != null) {
					final RewardedAdManager rewardedAdManager =
						dialog.adHelper;
					boolean isRewarding = (rewardedAdManager != null) &&
							rewardedAdManager.isRewardEnabled(this);
					if (isRewarding &&
							!processGuard.isReady &&
							adController.isAdReady()) {
						adController.dismiss();
						return;
					}
				}
			}
		}
		ImportExportSrvc.startBackup(this);
	}
}
