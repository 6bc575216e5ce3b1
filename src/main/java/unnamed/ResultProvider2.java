/*
 * A ResultSink that can also produce an R on demand through invoke.
 */
package unnamed;

public interface ResultProvider2<R> extends ResultSink<R> {

  R invoke();
}
