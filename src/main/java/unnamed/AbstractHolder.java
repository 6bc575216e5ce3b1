/*
 * Abstract JobNode subclass whose constructor hands the given job straight to the JobNode
 * constructor.
 */
package unnamed;

public abstract class AbstractHolder<J extends ChainContext> extends JobNode<J> {
    public AbstractHolder(J job) {
        super(job);
    }
}
