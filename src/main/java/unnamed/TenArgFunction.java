/*
 * Names a ten-parameter generic function type; all its members come from ResultSink of R.
 */
package unnamed;

public interface TenArgFunction<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, R> extends ResultSink<R> {
}
