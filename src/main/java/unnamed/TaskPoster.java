package unnamed;

public abstract class TaskPoster extends TaskLoop {

    /**
     * Every poster forwards the task to the shared default poster rather than running it itself.
     */
    public final void postTask(long blocksIndex, TaskLoopBase.DelayedTask task) {
        // The default poster must not hand tasks to itself
        if (DebugFlags.ASSERTIONS_ENABLED && this == DefaultTaskPoster.INSTANCE) throw new AssertionError();
        DefaultTaskPoster.INSTANCE.schedule(blocksIndex, task);
    }

    public abstract Thread getWorkerThread();
}
