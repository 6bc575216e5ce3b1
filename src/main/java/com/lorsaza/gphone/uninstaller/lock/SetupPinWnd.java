/*
 * Hosts the PIN screen in one of two modes chosen by an intent extra: mode 0 adds a
 * PinEntryFragment and mode 1 a NameEditorFragment to the activity's content view. IntentFactory
 * builds the launching intent and records the calling activity's component, which onBackPressed
 * later checks to decide whether to show an ad before leaving. The result starts as
 * RESULT_CANCELED, so a caller sees a cancel unless something else is set. ActivityLauncher links
 * the ad flow: a dismissed ad finishes the activity, and onDestroy removes the callback.
 */
package com.lorsaza.gphone.uninstaller.lock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.ActivityLauncher;
import unnamed.AdBannerManager;
import unnamed.BaseAdActivity;
import unnamed.ExceptionUtils;
import unnamed.InterstitialAdManager;
import unnamed.NameEditorFragment;
import unnamed.PermissionUtils;
import unnamed.PinEntryFragment;
import unnamed.StringUtils2;

public final class SetupPinWnd extends BaseAdActivity implements InterstitialAdManager.AdCallback {
	public static final String className = SetupPinWnd.class.getName();
	public static final String componentExtraKey = StringUtils2.append(new StringBuilder(), className, ".c");

	public static final String extraMode = StringUtils2.append(new StringBuilder(), className, ".m");
	public static final int MODE_SETUP_PASS = 0;
	public static final int MODE_UNLOCK_PASS = 1;

	@SuppressWarnings("unused")
	public static final String extraPin = StringUtils2.append(new StringBuilder(), className, ".p");

	/**
	 * componentName must not be null, because its class name is read directly.
	 */
	public static final boolean isSetupPinComponent(ComponentName componentName) {
		return ExceptionUtils.equalsNullSafe(componentName.getClassName(), SetupPinWnd.class.getName());
	}

	public static final class IntentFactory {
		private IntentFactory() {
		}

		public static final Intent createIntent(Activity activity, int mode) {
			final Intent result = new Intent(activity, SetupPinWnd.class);
			// The caller's component is stored so this screen can tell which activity opened it.
			final ComponentName caller = new ComponentName(activity, activity.getClass());
			result.putExtra(componentExtraKey, caller);
			result.putExtra(extraMode, mode);
			return result;
		}

		public static final boolean isAtLeastLollipop() {
			return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		}
	}

	/**
	 * Fragments go into android.R.id.content, the window's root view, so no layout file is needed.
	 */
	public final int contentViewId;

	public SetupPinWnd() {
		contentViewId = android.R.id.content;
	}

	public ComponentName caller;

	@Override
	public void onBackPressed() {
		// Back is consumed only when the caller is PrefWnd, the back stack is empty and an ad was
		// shown; onAdDismissed then finishes the activity.
		if (ActivityLauncher.matchesComponentClass(caller, PrefWnd.class)
				&& ActivityLauncher.getInstance().hasEmptyBackStack(this)
				&& ActivityLauncher.getInstance().tryShowAd(this, true, true)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.caller = (ComponentName) getIntent().getParcelableExtra(componentExtraKey);

		// A missing mode extra falls back to MODE_SETUP_PASS; values other than 0 or 1 add no
		// fragment.
		final int mode = getIntent().getIntExtra(extraMode, MODE_SETUP_PASS);
		switch (mode) {
		case MODE_SETUP_PASS: {
			final int containerId = contentViewId;
			final FragmentManager fm = this.getSupportFragmentManager();
			// add the fragment only if it is not restored already
			Fragment fragment = fm.findFragmentByTag(PinEntryFragment.TAG);
			if (fragment == null) {
				fragment = new PinEntryFragment();
				final FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(containerId, fragment, PinEntryFragment.TAG);
				PermissionUtils.commitTransactionAllowingLoss(this, transaction);
			}
			break;
		}
		case MODE_UNLOCK_PASS: {
			final int containerId = contentViewId;
			final FragmentManager fm = this.getSupportFragmentManager();
			// The same tag lookup as in mode 0, so a restored editor is reused rather than added
			// twice.
			Fragment fragment = fm.findFragmentByTag(NameEditorFragment.TAG);
			if (fragment == null) {
				fragment = new NameEditorFragment();
				final FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(containerId, fragment, NameEditorFragment.TAG);
				PermissionUtils.commitTransactionAllowingLoss(this, transaction);
			}
			break;
		}
		}
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public void onDestroy() {
		ActivityLauncher.getInstance().removeCallback(this);
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Runs only on the first resume of the fragments, not when the user returns to the screen
		// later.
		if (GetResumeFragmentsCalledCount() == 1) {
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public void onAdDismissed() {
		ActivityCompat.finishAfterTransition(this);
	}

	@Override
	public String getScreenName() {
		switch (getIntent().getIntExtra(extraMode, MODE_SETUP_PASS)) {
		case MODE_SETUP_PASS:
			return "/SetupPin";
		case MODE_UNLOCK_PASS:
			return "/UnlockPin";
		// Unknown modes report no screen name.
		default:
			return null;
		}
	}

	@Override
	public AdBannerManager CreateAdManager() {
		return null;
	}

	@SuppressWarnings("static-method")
	@Override
	public void setPendingAd(boolean yes) {
	}
}
