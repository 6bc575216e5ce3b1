/*
 * Empty element context: adding another context returns that context, lookups find nothing, folds
 * return the initial value and removing a key changes nothing. INSTANCE is the shared instance.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyContext implements ElementContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public ElementContext plus(ElementContext context) {
        // Acts as the identity, so the empty context plus c is c itself.
        return context;
    }

    @Override
    public <E extends ContextElement> E get(ElementKey<E> key) {
        return null;
    }

    @Override
    public <R> R fold(R initial, TwoArgFunction<? super R, ? super ContextElement, ? extends R> operation) {
        return initial;
    }

    @Override
    public ElementContext minusKey(ElementKey<?> key) {
        return this;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
