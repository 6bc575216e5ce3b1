package unnamed;

public final class InstallReferrerCallback
implements ServiceListener {
    public final RemoteService referrerClient;

    public InstallReferrerCallback(RemoteService referrerClient) {
        this.referrerClient = referrerClient;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode == 0) {
            AppContext appContext = AppContext.getInstance();
            RemoteService client = this.referrerClient;
            try {
                FragmentArgs details = client.getService();
                PermissionUtils.recordInstallReferrer(appContext, details.args.getString("install_referrer"),
                        details.args.getLong("referrer_click_timestamp_seconds") * 1000L,
                        details.args.getLong("install_begin_timestamp_seconds") * 1000L);
            }
            catch (Throwable throwable) {
                // failures are ignored
            }
        }
        try {
            ReferrerClientImpl referrerClientImpl = (ReferrerClientImpl)this.referrerClient;
            referrerClientImpl.state = 3;
            if (referrerClientImpl.serviceConnection != null) {
                AdLog.log("InstallReferrerClient", "Unbinding from service.");
                referrerClientImpl.context.unbindService(referrerClientImpl.serviceConnection);
                referrerClientImpl.serviceConnection = null;
            }
            referrerClientImpl.callback = null;
        }
        catch (Throwable throwable) {
            // failures are ignored
        }
    }
}
