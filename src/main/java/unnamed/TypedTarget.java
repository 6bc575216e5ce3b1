/*
 * A Column that can also report a Class object as its type.
 */
package unnamed;

public interface TypedTarget extends Column {
	Class<?> getType();
}
