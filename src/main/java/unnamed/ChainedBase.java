package unnamed;

/**
 * createDelegate registers this object through Reflection.function and returns it. asLookup
 * requires unwrap() to be a Mapper2. apply forwards to get.
 */
public abstract class ChainedBase extends AbstractStateHolder implements Mapper2 {
    @Override
    public NamedFunction createDelegate() {
        Reflection.function(this);
        return this;
    }

    @Override
    public Lookup asLookup() {
        return ((Mapper2) unwrap()).asLookup();
    }

    @Override
    public Object apply(Object obj) {
        return get(obj);
    }
}
