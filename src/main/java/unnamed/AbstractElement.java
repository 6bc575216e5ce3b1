/*
 * An element key whose isSameAs accepts only the very same key object or a null key.
 */
package unnamed;

public abstract class AbstractElement<B extends ElementContext.ContextElement, E extends B> implements ElementContext.ElementKey<E> {
    public final E resolve(ElementContext.ContextElement key) {
        throw null;
    }

    public final boolean isSameAs(ElementContext.ElementKey<?> key) {
        return key == this || key == null;
    }
}
