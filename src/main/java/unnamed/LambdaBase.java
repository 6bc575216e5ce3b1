package unnamed;

import java.io.Serializable;

public abstract class LambdaBase<R> implements ArityAware<R>, Serializable {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    @Override
    public String toString() {
        return ReflectionSupport.factory.function(this);
    }

    @Override
    public int getPriority() {
        // Priority equals the arity given at construction.
        return this.arity;
    }
}
