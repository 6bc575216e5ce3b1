package com.lorsaza.gphone.base.content;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.srvc.PkgChangedRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.AppInfoUtil;
import unnamed.AppThemeUtils;
import unnamed.AppContext2;
import unnamed.PermissionUtils;
import unnamed.AutoEmailHelper;
import unnamed.Singleton;
import unnamed.StringUtils2;
import unnamed.StringRes;
import unnamed.TaskExecutor;
import unnamed.ThreadPool;
import unnamed.StartupActivity;

/**
 * Reacts only to ACTION_MY_PACKAGE_REPLACED, which is delivered to the app that was just updated.
 */
@SuppressWarnings("deprecation")
public final class blSelfPkgRecvV12 extends BroadcastReceiver {
    /**
     * The onReceive() method runs on the main thread, so it should complete execution as quickly as possible.
     * If you need to perform long-running work in response to an intent, call goAsync() and pass the
     * PendingResult to a background thread (don't access the BroadcastReceiver again after the main thread
     * returns). This let's it complete work and notify the system that it can release the wake lock.
     * But doing this requires extra work to ensure the BroadcastReceiver is done again as soon as possible.
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((null == intent) || (null == context) || (null == context.getResources())) {
            return;
        }

        final String action = intent.getAction();
        if (null == action) {
            return;
        }

        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // The update work runs only when Singleton.current is set. Otherwise only the delayed
            // finish below runs.
            final Singleton s = (null != Singleton.current) ? Singleton.current : null;
            if (null != s) {
                // Posts a new-version notification that opens the launch activity with a source
                // extra. Id 100 with onlyAlertOnce means a repost replaces it without alerting
                // again.
                if (PrefWnd.needsVersionUpdate(context)) {
                    final Class sc = AppContext2.getInstance().launchActivityClass;
                    final Intent targetIntent = new Intent(context, sc);
                    StringUtils2.putIntentExtra(targetIntent, StartupActivity.srcExtraKey, 1, 1);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);

                    Resources resources = context.getResources();
                    String versionName = AppContext2.getInstance().getVersionName();

                    String channelId = PermissionUtils.ensureNotificationChannel(context, "bl_new_version", context.getString(StringRes.bl_noty_nv_title, versionName));
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                    builder.setColor(AppThemeUtils.getAccentColor(context));
                    builder.setSmallIcon(2131231023);
                    builder.setAutoCancel(true);
                    builder.setOnlyAlertOnce(true);
                    builder.setContentTitle(resources.getString(2131820696, AppContext2.getInstance().getVersionName()));
                    builder.setContentText(resources.getString(2131820695));
                    builder.setContentIntent(pendingIntent);
                    builder.setWhen(System.currentTimeMillis());

                    AutoEmailHelper.postBuiltNotification(context, builder, 100, null, false, false, null, null, null);
                }

                // Logged whether or not a notification was posted.
                StringUtils2.logMessage(StringUtils2.buildMessage("app replaced-v"), AppContext2.getInstance().versionLogTag, context);

                // Runs only when the device runs O or later and the app also targets O or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (AppInfoUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.O) {
                        PkgChangedRecv.sendPackageBroadcasts(context);
                    }
                }

                MainRecv.scheduleInitApp(context, false, goAsync());
            }

            // Keeps the broadcast pending after onReceive returns. It is finished on the I/O
            // executor after 2 * 1000 ms, that is, 2 seconds.
            final PendingResult mPR = goAsync();
            if (null != mPR) {
                TaskExecutor.executeAfterDelay(new TaskExecutor.NoErrorListener() {
                    @Override
                    public void run() {
                        mPR.finish();
                    }
                }, ThreadPool.ioExecutor, 2 * 1000);
            }
        }
    }
}
