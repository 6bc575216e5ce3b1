/*
 * Abstract item binder that always reports offer-success as its state; subclasses define how
 * closed-channel events are handled.
 */
package unnamed;

public abstract class BaseEventSource<E> extends Transformer implements ItemBinder<E> {
    @Override
    public Object getState() {
        return QueueResults.offerSuccess;
    }

    public abstract void onEvent(final ClosedChannel<?> sender);
}
