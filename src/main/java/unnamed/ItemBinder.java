/*
 * Contract for attaching an item with a scheduler to get a Binding, detaching it, and reading an
 * untyped state object.
 */
package unnamed;

public interface ItemBinder<E> {
    Binding attach(E item, Transformer.Scheduler scheduler);
    void detach(E item);
    Object getState();
}
