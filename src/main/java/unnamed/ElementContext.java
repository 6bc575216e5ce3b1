/*
 * Models a context of elements looked up by ElementKey. Contexts are combined with plus, shrunk
 * with minusKey, searched with get and walked with fold. A single ContextElement is itself a
 * one-element context, and ContextElements holds its default behaviour: fold applies the operation
 * once, and get and minusKey compare keys through ExceptionUtils.equalsNullSafe.
 */
package unnamed;

public interface ElementContext {

    ElementContext plus(ElementContext context);

    ElementContext minusKey(ElementKey<?> key);

    <E extends ContextElement> E get(ElementKey<E> key);

    <R> R fold(R initial, TwoArgFunction<? super R, ? super ContextElement, ? extends R> operation);

    public static interface ContextElement extends ElementContext {
        ElementKey<?> getKey();

        @Override
        <E extends ContextElement> E get(ElementKey<E> key);

        public static final class ContextElements {
            public static <R> R foldElement(ContextElement $this$foldElement, R initial, TwoArgFunction<? super R, ? super ContextElement, ? extends R> operation) {
                return operation.apply(initial, $this$foldElement);
            }

            public static <E extends ContextElement> E getElement(ContextElement $this$getElement, ElementKey<E> key) {
                // On a key match this element is returned cast to the requested type; on any other
                // key the result is null.
                return ExceptionUtils.equalsNullSafe($this$getElement.getKey(), key) ? (E) $this$getElement : null;
            }

            public static ElementContext combine(ContextElement $this$combine, ElementContext context) {
                // Folding the other context into this element with ContextCombiner builds the
                // combined context; an EmptyContext.INSTANCE argument skips the fold and returns
                // this element as is.
                return context != EmptyContext.INSTANCE ? context.fold($this$combine, ContextCombiner.INSTANCE) : $this$combine;
            }

            public static ElementContext removeKey(ContextElement $this$removeKey, ElementKey<?> key) {
                // Removing an element's own key leaves nothing, so the result is
                // EmptyContext.INSTANCE.
                return ExceptionUtils.equalsNullSafe($this$removeKey.getKey(), key) ? EmptyContext.INSTANCE : $this$removeKey;
            }
        }
    }

    public static interface ElementKey<E extends ContextElement> {
    }
}
