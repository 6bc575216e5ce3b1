/*
 * Gives each thread a ThreadHolder for itself, created on first use. It is stored in a
 * ThreadLocal, so later calls on that thread return the same object.
 */
package unnamed;

/**
 * Per-thread {@link ThreadState} access.
 */
public final class ThreadStates {
    public static final ThreadLocal<ThreadState> threadLocal = new ThreadLocal<>();

    public static final ThreadState current() {
        ThreadState state = threadLocal.get();
        if(state == null){
            state = new ThreadHolder(Thread.currentThread());
            threadLocal.set(state);
        }
        return state;
    }

    public static final ThreadStates unused = null;
}
