/*
 * Receives the setup result of an InstallReferrerClient connection and, when setup succeeded,
 * records the referrer string and the click and install-begin times through PermissionUtils; it
 * then ends the connection either way.
 */
package unnamed;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public final class InstallReferrerCallback
implements InstallReferrerStateListener {
    public final InstallReferrerClient referrerClient;

    public InstallReferrerCallback(InstallReferrerClient referrerClient) {
        this.referrerClient = referrerClient;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // 0 is InstallReferrerResponse.OK; the timestamps arrive in seconds and are multiplied by
        // 1000 for milliseconds, so 5 s becomes 5000 ms.
        if (responseCode == 0) {
            AppContext appContext = AppContext.getInstance();
            InstallReferrerClient client = this.referrerClient;
            try {
                ReferrerDetails details = client.getInstallReferrer();
                PermissionUtils.recordInstallReferrer(appContext, details.getInstallReferrer(),
                        details.getReferrerClickTimestampSeconds() * 1000L,
                        details.getInstallBeginTimestampSeconds() * 1000L);
            }
            catch (Throwable throwable) {
                // failures are ignored
            }
        }
        // The connection is closed after every setup result, not only a successful one.
        try {
            this.referrerClient.endConnection();
        }
        catch (Throwable throwable) {
            // failures are ignored
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
