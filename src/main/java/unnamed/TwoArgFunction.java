/*
 * A two-argument function that is also a ResultSink of its result type.
 */
package unnamed;

public interface TwoArgFunction<P1, P2, R> extends ResultSink<R> {
    R apply(P1 argument1, P2 argument2);
}
