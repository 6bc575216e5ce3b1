/*
 * TypedSource whose get returns the object fixed at construction, which may be null.
 */
package unnamed;

public final class ValueSupplier implements TypedSource {
    static {
        new ValueSupplier(null);
    }

    public ValueSupplier(final Object nvalue) {
        value = nvalue;
    }

    public final Object value;

    @Override
    public Object get() {
        return value;
    }
}
