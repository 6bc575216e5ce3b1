/*
 * Declares no members; its six P type parameters go unused.
 */
package unnamed;

public interface Function6<P1, P2, P3, P4, P5, P6, R> extends ResultSink<R> {
}
