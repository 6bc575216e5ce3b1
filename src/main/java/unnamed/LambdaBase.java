/*
 * A serializable base for function objects: it stores an arity, reports it as the priority and
 * builds toString through Reflection.factory.
 */
package unnamed;

import java.io.Serializable;

public abstract class LambdaBase<R> implements Prioritized<R>, Serializable {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    @Override
    public String toString() {
        return Reflection.factory.function(this);
    }

    @Override
    public int getPriority() {
        return this.arity;
    }
}
