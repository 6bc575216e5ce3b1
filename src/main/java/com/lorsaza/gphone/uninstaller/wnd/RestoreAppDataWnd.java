/*
 * Starts a data restore in the import/export foreground service and shows its progress from the
 * status broadcasts that service sends. One receiver handles those broadcasts: a started event
 * sets the title, running events update the done/total counters, and a finished event shows the
 * outcome and the done button. The latest started and progress intents are kept in fields, saved
 * with the instance state and replayed through the same receiver, so a recreated window rebuilds
 * its display. The service is only started on first creation, and back or up navigation is ignored
 * while the service is busy.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.uninstaller.io.ImportExportSrvc;
import com.google.firebase.crashlytics.R;

import java.util.Locale;

import unnamed.ActivityLauncher;
import unnamed.AdBannerManager;
import unnamed.BackupFiles;
import unnamed.BaseAdActivity;
import unnamed.CommonUtils;
import unnamed.InterstitialAdManager;
import unnamed.IntentActions;

/**
 * Shows the progress of restoring app data from a backup file.
 */
public final class RestoreAppDataWnd extends BaseAdActivity implements InterstitialAdManager.AdCallback {

	public static final String className = RestoreAppDataWnd.class.getName();
	public static final String extraFileName = className + ".fn";
	public static final String extraClearExisting = className + ".ded";
	public static final String stateStartIntent = className + ".ssi";
	public static final String stateLastIntent = className + ".lsi";
	public BroadcastReceiver receiver;
	public TextView titleText;
	public TextView summaryText;
	public TextView countText;
	public ProgressBar progressBar;
	public Button doneButton;
	/** Latest received started event. */
	public Intent currentIntent;
	/** Latest received running or finished event. */
	public Intent lastIntent;

	/**
	 * Opens this window to restore app data from the given file.
	 * Returns false if the needed storage permissions are missing.
	 */
	public static boolean start(Context context, String fileName, boolean clearExisting) {
		// Storage permission is only checked before Android Q. When it is missing, nothing is
		// started and the caller gets false.
		if (PrefWnd.isAndroidQOrLater()
				|| RuntimePermissionsWnd.hasStoragePermissions(context)) {
			Intent intent = new Intent(context, RestoreAppDataWnd.class);
			intent.putExtra(extraFileName, fileName);
			intent.putExtra(extraClearExisting, clearExisting);
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed while the service reports busy, so the user cannot leave in the middle
		// of a restore.
		if (!ImportExportSrvc.isBusy(this)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2131493100);
		SetSupportActionBar(R.id.toolbar);

		final String fileName = getIntent().getStringExtra(extraFileName);
		// With no file name there is nothing to restore, so the window closes before the receiver
		// exists. onDestroy checks the receiver for null for this case.
		if (TextUtils.isEmpty(fileName)) {
			finish();
			return;
		}
		final boolean clearExisting = getIntent().getBooleanExtra(extraClearExisting, false);

		titleText = requireView(R.id.title);
		summaryText = requireView(R.id.summary);
		countText = requireView(R.id.count);
		progressBar = requireView(R.id.progress);

		doneButton = requireView(R.id.done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return;
				}
				final String action = intent.getAction();
				if (!IntentActions.RESTORE_STATUS.equals(action)) {
					return;
				}
				// A missing state extra defaults to 0, which is ignored, as is any value other
				// than 1 to 3.
				int state = intent.getIntExtra("st", 0);
				switch (state) {
					case 0:
						break;
					case 1: { // started
						String text = intent.getStringExtra("fn");
						titleText.setText(context.getString(2131821053, text));
						doneButton.setVisibility(View.GONE);
						// The start event is kept for replay after recreation. lastIntent is
						// cleared so that progress left over from an earlier run is not replayed.
						currentIntent = intent;
						lastIntent = null;
						break;
					}
					case 2: { // running
						int matchCount = intent.getIntExtra("mat", 0);
						int matchCountDone = intent.getIntExtra("mac", 0);
						int itemCount = intent.getIntExtra("mit", 0);
						int itemCountDone = intent.getIntExtra("mic", 0);
						// For example, 3 of 10 matches done shows "3/10".
						summaryText.setText(String.format(Locale.US, "%d/%d", matchCountDone,
								matchCount));
						// INVISIBLE rather than GONE keeps the layout space when there is a single
						// item or none.
						if (itemCount > 1) {
							countText.setVisibility(View.VISIBLE);
						} else {
							countText.setVisibility(View.INVISIBLE);
						}
						// Integer.MAX_VALUE marks an unknown total, so only the done count is
						// shown, such as "42". A known total of 12 with 5 done shows "5/12". For
						// one item or none, the old text is left but hidden.
						if (itemCount == Integer.MAX_VALUE) {
							countText.setText(String.format(Locale.US, "%d", itemCountDone));
						} else if (itemCount > 1) {
							countText
									.setText(String.format(Locale.US, "%d/%d", itemCountDone,
											itemCount));
						}
						lastIntent = intent;
						break;
					}
					case 3: { // finished
						boolean suc = intent.getBooleanExtra("suc", false);
						doneButton.setVisibility(View.VISIBLE);
						if (suc) {
							titleText.setText(context.getString(2131821052));
						} else {
							titleText.setText(context.getString(2131821051));
						}
						summaryText.setVisibility(View.GONE);
						countText.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						// Clearing the start event means a recreated window replays only the
						// finished state.
						currentIntent = null;
						lastIntent = intent;
						break;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(IntentActions.RESTORE_STATUS);
		registerReceiver(receiver, filter);
		// On recreation the job may already be running, and the display is rebuilt from the saved
		// intents instead of starting another job.
		if (savedInstanceState == null) {
			// A job that is already running means this request is dropped.
			if (ImportExportSrvc.isBusy(this)) {
				finish();
			} else {
				if (BackupFiles.isWorkingFileRecent(this)) {
					CommonUtils.postNotification(this, "backup/restore/exporting, ignored!");
				} else if (!PrefWnd.isAndroidQOrLater()
						&& !RuntimePermissionsWnd.hasStoragePermissions(this)) {
					CommonUtils.postNotification(this, "import permissions not granted, ignored!");
				} else {
					// File type 0 with export false requests an import of the given file. The
					// delete flag carries clearExisting.
					final Intent intent = new Intent(this, ImportExportSrvc.class);
					intent.putExtra(ImportExportSrvc.extraFileType, 0);
					intent.putExtra(ImportExportSrvc.extraExport, false);
					intent.putExtra(ImportExportSrvc.extraFileName, fileName);
					intent.putExtra(ImportExportSrvc.extraDeleteFlag, clearExisting);
					ContextCompat.startForegroundService(this, intent);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(2131558429, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		ActivityLauncher.getInstance().removeCallback((InterstitialAdManager.AdCallback) this);
		if (receiver != null) {
			// Unregistered here because it was registered in onCreate for the whole life of the
			// window.
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			// Up navigation is consumed while busy, for the same reason as back.
			if (ImportExportSrvc.isBusy(this)) {
				return true;
			}
		} else if (id == R.id.action_log) {
			ImportLogWnd.start((Context) this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// The start event must be replayed before the last event, because handling a start event
		// clears lastIntent. In the reverse order, the restored progress would be wiped.
		final Intent backupIntent = inState.getParcelable(stateStartIntent);
		if (backupIntent != null) {
			receiver.onReceive(this, backupIntent);
		}
		final Intent lastIntent = inState.getParcelable(stateLastIntent);
		if (lastIntent != null) {
			receiver.onReceive(this, lastIntent);
		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// The call is made only on the first resume, when the count is 1.
		if (GetResumeFragmentsCalledCount() == 1) {
			ActivityLauncher.restartActivityDelayed((Activity) this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each event is saved only when present, so onRestoreInstanceState finds null for events
		// that never arrived.
		if (currentIntent != null) {
			outState.putParcelable(stateStartIntent, currentIntent);
		}
		if (lastIntent != null) {
			outState.putParcelable(stateLastIntent, lastIntent);
		}
	}

	@Override
	public String getScreenName() {
		return "/RestoreAppData";
	}

	@Override
	public AdBannerManager CreateAdManager() {
		return null;
	}

	@Override
	public void onAdDismissed() {
		// Do nothing.
	}

	@Override
	public void setPendingAd(boolean value) {
		// Do nothing.
	}
}
