/*
 * Lets the user choose a record type and a date range and export them to CSV through
 * ImportExportSrvc, then shows progress and offers sharing. Its state is a handful of flags (idle,
 * exporting, finished, failed) plus a message, a file and two dates. saveState writes these into a
 * Bundle, and onCreate reads them back from the retained non-configuration Bundle or from
 * savedInstanceState. Service events arrive in onEventMainThread, and rewarded-ad callbacks toggle
 * idle. Each of these changes is copied into the retained Bundle and then redrawn by refreshView,
 * which maps the flags to visible rows and enabled inputs. DatePickerDlg writes picked dates
 * straight into the window's fields and calls updateDates.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.base.content.blFileProvider;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.io.ImportExportSrvc;

import java.text.DateFormat;
import java.util.Locale;

import unnamed.ActivityLauncher;
import unnamed.AppEventBus;
import unnamed.BaseAdActivity;
import unnamed.BackupFiles;
import unnamed.DatePickerBase;
import unnamed.DocFile;
import unnamed.ExportSpinnerListener;
import unnamed.InterstitialAdManager;
import unnamed.LocaleManager;
import unnamed.MessageDialogFragment2;
import unnamed.OpenPrefsTask;
import unnamed.ProcessGuard;
import unnamed.QueuedCommand;
import unnamed.RewardAdExportDialog;
import unnamed.RewardedAdManager;
import unnamed.StringUtils2;
import unnamed.AdBannerManager;
import unnamed.UsageDao;

public final class ExportToCsvWnd extends BaseAdActivity implements View.OnClickListener, RewardedAdManager.RewardCallbacks, InterstitialAdManager.AdCallback {
	/**
	 * Every Intent extra and saved-state key is built from this class plus a suffix, so the keys
	 * differ from those of other windows sharing the same Bundle.
	 */
	public static final String KEY_MODE = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".ht");
	public static final String KEY_START_DATE = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".bt");
	public static final String KEY_END_DATE = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".et");
	public static final String KEY_IDLE = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".r");
	public static final String KEY_EXPORTING = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".s");
	public static final String KEY_FINISHED = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".d");
	public static final String KEY_FAILED = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".e");
	public static final String KEY_MESSAGE = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".tt");
	public static final String KEY_FILE = StringUtils2.keyOf(ExportToCsvWnd.class, new StringBuilder(), ".fn");

	public View progressRow;
	public TextView titleText;
	public TextView statusText;
	public ProgressBar progressBar;
	public Button startButton;
	public Button closeButton;
	public Button shareButton;
	public Spinner modeSpinner;
	public View startDateRow;
	public View endDateRow;
	public View singleDateRow;
	public Button startDateButton;
	public Button endDateButton;
	public Button endDateAltButton;

	public int mode;
	public long startDate;
	public long endDate;

	/**
	 * Goes false only while a rewarded-ad request is in flight, which makes refreshView show the
	 * busy layout whatever the other flags say.
	 */
	public boolean idle;//The view is represent a state where user can browse/edit input values
	public boolean exporting;//One of export process is underway
	public boolean finished;//Finished, success or failed
	public boolean failed;
	public String message;
	public DocFile exportedFile;

	public RewardAdExportDialog adHelper;

	public static void start(Context ctx, int requestCode) {
		final long now = System.currentTimeMillis();
		Intent intent = new Intent(ctx, ExportToCsvWnd.class);
		// The caller's int is used as the export mode; both dates start as the current moment,
		// giving a range of one instant.
		intent.putExtra(KEY_MODE, requestCode);
		intent.putExtra(KEY_START_DATE, now);
		intent.putExtra(KEY_END_DATE, now);
		ctx.startActivity(intent);
	}

	@Override
	public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
		// Code 10 matches the storage permission request in onCreate; the result is handled
		// entirely here and never reaches the base class.
		if (requestCode == 10) {
			if (RuntimePermissionsWnd.isStorageGranted(data)) {
				if (resultCode != Activity.RESULT_OK) {
					finish();
				}
			}
			return;
		}
		super.onActivityResultFragments(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while the service reports a running export, so the screen cannot be
		// left mid-export this way.
		if (ImportExportSrvc.isBusy(this)) {
			return;
		}
		// Only when nothing lies beneath this screen does back first try an ad, and a shown ad
		// consumes the press.
		if (ActivityLauncher.getInstance().hasEmptyBackStack(this)) {
			if (ActivityLauncher.getInstance()
					.tryShowAd(this, true, true)) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.start) {
			ProcessGuard uproc = ProcessGuard.getInstance();
			if (uproc.isMainProcess(this)) {
				// In the main process, while rewards are enabled and the guard is not ready, a
				// ready ad dismisses the helper and the export does not start here; rewarded
				// exports start from onRewarded2.
				if (adHelper != null &&
						(adHelper.adHelper != null && adHelper.adHelper.isRewardEnabled(this)) &&
						!uproc.isReady) {
					if (adHelper.isAdReady()) {
						adHelper.dismiss();
						return;
					}
				}
			}
			ImportExportSrvc.startRestore(this, mode, startDate, endDate);
		} else if (id == R.id.close) {
			finish();
		} else if (id == R.id.share) {
			if (exportedFile != null) {
				// Shares the exported document as a text/csv stream and grants the receiver read
				// access to its URI before launching.
				Intent intent = new Intent(Intent.ACTION_SEND);
				Uri uri = exportedFile.toShareableUri(this);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("text/csv");
				blFileProvider.grantReadPermission(this, intent, uri);
				try {
					startActivity(intent);
				} catch (Exception e) {
					// No app able to receive the share shows an "app not found" message dialog
					// instead of failing.
					MessageDialogFragment2.newInstance(this, getString(R.string.unsupported),
							getString(R.string.app_is_not_found));
				}
			}
		} else if (id == R.id.start_date) {
			// true marks the start-date picker, so DatePickerDlg keeps the start from passing the
			// end; both end buttons open the end-date picker.
			DatePickerDlg.show(this, startDate, true);
		} else if (id == R.id.end) {
			DatePickerDlg.show(this, endDate, false);
		} else if (id == R.id.end_date_alt) {
			DatePickerDlg.show(this, endDate, false);
		}
	}

	@Override
	public AdBannerManager CreateAdManager() {
		// Returning null means this window gets no banner ad manager.
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_to_csv_dlg);
		SetSupportActionBar(R.id.toolbar);
		// Defaults used when the intent lacks extras: mode 1 and today for both dates.
		mode = 1;
		startDate = endDate = System.currentTimeMillis();
		if (getIntent() != null) {
			mode = getIntent().getIntExtra(KEY_MODE, mode);
			startDate = getIntent().getLongExtra(KEY_START_DATE, startDate);
			endDate = getIntent().getLongExtra(KEY_START_DATE, endDate);
		}
		// Initializing the view state
		idle = true;
		exporting = false;
		finished = false;
		failed = false;
		message = null;
		exportedFile = null;
		// Mode 4 works on a single day, so the range collapses onto the end date.
		if (mode == 4) {
			startDate = endDate;
		}
		// The retained Bundle from a configuration change wins over savedInstanceState, since
		// restoreState keeps it current on every state change.
		Bundle state = (Bundle) getLastCustomNonConfigurationInstance();
		if (state == null) {
			if (savedInstanceState != null) {
				state = savedInstanceState;
			}
		}
		if (state != null) {
			idle = state.getBoolean(KEY_IDLE, idle);
			exporting = state.getBoolean(KEY_EXPORTING, exporting);
			finished = state.getBoolean(KEY_FINISHED, finished);
			failed = state.getBoolean(KEY_FAILED, failed);
			message = state.getString(KEY_MESSAGE);
			Uri uri = (Uri) state.getParcelable(KEY_FILE);
			exportedFile = (uri != null ? DocFile.fromUri(this, uri) : null);
			startDate = state.getLong(KEY_START_DATE, startDate);
			endDate = state.getLong(KEY_END_DATE, endDate);
		}
		// Spinner position i stands for modes[i] and is labelled titles[i], so both arrays must
		// keep the same order; the same array goes to the spinner listener.
		final int[] modes = new int[]{
				2,
				1,
				4,
				8,
				32,
				16,
				64,
		};
		String[] titles = new String[]{
				getString(R.string.buying),
				getString(R.string.refunded),
				getString(R.string.selective_spent),
				getString(R.string.rating),
				getString(R.string.cancelled),
				getString(R.string.deleted),
				getString(R.string.current),
		};
		int selection = 0;
		// An unknown mode leaves position 0 selected; for example mode 8 selects position 3.
		for (int i = 0; i < modes.length; ++i) {
			if (mode == modes[i]) {
				selection = i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item1, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner = (Spinner) requireView(R.id.export_mode);
		modeSpinner.setAdapter(adapter);
		modeSpinner.setSelection(selection);
		modeSpinner.setOnItemSelectedListener(new ExportSpinnerListener(this, modes));

		progressRow = requireView(R.id.progress_row);
		titleText = (TextView) requireView(R.id.title);
		statusText = (TextView) requireView(R.id.status);
		progressBar = (ProgressBar) requireView(R.id.progress);
		startButton = (Button) requireView(R.id.start);
		startButton.setOnClickListener(this);
		closeButton = (Button) requireView(R.id.close);
		closeButton.setOnClickListener(this);
		shareButton = (Button) requireView(R.id.share);
		shareButton.setOnClickListener(this);
		startDateRow = requireView(R.id.start_date_row);
		endDateRow = requireView(R.id.end_date_row);
		singleDateRow = requireView(R.id.single_date_row);
		startDateButton = (Button) requireView(R.id.start_date);
		startDateButton.setOnClickListener(this);
		endDateButton = (Button) requireView(R.id.end);
		endDateButton.setOnClickListener(this);
		endDateAltButton = (Button) requireView(R.id.end_date_alt);
		endDateAltButton.setOnClickListener(this);
		refreshView();
		AppEventBus.register(this);
		boolean rtp;
		// Storage permission is requested only before Android Q, and its result comes back to
		// onActivityResultFragments with code 10.
		if (PrefWnd.isAndroidQOrLater()) {
			rtp = false;
		} else {
			rtp = true;
		}
		if (rtp) {
			RuntimePermissionsWnd.requestStoragePermissions(this, 10);
		}

		adHelper = RewardAdExportDialog.find(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.export_to_csv_wnd, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		ActivityLauncher.getInstance().removeCallback(this);
		super.onDestroy();
	}

	public void onEventMainThread(QueuedCommand event) {
		if (event.type == 1) {
			// Type 1 starts an export: the event's file and a description are taken, and the
			// status resets to "preparing".
			exporting = true;
			finished = false;
			failed = false;
			exportedFile = event.payload;
			message = getString(R.string.exporting_sth, event.describe());
			statusText.setText(R.string.preparing);
			restoreState();
			refreshView();
		} else if (event.type == 2) {
			// Type 2 reports progress as param4 then param3, for example 5 and 20 show "5/20";
			// Locale.US keeps the digits ASCII.
			statusText.setText(String.format(Locale.US, "%d/%d", event.param4, event.param3));
		} else if (event.type == 3) {
			finished = true;
			// Type 3 ends the export, and a null log from BackupFiles counts as success; otherwise
			// the log text becomes the failure message and the file is dropped so Share stays
			// hidden.
			String errorMsg = BackupFiles.getLog();
			if (errorMsg == null) {
				exportedFile = event.payload;
				message = getString(R.string.export_op_completed,
						exportedFile == null ? "" : exportedFile.getFilePath());
			} else {
				failed = true;
				exportedFile = null;
				message = getString(R.string.export_op_failed, errorMsg);
			}
			// Each event first copies the new flags into the retained Bundle so a rotation does
			// not bring back the old view.
			restoreState();
			refreshView();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu clicks are ignored, but still consumed, while the window is not visible.
		if (!IsVisible()) {
			return true;
		}
		switch (item.getItemId()) {
			case R.id.preview_file:
				// The preview runs only on Android Q or later, or once storage permission is held;
				// in every case the item counts as handled.
				if (PrefWnd.isAndroidQOrLater() || RuntimePermissionsWnd.hasStoragePermissions(this)) {
					UsageDao.runAfterUnlock(this, new OpenPrefsTask(this));
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		if (GetResumeFragmentsCalledCount() == 1) {
			// Runs only when the base class reports the first fragment resume.
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	// Save state for shutdowns and configuration changes
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The Bundle returned here is the one read back by onCreate and kept up to date by
		// restoreState.
		super.onRetainCustomNonConfigurationInstance();
		Bundle state = new Bundle();
		saveState(state);
		return state;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}

	public static final class DatePickerDlg extends DatePickerBase {
		public static void show(FragmentActivity activity, long date, boolean backward) {
			final Bundle extras = new Bundle();
			// The "bg" flag tells onDateSet which end of the range the picked date belongs to.
			extras.putBoolean("bg", backward);
			showPicker(activity, DatePickerDlg.class, extras, date);
		}

		@Override
		public void onDateSet(FragmentActivity activity, long newDate) {
			// Without args the picked date is dropped; a missing flag counts as a start-date pick.
			if (args != null) {
				boolean backward = args.getBoolean("bg", true);
				ExportToCsvWnd wnd = (ExportToCsvWnd) activity;
				// Mode 4 sets both dates. Otherwise the picked date is clamped so the start never
				// passes the end: with the end on day 10, picking day 12 as the start gives day
				// 10.
				if (wnd.mode == 4) {
					wnd.startDate = wnd.endDate = newDate;
				} else if (backward) {
					wnd.startDate = (newDate > wnd.endDate ? wnd.endDate : newDate);
				} else {
					wnd.endDate = (newDate < wnd.startDate ? wnd.startDate : newDate);
				}
				wnd.updateDates();
			}
		}
	}

	public final void updateDates() {
		// A long date format in the app's locale is used; the two end-date buttons always show the
		// same text.
		final java.text.DateFormat df = java.text.DateFormat.getDateInstance(
				java.text.DateFormat.LONG, LocaleManager.getAppLocale());
		startDateButton.setText(df.format(startDate));
		String endDateStr = df.format(endDate);
		endDateButton.setText(endDateStr);
		endDateAltButton.setText(endDateStr);
	}

	public final void refreshView() {
		// Returns early until onCreate has bound the views, so state changes that come first only
		// update the fields.
		if (startButton == null) {
			return;
		}
		// Mode 4 shows one date row in place of the start and end rows.
		if (mode == 4) {
			startDateRow.setVisibility(View.GONE);
			endDateRow.setVisibility(View.GONE);
			singleDateRow.setVisibility(View.VISIBLE);
		} else {
			startDateRow.setVisibility(View.VISIBLE);
			endDateRow.setVisibility(View.VISIBLE);
			singleDateRow.setVisibility(View.GONE);
		}
		// Layouts: idle and not exporting lets the user edit and shows Start. Exporting and not
		// finished shows progress only. Finished shows Close, plus Share on success with a file.
		// Not idle shows the preparing layout, and in every busy case the inputs are disabled.
		if (idle) {
			if (exporting) {
				if (finished) {
					progressRow.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					shareButton.setVisibility(!failed && exportedFile != null ? View.VISIBLE : View.GONE);
					closeButton.setVisibility(View.VISIBLE);
					startButton.setVisibility(View.GONE);
				} else {
					progressRow.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					shareButton.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
					startButton.setVisibility(View.GONE);
				}
				modeSpinner.setEnabled(false);
				startDateButton.setEnabled(false);
				endDateButton.setEnabled(false);
				endDateAltButton.setEnabled(false);
			} else {
				progressRow.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
				modeSpinner.setEnabled(true);
				startDateButton.setEnabled(true);
				endDateButton.setEnabled(true);
				endDateAltButton.setEnabled(true);
			}
		} else {
			progressRow.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.preparing);
			progressBar.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
			modeSpinner.setEnabled(false);
			startDateButton.setEnabled(false);
			endDateButton.setEnabled(false);
			endDateAltButton.setEnabled(false);
		}
		updateDates();
		titleText.setText(message);
	}

	/**
	 * Despite reading state, this writes the current fields into the retained Bundle when one
	 * exists; without one it does nothing.
	 */
	public final void restoreState() {
		Bundle state = (Bundle) getLastCustomNonConfigurationInstance();
		if (state != null) {
			saveState(state);
		}
	}

	public final void saveState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean(KEY_IDLE, idle);
		savedInstanceState.putBoolean(KEY_EXPORTING, exporting);
		savedInstanceState.putBoolean(KEY_FINISHED, finished);
		savedInstanceState.putBoolean(KEY_FAILED, failed);
		savedInstanceState.putString(KEY_MESSAGE, message);
		// The file is stored by URI, and onCreate rebuilds it with DocFile.fromUri.
		savedInstanceState.putParcelable(KEY_FILE, exportedFile == null ? null : exportedFile.getUri());
		savedInstanceState.putLong(KEY_START_DATE, startDate);
		savedInstanceState.putLong(KEY_END_DATE, endDate);
	}

	@Override
	public String getScreenName() {
		return "/ExportToCsv";
	}

	@Override
	public void onAdDismissed() {
		ActivityCompat.finishAfterTransition(this);
	}

	@Override
	public void onRequestStarted() {
		// While an ad loads the window shows the preparing layout; both load outcomes return it to
		// idle.
		idle = false;
		restoreState();
		refreshView();
	}

	@Override
	public void onLoaded() {
		idle = true;
		restoreState();
		refreshView();
	}

	@Override
	public void onLoadFailed() {
		idle = true;
		restoreState();
		refreshView();
	}

	@Override
	public void onClosed(boolean rewarded) {
	}

	@Override
	public void onClosedWithoutReward() {
	}

	@Override
	public void onRequestError() {
	}

	@Override
	public void onRewarded2(String tag, int amount) {
		// Only an "export_file" reward of at least one starts the export, with the mode and dates
		// current at that moment.
		if (tag.equals("export_file")) {
			if (amount >= 1) {
				ImportExportSrvc.startRestore(this, mode, startDate, endDate);
			}
		}
	}

	@Override
	public void setPendingAd(boolean b) {
	}
}
