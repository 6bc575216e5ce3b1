package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

public class BillingStartListener implements BillingError {
    public final BillingManager manager;

    public BillingStartListener(BillingManager manager) {
        this.manager = manager;
    }

    /**
     * Clears both connection flags before handling the response. setupOk is true only for kind 0,
     * and it is set before listeners are notified.
     */
    @Override
    public void onConnectionResult(FilterSpec cr) {
        this.manager.connecting = false;
        this.manager.connected = false;

        manager.handleSetupResponse(cr);
        // Shown only in debug mode, with the response code written as its name.
        if (manager.debug) {
            CommonUtils.postNotification(manager.context, StringUtils2.of("IAB: start connection finished, response code: ").append(CommonUtils.getResponseCodeName(cr.kind)).toString());
        }
        manager.setupOk = 0 == cr.kind;
        manager.notifyResponse(cr);
    }
}
