/*
 * Runs a purchase query on a background thread and hands the outcome back through the session's
 * post method. The query uses the session's service and package name, the request's product type,
 * and a bundle built from the request and the session's extra data. A thrown exception becomes a
 * MessageTask; otherwise the response code and debug message become an AcknowledgeFailureRunnable.
 */
package unnamed;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class BillingQueryTask implements Callable {
    public final AppContextHolder session;

    public final MessageCallback listener;

    public final BillingRequest request;

    public BillingQueryTask(AppContextHolder session, BillingRequest request, MessageCallback listener) {
        this.session = session;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final Object call() {
        Bundle queryResult;
        try {
            BillingHelper helper = session.service;
            String pkgName = session.context.getPackageName();
            Bundle extras = BillingUtils.buildRequestBundle(request, session.requestExtra);
            queryResult = helper.queryPurchases(9, pkgName, request.productType, extras);
        } catch (Exception e) {
            session.post(new MessageTask(this, e));
            return null;
        } //try
        // The code and message are read from the query result, with "BillingClient" passed to both
        // helpers as the log tag.
        int code = BillingUtils.getResponseCode(queryResult, "BillingClient");
        String msg = BillingUtils.getDebugMessage(queryResult, "BillingClient");
        session.post(new AcknowledgeFailureRunnable(this, code, msg));
        return null;
    }
}
