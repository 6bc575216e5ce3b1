package com.lorsaza.gphone.base.pm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.CommonUtils;

/**
 * Posts a notification when this app's package is suspended or unsuspended; every other action is
 * ignored.
 */
public final class blPackageStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context, intent or resources ends the call without posting anything.
        if (null == context || null == intent ||
                null == context.getResources()) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("android.intent.action.MY_PACKAGE_SUSPENDED".equals(action)) {
            CommonUtils.postNotification(context, "MY_PACKAGE_SUSPENDED");
        } else if ("android.intent.action.MY_PACKAGE_UNSUSPENDED".equals(action)) {
            CommonUtils.postNotification(context, "MY_PACKAGE_UNSUSPENDED");
        }
    }
}
