/*
 * Declares no members; its whole contract is ResultSink's for R.
 */
package unnamed;

public interface NineParamFunction<P1, P2, P3, P4, P5, P6, P7, P8, P9, R> extends ResultSink<R> {
}
