package unnamed;

/**
 * Running this task records an app start on the shared AppUsageStats holder.
 */
public final class StopAction extends TaskRunner.AbstractTask {
    @Override
    public void run() {
        AppUsageStats.Holder.INSTANCE.recordAppStart();
    }
}
