/*
 * A Column with a type parameter T and no members of its own.
 */
package unnamed;

public interface TypedHolder<T> extends Column {
}
