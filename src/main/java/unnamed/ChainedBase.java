package unnamed;

/**
 * createDelegate registers this object through Reflection.function and returns it. asLookup
 * requires target() to be a Mapper2. get2 forwards to get.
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
    public Object get2(Object obj) {
        return get(obj);
    }
}
