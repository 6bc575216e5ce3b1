/*
 * Shared Symbol constants that name queue offer, poll, enqueue and close outcomes. Each is a
 * single static instance, so comparing by identity tells them apart.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public final class QueueResults
{
    public static final Object offerSuccess = new Symbol("OFFER_SUCCESS");
    public static final Object offerFailed = new Symbol("OFFER_FAILED");
    public static final Object pollFailed = new Symbol("POLL_FAILED");
    public static final Object enqueueFailed = new Symbol("ENQUEUE_FAILED");
    public static final Object onCloseHandlerInvoked = new Symbol("ON_CLOSE_HANDLER_INVOKED");
}
