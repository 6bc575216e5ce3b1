/*
 * Combines NamedFunction and ResultSink for the same result type R without adding members.
 */
package unnamed;

public interface DualSource<R> extends NamedFunction<R>, ResultSink<R> {
}
