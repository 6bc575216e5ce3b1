/*
 * Runs a license check and relays its outcome to the controller's listener. ControllerHandler runs
 * on the main looper and acts on message codes 100, 101 and 102, and LicenseListener turns loader
 * callbacks into 101 or 102. clear stops both. RateDialogFragment offers the market page, a
 * neutral done action and an exit.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.pro.MainWnd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public final class RateController extends BaseController {
	public Handler handler;
	public LicenseState licenseInfo;
	public LicenseLoader licenseLoader;

	@Override
	public void clear() {
		// Pending messages are dropped before the handler is nulled. Because LicenseListener
		// checks owner.handler, any late loader callback then posts nothing.
		if( null != handler ) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		final LicenseLoader loader = licenseLoader;
		if( loader != null ) {
			loader.cancel();
			licenseLoader = null;
		}
		super.clear();
	}

	/**
	 * Holds the controller weakly so a pending license request does not keep it alive.
	 */
	public static final class LicenseListener implements LicenseCallback {
		public WeakReference<RateController> ownerRef;

		public LicenseListener(final RateController owner) {
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		public void onResult(boolean mustRetry) {
			final RateController owner = ownerRef.get();
			if( null == owner ) return;
			if( owner.handler != null ) {
				// A retry request with a still-valid cached state is treated as a stop (101); any
				// other result, like any error, becomes 102.
				if( mustRetry && null != owner.licenseInfo && owner.licenseInfo.isValid() ) {
					owner.handler.sendEmptyMessage(101);
					return;
				}
				owner.handler.sendEmptyMessage(102);
			}
		}

		@Override
		public void onDenied() {
			final RateController owner = ownerRef.get();
			if( null == owner ) return;
			if( owner.handler != null )
				owner.handler.sendEmptyMessage(101);
		}

		@Override
		public void onError(LicenseCallback.ErrorCode error) {
			final RateController owner = ownerRef.get();
			if( null == owner ) return;
			if( owner.handler != null )
				owner.handler.sendEmptyMessage(102);
		}
	}

	public static final class ControllerHandler extends Handler {
		public WeakReference<RateController> ownerRef;

		/**
		 * Bound to the main looper, so onStart and onStop run on the main thread whichever thread
		 * sent the message.
		 */
		public ControllerHandler(final RateController owner) {
			super(Looper.getMainLooper());
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			final RateController owner = ownerRef.get();
			if( null == owner ) return;
			// 100: load the license, 101: stop loading, 102: show the rate button
			if( msg.what == 100 ) {
				if( owner.context != null ) {
					owner.licenseInfo = new LicenseState(owner.context,
					new AesObfuscator(MainWnd.keyBytes, owner.context.getPackageName(), MainWnd.getAndroidId(owner.context)));
					final long retryTime = owner.licenseInfo.computeRetryTime();
					// The cached state is kept when retryTime is positive and either within 14
					// days of now or still in the future. For example, a retryTime 20 days ahead
					// passes the second test, while one 20 days ago fails both and starts a new
					// load.
					if( retryTime > 0 && (Math.abs(retryTime - System.currentTimeMillis()) <= TimeUnit.DAYS.toMillis(14) ||
					System.currentTimeMillis() <= retryTime) ) {
						// not required to reload as cached is still valid
						owner.handler.sendEmptyMessage(101);
						return;
					}
					final String packageName = CommonUtils.xorWithKey(owner.context.getString(R.string.pkgName), ContentProvider.class.getName());
					// The loader is stored on the controller so clear can cancel it.
					owner.licenseLoader = new LicenseLoader(owner.context, owner.licenseInfo, packageName);
					owner.licenseLoader.start(new LicenseListener(owner));
				}
			}
			else if( msg.what == 101 ) {
				if( owner.listener != null )
					owner.listener.onStop();
			}
			else if( msg.what == 102 ) {
				if( owner.listener != null )
					owner.listener.onStart();
			}
		}
	}

	public static final class RateDialogFragment extends ButtonColorDialogFragment implements DialogInterface.OnClickListener {
		public static final String TAG = RateDialogFragment.class.getName();

		public static boolean showIfNeeded(FragmentActivity host) {
			// Only hosts implementing OnDoneCallback can show the dialog, since the neutral button
			// reports to it.
			if( !(host instanceof OnDoneCallback) ) return false;
			final FragmentManager fragmentManager = host.getSupportFragmentManager();
			// get existing fragment with similar TAG
			if( fragmentManager.findFragmentByTag(TAG) != null )
				return true;

			final RateDialogFragment fragment = new RateDialogFragment();
			// Not cancelable, so back and outside taps can't dismiss it; the user must press a
			// button.
			fragment.setCancelable(false);
			return ButtonColorDialogFragment.showDialogSafely(host, fragment, fragmentManager, TAG);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			final Activity activity = getActivity();
			if( null == activity ) return;

			if( !(activity instanceof OnDoneCallback) )
				return;

			if( DialogInterface.BUTTON_POSITIVE == which ) {
				// Opens the market details page for marketPackageName; the activity finishes only
				// if that intent starts.
				final String strURL = StringUtils2.newBuilder("market://details?id=").append(AppContext2.getInstance().marketPackageName).toString();
				final Uri uri = Uri.parse(strURL);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(intent);
					activity.finish();
				} catch(ActivityNotFoundException e) {
					// With no app to handle the market link, a warning is shown and the activity
					// stays open.
					MessageDialogFragment2.newInstance(this, getString(R.string.warning), getString(R.string.RateAppFailure));
				}
			} else if( DialogInterface.BUTTON_NEUTRAL == which ) {
				dialog.dismiss();
				((OnDoneCallback) activity).onDone();
			} else if( DialogInterface.BUTTON_NEGATIVE == which ) {
				activity.finish();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Activity activity = getActivity();
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(false);
			builder.setTitle(R.string.rate).setMessage(R.string.RateApp);
			final DialogInterface.OnClickListener listener = this;
			builder.setPositiveButton(R.string.RateOK, listener);
			builder.setNeutralButton(2131820994, listener);
			builder.setNegativeButton(R.string.View_OptionsMenu, listener);
			return builder.create();
		}
	}
}
