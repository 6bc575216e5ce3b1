/*
 * Empty generic interface with no methods, used only as a marker type for R.
 */
package unnamed;

public interface ResultSink<R> {
}
