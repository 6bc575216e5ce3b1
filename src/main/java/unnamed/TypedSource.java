/*
 * A subinterface of Source that adds no members.
 */
package unnamed;

public interface TypedSource<TType> extends Source<TType> {

}
