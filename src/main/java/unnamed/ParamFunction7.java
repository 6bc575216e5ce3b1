/*
 * Declares seven parameter types and a result type, adding nothing to ResultSink.
 */
package unnamed;

public interface ParamFunction7<P1, P2, P3, P4, P5, P6, P7, R> extends ResultSink<R> {}
