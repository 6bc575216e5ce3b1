package unnamed;

/**
 * Submits the default filter to the wrapped target with no extra data.
 */
public final class DeferredRunner implements Runnable {
    /**
     * target must be a PurchaseFlow.Handler, or run throws ClassCastException.
     */
    public final PurchaseResult target;

    public DeferredRunner(PurchaseResult r) {
        target = r;
    }

    @Override
    public final void run() {
        ((PurchaseFlow.Handler) target).submit(AdSettings.defaultFilter, null);
    }
}
