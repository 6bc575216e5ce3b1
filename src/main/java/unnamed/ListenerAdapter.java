/*
 * Runs the wrapped CacheKey's execute() as the task body and, in onFinally, decrements that
 * CacheKey's count in RefCounter.INSTANCE.
 */
package unnamed;

public final class ListenerAdapter extends TaskExecutor.NoErrorListener {

    public final CacheKey listener;
    
    public ListenerAdapter(CacheKey listener, int ignored) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        this.listener.execute();
    }
    
    @Override
    public void onFinally() {
        RefCounter.INSTANCE.decrement(this.listener);
    }
    
}
