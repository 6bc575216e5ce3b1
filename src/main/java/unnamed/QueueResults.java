package unnamed;

/**
 * Each token is a distinct instance, so results can be compared by identity.
 */
public final class QueueResults
{
    public static final Object offerSuccess = new NamedToken("OFFER_SUCCESS");
    public static final Object offerFailed = new NamedToken("OFFER_FAILED");
    public static final Object pollFailed = new NamedToken("POLL_FAILED");
    public static final Object enqueueFailed = new NamedToken("ENQUEUE_FAILED");
    public static final Object onCloseHandlerInvoked = new NamedToken("ON_CLOSE_HANDLER_INVOKED");
}
