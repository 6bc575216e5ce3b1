/*
 * Holds one Thread fixed at construction and returns it from getThread for ThreadHolderBase.
 */
package unnamed;

/** 用来持有线程对象。 */
public final class ThreadHolder extends ThreadHolderBase {
    public final Thread thread;

    public ThreadHolder(Thread thread) {
        this.thread = thread;
    }

    @Override
    public Thread getThread() {
        return thread;
    }
}
