/*
 * Adds no members; it types a four-argument invoker whose result goes to ResultSink.
 */
package unnamed;

public interface Invoker4<P1, P2, P3, P4, R> extends ResultSink<R> {
}
