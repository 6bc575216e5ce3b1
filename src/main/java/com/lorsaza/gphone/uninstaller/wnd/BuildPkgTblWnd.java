/*
 * Runs a blocking startup screen that starts PkgInitSrvc on the first onResumeFragments and waits
 * for the package table build. A PkgInitStatusReceiver is registered locally for
 * PkgInitSrvc.ACTION_PROGRESS and also globally for a named action. Two observed SentinelLiveData
 * fields drive the exit: a status of 2 goes straight to StartupActivity, and a true db-ready value
 * runs checkPermissionsThenExit first. The db-ready flag survives recreation through the saved
 * instance state.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.srvc.PkgInitSrvc;

import unnamed.AdBannerManager;
import unnamed.AbstractPreferencesProvider;
import unnamed.BaseAdActivity;
import unnamed.ConfirmDialogFragment2;
import unnamed.DumpWriter;
import unnamed.ForegroundUtils;
import unnamed.MessageDialogFragment;
import unnamed.PermissionUtils;
import unnamed.PkgInitStatusReceiver;
import unnamed.SentinelLiveData;
import unnamed.StartupActivity;
import unnamed.StringUtils2;

public final class BuildPkgTblWnd
	extends BaseAdActivity
	implements ConfirmDialogFragment2.ConfirmListener {
	public static final String className = BuildPkgTblWnd.class.getName();
	/**
	 * Intent extra holding autoBuild, and the saved-state key for the db-ready flag.
	 */
	public static final String extraAutoStart = StringUtils2.concat(new StringBuilder(), className, ".ruw");
	public static final String stateFlagKey = StringUtils2.concat(new StringBuilder(), className, ".d");

	public static void launch(Context launcher, boolean autoStartUpdate) {
		final Intent intent = new Intent(launcher, BuildPkgTblWnd.class);
		intent.putExtra(extraAutoStart, autoStartUpdate);
		// CLEAR_TOP makes an existing instance in the task come forward with the activities above
		// it cleared, rather than stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launcher.startActivity(intent);
	}

	/**
	 * Only when this is true does checkPermissionsThenExit consider usage access or activity-db
	 * setup.
	 */
	public boolean autoBuild;

	// observe-able db status
	public SentinelLiveData<Boolean> dbReadyData = new SentinelLiveData<>();

	// observe-able db build status
	public SentinelLiveData<Integer> statusCodeData = new SentinelLiveData<>();

	public BroadcastReceiver dbStatusReceiver;
	public TextView statusView;

	@Override
	public AdBannerManager CreateAdManager() {
		return null; // this activity does not display ad
	}

	public final void exitWithResult() {
		// Every exit path ends here, launching StartupActivity with false before finishing.
		StartupActivity.launch(this, false);
		finish();
	}

	@Override
	public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// usage access settings request
		case 65029:
			checkPermissionsThenExit();
			break;
		default:
			super.onActivityResultFragments(requestCode, resultCode, data);
			break;
		}
	}

	// block back key
	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_small_act);

		SetSupportActionBar(R.id.toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		statusView = (TextView) findViewById(R.id.status);
		// One receiver instance is registered both through LocalBroadcastManager and globally, and
		// onDestroy unregisters it from both.
		dbStatusReceiver = new PkgInitStatusReceiver(this);
		final IntentFilter filter =
			new IntentFilter(PkgInitSrvc.ACTION_PROGRESS);
		LocalBroadcastManager.getInstance(this).registerReceiver(
			dbStatusReceiver, filter);
		IntentFilter filter2 =
			new IntentFilter("com.lorsaza.gphone.uninstaller.ActionInitActivityDbStatusUpdate");
		registerReceiver(dbStatusReceiver, filter2);

		autoBuild = false;
		autoBuild =
			getIntent().getBooleanExtra(extraAutoStart, autoBuild);

		boolean dbReadyFlag = false;
		if (savedInstanceState != null) {
			dbReadyFlag =
				savedInstanceState.getBoolean(stateFlagKey, false);
		}
		dbReadyData.observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean value) {
				if (DumpWriter.unbox(value)) {
					onDbReady(BuildPkgTblWnd.this);
				}
			}
		});
		// Seeds dbReadyData with the restored flag, so when it is true the observer above runs
		// checkPermissionsThenExit again after recreation.
		dbReadyData.setValueWithFlag(dbReadyFlag, false);
		statusCodeData.observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer value) {
				// 2: build complete
				if ((value != null) &&
						(value == 2)) {
					onStatusComplete(BuildPkgTblWnd.this);
				}
			}
		});
	}

	public static void onStatusComplete(BuildPkgTblWnd wnd) {
		wnd.exitWithResult();
	}

	public static void onDbReady(BuildPkgTblWnd wnd) {
		wnd.checkPermissionsThenExit();
	}

	@Override
	public void onDestroy() {
		if (dbStatusReceiver != null) {
			LocalBroadcastManager.getInstance(this).
				unregisterReceiver(dbStatusReceiver);
			unregisterReceiver(dbStatusReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up is consumed without action, matching the disabled home-as-up.
			case android.R.id.home: {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// The build starts only on the first resume, so returning from settings does not restart
		// it.
		if (GetResumeFragmentsCalledCount() == 1) {
			PkgInitSrvc.start(this, true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current db-ready value under stateFlagKey for onCreate to restore.
		final boolean dbReady = DumpWriter.unbox(dbReadyData.getValue());
		outState.putBoolean(stateFlagKey, dbReady);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onNegative(String tag) {
		// Both dialog callbacks act only for the usage permission dialog. Negative exits, and
		// positive opens settings on API 21 and up, whose result arrives as request 65029.
		if ("no_usage_permission".equals(tag)) {
			exitWithResult();
		}
	}

	@Override
	public void onPositive(String tag) {
		if ("no_usage_permission".equals(tag)) {
			if (Build.VERSION.SDK_INT >= 21) {
				PermissionUtils.openUsageAccessSettings(this);
			}
		}
	}

	public final void checkPermissionsThenExit() {
		// Without usage permission, a non-cancelable dialog is shown if settings can be opened or
		// it was never shown. The screen stays only when the dialog was created; otherwise it
		// falls through to exit.
		if (autoBuild && PrefWnd.isAppUsageV2(this) &&
				ForegroundUtils.isLollipop()) {
			if (!PermissionUtils.hasUsageStatsPermission(this)) {
				if (PermissionUtils.canOpenUsageAccessSettings(this) ||
						!PrefWnd.isReqUsagePmsDlgShown(this)) {
					PrefWnd.setUsagePermDialogShown(this);
					final String title = getString(R.string.idNoUsagePermission);
					final boolean askNow = MessageDialogFragment.showNonCancelable(this,
						"no_usage_permission",
						title,
						getString(R.string.idOk),
						getString(R.string.idSetting),
						getString(android.R.string.cancel)
					) != null;
					if (askNow) {
						return;
					}
				}
			} else {
				boolean initActDbStarted = false;
				// schedule database init if un-done
				if ((PrefWnd.getAppUseCount(this) == 1)
						&& !PrefWnd.isInitActDb(this)) {
					initActDbStarted = BgRecv.initActivityDb(this);
				}
				// The flag is written even when init was not started, so later calls skip that
				// branch.
				final AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor =
					PrefWnd.PrefWndFragment.getPrefs().edit2();
				editor.putBoolean("init_act_db", true);
				editor.apply();
				if (initActDbStarted) {
					return;
				}
			}
		}
		exitWithResult();
	}

	@Override
	public String getScreenName() {
		return "/BuildPkgTbl";
	}
}
