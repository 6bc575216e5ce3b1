/*
 * Maps one argument of type P1 to a result of type R.
 */
package unnamed;

public interface Function1<P1, R> extends ResultSink<R> {
    R apply(P1 arg1);
}
