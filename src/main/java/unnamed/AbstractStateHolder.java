/*
 * Declares an abstract type that extends PropertyReferenceImpl and implements ValueAwaitable,
 * adding no members.
 */
package unnamed;

public abstract class AbstractStateHolder extends PropertyReferenceImpl implements ValueAwaitable {
}
