/*
 * Context element, looked up under the singleton Companion KEY, that can wrap a downstream
 * ResultCallback through lift and attach to an upstream callback.
 */
package unnamed;

import unnamed.ElementContext.ContextElement;
import unnamed.ElementContext.ElementKey;

public interface OperatorSource extends ContextElement {
    Companion KEY = Companion.INSTANCE;

    <T> ResultCallback<T> lift(ResultCallback<? super T> callback);

    void attach(ResultCallback<?> upstream);

    public static final class Companion implements ElementKey<OperatorSource> {
        public static final Companion INSTANCE = new Companion();
    }
}
