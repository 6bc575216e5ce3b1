/*
 * Task whose run records an app start on the AppUsageStats singleton instance.
 */
package unnamed;

public final class StopAction extends TaskExecutor.NoErrorListener {
    @Override
    public void run() {
        AppUsageStats.SingletonHolder.sInstance.recordAppStart();
    }
}
