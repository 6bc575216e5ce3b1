/*
 * A ResultSink that also reports an integer priority.
 */
package unnamed;

public interface Prioritized<R> extends ResultSink<R> {
    public abstract int getPriority();
}
