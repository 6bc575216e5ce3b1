package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

public class BillingStartListener implements BillingClient.StateListener {
    public final BillingManager manager;

    public BillingStartListener(BillingManager manager) {
        this.manager = manager;
    }

    /**
     * Clears both connection flags before handling the response. connected is true only for code
     * 0, and it is set before the waiting callbacks are run.
     */
    @Override
    public void onConnectionResult(FilterSpec cr) {
        this.manager.connecting = false;
        this.manager.connected = false;

        manager.setLastError(cr);
        // Shown only in debug mode, with the response code written as its name.
        if (manager.debugEnabled) {
            CommonUtils.postNotification(manager.appContext, StringUtils2.builderOf("IAB: start connection finished, response code: ").append(CommonUtils.getResponseCodeName(cr.responseCode)).toString());
        }
        manager.connected = 0 == cr.responseCode;
        manager.drainCallbacks(cr);
    }
}
