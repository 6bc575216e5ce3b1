package unnamed;

/**
 * Key base typed by a base entry B and its subtype E.
 */
public abstract class AbstractElement<B extends TaskContext.Entry, E extends B> implements TaskContext.EntryKey<E> {
    public final E resolve(TaskContext.Entry key) {
        throw null;
    }

    public final boolean isSameAs(TaskContext.EntryKey<?> key) {
        return key == this || key == null;
    }
}
