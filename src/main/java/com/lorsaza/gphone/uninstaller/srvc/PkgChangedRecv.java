/*
 * Turns the system package added, removed and replaced broadcasts into the app's own
 * package-prefixed actions, so the rest of the app listens to one set of actions. From Android 8,
 * when the app targets 8 or higher, register disables the manifest receiver and instead registers
 * a PkgChangedForwarder at runtime on the AppContext2 instance, because Android 8 limits manifest
 * receivers for these implicit broadcasts. Otherwise the manifest receiver is enabled. Both routes
 * end in dispatchPackageAction, which re-sends a copy limited to this package.
 * sendPackageBroadcasts fakes the same three actions for the app itself.
 */
package com.lorsaza.gphone.uninstaller.srvc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import unnamed.AppContext2;
import unnamed.AppInfoUtil;
import unnamed.ComponentToggleReceiver;
import unnamed.PermissionUtils;

public final class PkgChangedRecv extends ComponentToggleReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        dispatchPackageAction(context, intent);
    }

    /**
     * Returns true only for the three handled actions. The copy keeps the original data URI and
     * extras such as EXTRA_REPLACING, so listeners see the affected package as the system reported
     * it.
     */
    public static boolean dispatchPackageAction(Context context, Intent intent) {
        // A null intent is not checked and would throw at the next step.
        if (null == context || null == context.getResources()) {
            return false;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        Intent pkgIntent = new Intent(intent);
        boolean trigger;

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            pkgIntent.setAction(ACTION_PACKAGE_ADDED);
            trigger = true;
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            pkgIntent.setAction(ACTION_PACKAGE_REMOVED);
            trigger = true;
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            pkgIntent.setAction(ACTION_PACKAGE_REPLACED);
            trigger = true;
        } else {
            pkgIntent = null;
            trigger = false;
        }

        if (null != pkgIntent) { // deliver only to this app
            // The component is cleared so the copy is matched by action and not sent back to the
            // component the original named.
            pkgIntent.setComponent(null);
            pkgIntent.setPackage(context.getPackageName());
            PermissionUtils.sendBroadcastSafely(context, pkgIntent);
        }

        return trigger;
    }

    /**
     * Sends removed, added and replaced for this app's own package with EXTRA_REPLACING true, in
     * the order the system uses for an app update.
     */
    public static void sendPackageBroadcasts(Context context) {
        Intent pkgIntent = new Intent(PkgChangedRecv.ACTION_PACKAGE_REMOVED);
        pkgIntent.setPackage(context.getPackageName());
        pkgIntent.putExtra(Intent.EXTRA_REPLACING, true);
        pkgIntent.setData(Uri.fromParts("package", context.getPackageName(), null));

        // Each copy shares the data URI and the replacing flag and changes only the action.
        Intent pkgIntent2 = new Intent(pkgIntent);
        pkgIntent2.setAction(PkgChangedRecv.ACTION_PACKAGE_ADDED);

        Intent pkgIntent3 = new Intent(pkgIntent);
        pkgIntent3.setAction(PkgChangedRecv.ACTION_PACKAGE_REPLACED);

        PermissionUtils.sendBroadcastSafely(context, pkgIntent);
        PermissionUtils.sendBroadcastSafely(context, pkgIntent2);
        PermissionUtils.sendBroadcastSafely(context, pkgIntent3);

    }

    public static final String ACTION_PACKAGE_ADDED = "com.lorsaza.gphone.uninstaller.PACKAGE_ADDED";
    public static final String ACTION_PACKAGE_REPLACED = "com.lorsaza.gphone.uninstaller.PACKAGE_REPLACED";
    public static final String ACTION_PACKAGE_REMOVED = "com.lorsaza.gphone.uninstaller.PACKAGE_REMOVED";


    /**
     * Only the first call for the AppContext2 instance registers the runtime receiver, because
     * receiverRegistered is set right after.
     */
    public static void register(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                AppInfoUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.O) {
            ComponentToggleReceiver.setEnabled(context, PkgChangedRecv.class, false);
            AppContext2 appContext2 = AppContext2.getInstance();
            if (!appContext2.receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                appContext2.registerReceiver(new PkgChangedForwarder(), filter);
                appContext2.receiverRegistered = true;
            }
        } else {
            ComponentToggleReceiver.setEnabled(context, PkgChangedRecv.class, true);
        }
    }

    public static final class PkgChangedForwarder extends ComponentToggleReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchPackageAction(context, intent);
        }
    }
}
