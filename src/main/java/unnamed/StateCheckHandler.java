/*
 * Transformer step that compares the select owner's current state with an expected state by
 * reference: null when they are the same object, Constants.SUCCESS otherwise.
 */
package unnamed;

/**
 A handler that checks state of [SelectImpl].
 */
public final class StateCheckHandler extends Transformer.TransformBase {
    public final Object expectedState;
    public final SelectImpl owner;
    public final Object value;

    public StateCheckHandler(Transformer transformer, Transformer transformer1, Object obj, CancellableContinuation cancellableContinuation, SelectImpl.Clause clause, SelectImpl selectImpl, Object obj1) {
        super(transformer1);
        expectedState = obj;
        owner = selectImpl;
        value = obj1;
    }

    @Override
    public Object apply(Object t) {
        Transformer transformer = (Transformer) t;
        // The comparison is by identity (==), so an equal but distinct state object still yields
        // SUCCESS.
        return (owner._state == expectedState) ? null : Constants.SUCCESS;
    }
}
