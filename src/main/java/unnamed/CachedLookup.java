/*
 * Abstract property reference that also acts as a Mapper: apply forwards to get, and asLookup asks
 * the unwrapped target for its lookup.
 */
package unnamed;

public abstract class CachedLookup extends PropertyReferenceImpl implements Mapper {
    @Override
    public Mapper.Lookup asLookup() {
        return ((Mapper)unwrap()).asLookup();
    }

    @Override
    public NamedFunction createDelegate() {
        if (Reflection.factory == null) {
            // throw null raises a NullPointerException when no reflection factory is installed;
            // otherwise the reference serves as its own delegate.
            throw null;
        }
        return this;
    }

    @Override
    public Object apply(Object obj) {
        return get(obj);
    }
}
