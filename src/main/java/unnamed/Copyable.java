package unnamed;

/**
 * A marker interface for cloneable objects.
 */
public interface Copyable extends Cloneable {
}
