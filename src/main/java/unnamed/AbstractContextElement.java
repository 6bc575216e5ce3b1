package unnamed;

/**
 * Skeletal implementation for element of a context. It is not necessary to override anything.
 */
public abstract class AbstractContextElement implements ElementContext.ContextElement {
    /**
     * Fixed at construction. getKey always returns it.
     */
    public final ElementContext.ElementKey<?> key;

    /**
     * Creates an instance of this element with the specified key.
     */
    public AbstractContextElement(ElementContext.ElementKey<?> key) {
        this.key = key;
    }

    @Override
    public ElementContext.ElementKey<?> getKey() {
        return key;
    }

    @Override
    public <E extends ElementContext.ContextElement> E get(ElementContext.ElementKey<E> key) {
        return ElementContext.ContextElement.ContextElements.getElement(this, key);
    }

    /**
     * A single element folds by applying the operation once, to the initial value and itself.
     */
    @Override
    public <R> R fold(R initial, TwoArgFunction<? super R, ? super ElementContext.ContextElement, ? extends R> operation) {
        return operation.apply(initial, this);
    }

    @Override
    public ElementContext plus(ElementContext context) {
        return ElementContext.ContextElement.ContextElements.combine(this, context);
    }

    @Override
    public ElementContext minusKey(ElementContext.ElementKey<?> key) {
        // Removing this element's own key gives the empty context. Any other key leaves this
        // element unchanged.
        return ExceptionUtils.equalsNullSafe(getKey(), key) ? EmptyContext.INSTANCE : this;
    }
}
