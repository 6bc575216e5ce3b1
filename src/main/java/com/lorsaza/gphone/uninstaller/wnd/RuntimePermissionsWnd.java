/*
 * Asks the user for a list of runtime permissions plus, optionally, notification-listener access,
 * and reports back as an activity result. The static helpers check what is already held and start
 * this activity for result only when something is missing. onCreate builds a mask of the
 * permission groups present in the request. requestMissingPermissions then routes notification
 * access through a dialog and the settings screen before handing the remaining names to a lazily
 * built PermissionHelper. Results arrive through onRequestPermissionsResult or, on Android O and
 * later, a delayed PermissionHandler message, and the activity finishes with the mask in
 * EXTRA_GRANTED.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.base.wnd.blBaseWnd;
import com.lorsaza.gphone.uninstaller.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AlertDialogFragment;
import unnamed.BaseDialogActivity;
import unnamed.CommonUtils;
import unnamed.ConfirmDialogFragment2;
import unnamed.GmailSender;
import unnamed.MessageDialogFragment;
import unnamed.MessageDialogFragment2;
import unnamed.MethodIds;
import unnamed.PermissionHelper;
import unnamed.PermissionSet;
import unnamed.PermissionUtils;
import unnamed.StringUtils2;

public final class RuntimePermissionsWnd extends BaseDialogActivity implements ConfirmDialogFragment2.ConfirmListener, PermissionHelper.PermissionCallback {
	public static final String EXTRA_PERMISSIONS = StringUtils2.buildExtraKey(RuntimePermissionsWnd.class, new StringBuilder(), ".ps");
	public static final String EXTRA_GRANTED = StringUtils2.buildExtraKey(RuntimePermissionsWnd.class, new StringBuilder(), ".pc");

	/**
	 * Each isXGranted test reads the EXTRA_GRANTED mask from a result intent and checks one bit. A
	 * null intent or a missing extra (default 0) yields false, and a mask of 9 passes only the
	 * accounts and storage tests.
	 */
	public static boolean isAccountsGranted(Intent data) {
		return null != data && PERMISSION_ACCOUNTS == (data.getIntExtra(EXTRA_GRANTED, 0) & PERMISSION_ACCOUNTS);
	}

	public static boolean isCoarseLocationGranted(Intent data) {
		return null != data && PERMISSION_COARSE_LOCATION == (data.getIntExtra(EXTRA_GRANTED, 0) & PERMISSION_COARSE_LOCATION);
	}

	public static boolean isStorageGranted(Intent data) {
		return null != data && PERMISSION_STORAGE == (data.getIntExtra(EXTRA_GRANTED, 0) & PERMISSION_STORAGE);
	}

	public static boolean isOverlayGranted(Intent data) {
		return null != data && PERMISSION_OVERLAY == (data.getIntExtra(EXTRA_GRANTED, 0) & PERMISSION_OVERLAY);
	}

	public static boolean requestNotificationAccess(final Activity activity, final int requestCode) {
		return requestPermissionsOrStart(activity, requestCode, new String[] { "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE" });
	}

	/**
	 * Collects the permissions that the enabled preferences depend on, so a caller can request
	 * them in one round. Names repeated between groups do no harm because
	 * requestPermissionsOrStart puts them into a set. Storage is skipped on Android Q and later,
	 * and the notification-listener name is added only on Jelly Bean MR2 and later.
	 */
	public static boolean requestPreferredPermissions(final Activity activity, final int requestCode) {
		List<String> ps = new ArrayList<>();

		if (PrefWnd.isAutoEmailEnabled(activity)) {
			Collections.addAll(ps, GmailSender.getRequiredPermissions(activity));
		}

		if (!PrefWnd.isAndroidQOrLater() && (PrefWnd.isAutoExportEnabled(activity)
				|| PrefWnd.isAutoBackupEnabled(activity))) {
			Collections.addAll(ps, storagePermissions());
		}

		if (PrefWnd.getAppTheme(activity) == 2) {
			Collections.addAll(ps, coarseLocationPermissions());
		}

		if (PrefWnd.isHighUsageReminder(activity)) {
			Collections.addAll(ps, overlayPermissions());
		}

		if (PrefWnd.isNotyLogEnabled(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ps.add("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
		}

		return requestPermissionsOrStart(activity, requestCode, ps.toArray(new String[0]));
	}

	/**
	 * Returns true when every requested permission is already held; nothing is started in that
	 * case. Otherwise it starts this activity for result with requestCode and returns false, so
	 * the caller must wait for onActivityResult. The notification-listener name is not a runtime
	 * permission, so it is checked through the listener-enabled state, and only on Jelly Bean MR2
	 * and later devices for which isNotLowRamDevice holds.
	 */
	public static boolean requestPermissionsOrStart(final Activity activity, final int requestCode, final String[] requestPermissions) {
		ArraySet<String> permissions = new ArraySet<>();
		Collections.addAll(permissions, requestPermissions);

		boolean result = true;
		ArraySet<String> permissions2 = new ArraySet<>();
		permissions2.addAll(permissions);

		// need some special permission.
		boolean needNotificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& permissions2.indexOf("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") >= 0 && CommonUtils.isNotLowRamDevice();
		// Removing the listener name leaves only names PermissionUtils can check. If the listener
		// is required and already enabled, the else branch still checks the rest.
		permissions2.remove("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
		if (needNotificationPermission && !CommonUtils.isNotificationListenerEnabled(activity)) {
			result = false;
		} else if (!PermissionUtils.hasAllPermissions(activity, permissions2.toArray(new String[permissions2.size()]))) {
			result = false;
		}

		if (!result) {
			final Intent requestPermissionIntent = new Intent(activity, RuntimePermissionsWnd.class);
			// The original array is forwarded, including the listener name and any duplicates, so
			// the new activity sees exactly what the caller asked for.
			requestPermissionIntent.putExtra(EXTRA_PERMISSIONS, requestPermissions);
			activity.startActivityForResult(requestPermissionIntent, requestCode);
		}

		return result;
	}

	public static boolean requestBasePermissions(final Activity activity, final int requestCode) {
		return requestPermissionsOrStart(activity, requestCode, GmailSender.getRequiredPermissions(activity));
	}

	public static boolean requestStoragePermissions(final Activity activity, final int requestCode) {
		return requestPermissionsOrStart(activity, requestCode, storagePermissions());
	}

	public static String[] storagePermissions() {
		return new String[] {
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"
		};
	}

	public static boolean hasOverlayPermission(final Context context) {
		return PermissionUtils.hasAllPermissions(context, overlayPermissions());
	}

	public static boolean hasStoragePermissions(Context context) {
		return PermissionUtils.hasAllPermissions(context, storagePermissions());
	}

	public static boolean hasBasePermissions(Context context) {
		return PermissionUtils.hasAllPermissions(context, GmailSender.getRequiredPermissions(context));
	}

	/**
	 * Bit flags OR-ed into the EXTRA_GRANTED mask, one per permission group. They must stay
	 * distinct powers of two so the isXGranted tests can mask them apart.
	 */
	public static final int PERMISSION_ACCOUNTS = 1;
	public static final int PERMISSION_COARSE_LOCATION = 1 << 1;
	public static final int PERMISSION_OVERLAY = 1 << 2;
	public static final int PERMISSION_STORAGE = 1 << 3;

	public static String[] overlayPermissions() {
		return new String[] {
				"android.permission.SYSTEM_ALERT_WINDOW"
		};
	}

	public static String[] coarseLocationPermissions() {
		return new String[] {
				"android.permission.ACCESS_COARSE_LOCATION"
		};
	}

	/**
	 * Mask of the PERMISSION_* groups fully present in the requested set. It is fixed in onCreate,
	 * returned in every result, and also used as the PermissionHelper callback id.
	 */
	public int mGrantedBits;
	public PermissionHelper mRequester;
	public PermissionSet mPermissions;
	/**
	 * Maps permission names to the descriptions handed to PermissionHelper as labels; both storage
	 * names share one text.
	 */
	public final ArrayMap<String, String> mPermissionLabels = new ArrayMap<>();
	public PermissionHandler mHandler;

	@Override
	public String getScreenName() {
		return "/RuntimePermissions";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FrameLayout v = new FrameLayout(this);
		setContentView(v);

		// A canceled result is set first, so finishing early on a missing or empty extra still
		// reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		mHandler = new PermissionHandler(this);

		String[] permissions2Request = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (null == permissions2Request || 0 == permissions2Request.length) {
			finish();
			return;
		}

		mPermissions = new PermissionSet(permissions2Request);
		mPermissionLabels.put("android.permission.GET_ACCOUNTS", getString(R.string.perm_desc_accounts));
		mPermissionLabels.put("android.permission.ACCESS_COARSE_LOCATION", getString(R.string.perm_desc_coarse_location));
		mPermissionLabels.put("android.permission.SYSTEM_ALERT_WINDOW", getString(R.string.perm_desc_overlay));
		mPermissionLabels.put("android.permission.READ_EXTERNAL_STORAGE", getString(R.string.perm_desc_storage));
		mPermissionLabels.put("android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.perm_desc_storage));

		// set initial result
		int result = 0;
		// The mask reflects which groups appear in the requested set, not their grant state. For
		// example, a request for only the two storage names gives 8 (PERMISSION_STORAGE).
		if (hasAllPermissions(GmailSender.getRequiredPermissions(this))) {
			result |= PERMISSION_ACCOUNTS;
		}
		if (hasAllPermissions(coarseLocationPermissions())) {
			result |= PERMISSION_COARSE_LOCATION;
		}
		if (hasAllPermissions(overlayPermissions())) {
			result |= PERMISSION_OVERLAY;
		}
		if (hasAllPermissions(storagePermissions())) {
			result |= PERMISSION_STORAGE;
		}
		mGrantedBits = result;
		Intent data = new Intent();
		data.putExtra(EXTRA_GRANTED, mGrantedBits);
		setResult(RESULT_CANCELED, data);

		requestMissingPermissions();
	}

	/**
	 * True when every name is contained in mPermissions, the set built from the requested names.
	 * An empty array yields true.
	 */
	public final boolean hasAllPermissions(String[] permissions2Check) {
		for (String name : permissions2Check) {
			if (!mPermissions.contains(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs at start and again after every notification-access step. While the listener is needed
	 * and not yet enabled, it shows the non-cancelable "noty_access_dlg" dialog and stops; the
	 * dialog leads back here through onPositive, onNegative or the settings result. Otherwise it
	 * requests the remaining runtime permissions, or calls the method tied to the callback id
	 * directly when all of them are already held.
	 */
	public final void requestMissingPermissions() {
		boolean requestSelf = true;
		ArraySet<String> names = mPermissions.names;
		ArraySet<String> missing = new ArraySet<>();
		if (null != names) {
			// copy all requested names into the empty set
			missing.addAll(names);
		}

		// need some special permission.
		boolean needNotificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& missing.indexOf("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") >= 0 && CommonUtils.isNotLowRamDevice();
		// The listener name is stripped from the copy only, so mPermissions keeps it until
		// onNegative removes it.
		missing.remove("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
		if (needNotificationPermission && !CommonUtils.isNotificationListenerEnabled(this)) {
			DialogFragment fragment = MessageDialogFragment.show(this, "noty_access_dlg", null, getString(R.string.notification_permission_desc), getString(android.R.string.ok), getString(android.R.string.cancel));
			if (null != fragment) {
				fragment.setCancelable(false);
				// If the dialog could not be shown, fragment is null and the flow falls through to
				// the runtime request instead of stalling.
				requestSelf = false;
			}
		}

		if (requestSelf) {
			// The helper is created once, so its name list and callback id are fixed by the first
			// call and reused by every later pass.
			if (null == mRequester) {
				PermissionHelper requester = new PermissionHelper();
				requester.host = this;
				requester.requestCode = 80;
				requester.callbackId = mGrantedBits;
				requester.permissions = missing.toArray(new String[missing.size()]);
				requester.permissionLabels = mPermissionLabels;
				requester.showRationale = true;
				mRequester = requester;
			}
			PermissionHelper requester = mRequester;
			Activity activity = PermissionHelper.getActivity2(requester.host);
			// When the host is alive and everything is already held, the annotated callback runs
			// at once without a system prompt.
			if (null != activity && PermissionUtils.hasAllPermissions(activity, requester.permissions)) {
				PermissionHelper.invokeAnnotatedMethod(requester.host, requester.callbackId);
			} else if (null != PermissionHelper.getActivity2(requester.host)) {
				PermissionHelper.requestPermissionsFor(requester.host, requester.permissions, requester.callbackId);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the handler's rationale dialog and clears its target before the activity goes
		// away.
		if (null != mHandler) {
			mHandler.clearTarget();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// back is ignored while permissions are requested
	}

	@Override
	public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
		boolean consumed = false;
		// 81 is the code onPositive passes when opening the notification access settings. On
		// return, the new listener state is posted and the request flow resumes.
		if (81 == requestCode) {
			CommonUtils.postNotification(this, (CommonUtils.isNotificationListenerEnabled(this) ? "granted" : "denied")
					+ " permissions:[" + "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE" + "]");
			requestMissingPermissions();
			consumed = true;
		} else {
			// On Android O and later the result is not handled at once. A rationale dialog is
			// shown if none is tracked, and the result reaches the requester 800 ms later through
			// MSG_ON_RESULT. Pending messages are removed first, so only the latest result is
			// delivered. consumed stays false on this path, so the superclass also sees the
			// result.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				PermissionHandler handler = mHandler;
				RuntimePermissionsWnd wnd = (RuntimePermissionsWnd) handler.getActivity();
				if (null != wnd) {
					if (null == handler.findPermissionFragment(wnd)) {
						Fragment fragment = MessageDialogFragment2.newInstance(wnd, null,
								wnd.getString(R.string.permission_rationale4));
						if (null != fragment) {
							handler.fragmentTag = fragment.getTag();
						} else {
							handler.fragmentTag = null;
						}
					}

					handler.removeMessages(PermissionHandler.MSG_ON_RESULT);
					handler.sendMessageDelayed(Message.obtain(handler, PermissionHandler.MSG_ON_RESULT, requestCode, resultCode, data), 800);
				}
			} else if (null != mRequester && mRequester.onRequestPermissionsResult(requestCode)) {
				consumed = true;
			}
		}

		if (!consumed) {
			super.onActivityResultFragments(requestCode, resultCode, data);
		}
	}

	/**
	 * Called with the permissions that were granted.
	 */
	@Override
	public void requestPermissions2(int requestCode, List<String> grantedPermissions) {
		CommonUtils.postNotification(this, "granted permissions:" + grantedPermissions);
	}

	@Override
	public void showPermissionsRationale(int requestCode, List<String> deniedPermissions) {
		// Any denial ends the activity with RESULT_CANCELED, still carrying the mask set in
		// onCreate.
		CommonUtils.postNotification(this, "denied permissions:" + deniedPermissions);

		Intent data = new Intent();
		data.putExtra(EXTRA_GRANTED, mGrantedBits);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@MethodIds(-1)
	public void OnRequiredPermissionsGranted() {
		// Finishes with RESULT_OK after counting the granted names for the posted message.
		StringBuilder msg = new StringBuilder();

		ArraySet<String> remains = new ArraySet<>();
		if (null != mPermissions.names) {
			remains.addAll(mPermissions.names);
		}

		boolean requireNotificationListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& remains.indexOf("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") >= 0 && CommonUtils.isNotLowRamDevice();
		// The listener counts only when it is both required and enabled. With two held storage
		// names plus an enabled listener, the message reads "3 permissions granted".
		boolean notificationListenerGranted = requireNotificationListener && CommonUtils.isNotificationListenerEnabled(this);

		remains.remove("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
		int permissionCount = 0;
		for (String permission : remains.toArray(new String[remains.size()])) {
			if (PermissionUtils.hasPermission(this, permission)) {
				++permissionCount;
			}
		}
		if (notificationListenerGranted) {
			++permissionCount;
		}

		msg.append(permissionCount).append(" permissions granted");
		CommonUtils.postNotification(this, msg.toString());

		Intent data = new Intent();
		data.putExtra(EXTRA_GRANTED, mGrantedBits);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a result whose code equals the helper's callback id is handled here; all others go
		// to the superclass.
		boolean consumed = false;
		PermissionHelper requester = mRequester;
		if (null != requester) {
			if (requester.callbackId == requestCode) {
				ArrayList<String> granted = new ArrayList<>();
				ArrayList<String> denied = new ArrayList<>();
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					Activity activity = PermissionHelper.getActivity2(requester.host);
					// the current permission state wins over the reported result when the host is alive
					if (null != activity ? PermissionUtils.hasAllPermissions(activity, new String[] { permission }) : grantResults[i] == 0) {
						granted.add(permission);
						requester.requestedPermissions.add(permission);
					} else {
						denied.add(permission);
						requester.requestedPermissions.remove(permission);
					}
				}
				// Granted names go to requestPermissions2 and denied ones to showNotGrantedDialog.
				// The annotated method runs only when at least one name was granted and none
				// denied, so an empty result array triggers none of them.
				if (!granted.isEmpty()) {
					((PermissionHelper.PermissionCallback) requester.host).requestPermissions2(requester.callbackId, granted);
				}
				if (!denied.isEmpty()) {
					requester.showNotGrantedDialog(denied);
				}
				if (!granted.isEmpty() && denied.isEmpty()) {
					PermissionHelper.invokeAnnotatedMethod(requester.host, requester.callbackId);
				}
				consumed = true;
			}
		}

		if (!consumed) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onPositive(final String tag) {
		// Opens the system settings with request code 81. If that screen cannot be opened,
		// requestMissingPermissions runs again, which shows the dialog again while access is still
		// off.
		if ("noty_access_dlg".equals(tag)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (!CommonUtils.openNotificationAccessSettings(this, 81)) {
					requestMissingPermissions();
				}
			}
		}
	}

	@Override
	public void onNegative(final String tag) {
		if ("noty_access_dlg".equals(tag)) {
			// Declining drops the listener from the requested names for good, so the next pass
			// goes straight to the runtime request.
			mPermissions.names.remove("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
			requestMissingPermissions();
		}
	}

	/**
	 * Delays delivery of permission results on Android O and later and owns the rationale dialog
	 * shown in the meantime. The dialog is tracked by fragment tag so it can be found again
	 * through the fragment manager.
	 */
	public static final class PermissionHandler extends blBaseWnd.WndHandler {
		private static final int MSG_ON_RESULT = 100;
		public String fragmentTag;

		public PermissionHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void processMessage(Message msg) {
			// Dismisses the rationale dialog, forgets its tag, then forwards the request code
			// carried in arg1 to the requester. Nothing happens if the activity is already gone.
			if (msg.what == MSG_ON_RESULT) {
				RuntimePermissionsWnd wnd = (RuntimePermissionsWnd) getActivity();
				if (null != wnd) {
					AlertDialogFragment f = findPermissionFragment(wnd);
					if (null != f) {
						f.dismissIfAttached();
					}
					fragmentTag = null;
					if (null != wnd.mRequester) {
						wnd.mRequester.onRequestPermissionsResult(msg.arg1);
					}
				}
			}
		}

		/**
		 * Returns null when no tag is recorded, or when the tagged fragment is missing or is not
		 * an AlertDialogFragment.
		 */
		public final AlertDialogFragment findPermissionFragment(RuntimePermissionsWnd activity) {
			if (null != fragmentTag) {
				Fragment f = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (f instanceof AlertDialogFragment) {
					return (AlertDialogFragment) f;
				}
			}
			return null;
		}

		@Override
		public void clearTarget() {
			RuntimePermissionsWnd activity = (RuntimePermissionsWnd) getActivity();
			if (null != activity) {
				AlertDialogFragment f = findPermissionFragment(activity);
				if (null != f) {
					f.dismissIfAttached();
				}
				fragmentTag = null;
			}

			super.clearTarget();
		}
	}
}
