package unnamed;

/**
 * A task to deliver the execution result to consumer.
 *
 */
public final class ResultTask extends TaskExecutor.NoErrorListener
{
    public final Consumer listener;
    public final Object value;

    public ResultTask(Consumer listener, Object value)
    {
        this.listener = listener;
        this.value = value;
    }

    /**
     * Passes value to the listener unchanged. The value may be null, but the listener must not be.
     */
    @Override
    public void run()
    {
        listener.accept(value);
    }
}
