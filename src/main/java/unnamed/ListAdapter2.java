/*
 * A ConcurrentQueue of DelayedTask items, built by passing false to its constructor.
 */
package unnamed;

public final class ListAdapter2 extends ConcurrentQueue<DelayedTask> {
    public ListAdapter2() {
        super(false);
    }
}
