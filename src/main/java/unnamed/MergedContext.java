package unnamed;

/**
 * A context of two or more elements: the context on the left and the element added last
 * (Kotlin's CombinedContext).
 */
public final class MergedContext implements ElementContext {
    public final ElementContext left;
    public final ContextElement element;

    public MergedContext(ElementContext left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    /**
     * Searches from the element added last back to the first.
     */
    @Override
    public <E extends ContextElement> E get(ElementKey<E> key) {
        MergedContext current = this;
        while (true) {
            E found = current.element.get(key);
            if (found != null) {
                return found;
            }
            ElementContext next = current.left;
            if (next instanceof MergedContext) {
                current = (MergedContext) next;
            } else {
                return next.get(key);
            }
        }
    }

    /**
     * Folds the elements in the order they were added.
     */
    @Override
    public <R> R fold(R initial, TwoArgFunction<? super R, ? super ContextElement, ? extends R> operation) {
        return operation.apply(left.fold(initial, operation), element);
    }

    @Override
    public ElementContext plus(ElementContext context) {
        return context == EmptyContext.INSTANCE ? this : context.fold(this, ContextCombiner.INSTANCE);
    }

    @Override
    public ElementContext minusKey(ElementKey<?> key) {
        if (element.get(key) != null) {
            return left;
        }
        ElementContext newLeft = left.minusKey(key);
        if (newLeft == left) {
            return this;
        }
        if (newLeft == EmptyContext.INSTANCE) {
            return element;
        }
        return new MergedContext(newLeft, element);
    }
}
