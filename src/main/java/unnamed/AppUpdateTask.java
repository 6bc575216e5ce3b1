/*
 * Starts an install-referrer lookup unless stored values show it was already done for the current
 * build. When the preference store has key "u" and both the package's lastUpdateTime and its
 * version code equal the stored "au" and "av" values, nothing happens. Otherwise an
 * InstallReferrerClient is built and connected, with an InstallReferrerCallback that is given the
 * client. Any throwable from that setup is swallowed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.android.installreferrer.api.InstallReferrerClient;

public final class AppUpdateTask extends TaskExecutor.NoErrorListener {

    @Override
    public void run() {
        final Context ctx = AppContext.getInstance();
        final PrefStore prefs = PermissionUtils.getReferrerStore(ctx);
        boolean needUpdate = true;
        if (prefs.contains("u")) {
            final PackageInfo pi = DumpWriter.getPackageInfo(ctx, ctx.getPackageName());
            if (null != pi) {
                final long lut = pi.lastUpdateTime;
                // getLongVersionCode exists only from API 28 (P); older releases fall back to the
                // int versionCode.
                final long bc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
                sameVersion:
                {
                    // Either mismatch leaves the labeled block early, so needUpdate stays true; a
                    // null PackageInfo also keeps it true.
                    if (lut != prefs.getLong("au", 0))
                        break sameVersion;
                    if (bc != prefs.getLong("av", 0))
                        break sameVersion;
                    needUpdate = false;
                }
            }
        }
        if (needUpdate) {
            try {
                if (ctx == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }
                final InstallReferrerClient client = InstallReferrerClient.newBuilder(ctx).build();
                client.startConnection(new InstallReferrerCallback(client));
            } catch (Throwable e) {
                // failures are ignored
            }
        }
    }
}
