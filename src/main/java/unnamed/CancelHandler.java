/*
 * Cancels the wrapped Transformer either when invoked with a Throwable cause or when onError is
 * called, and invoke returns KotlinUnit.
 */
package unnamed;

public final class CancelHandler extends BaseFragmentHost {
    public final Transformer task;

    public CancelHandler(Transformer task) {
        this.task = task;
    }

    @Override
    public String toString() {
        return StringUtils2.newBuilder("RemoveOnCancel[").append(task).append(']').toString();
    }

    @Override
    public Object invoke(Object o) {
        final Throwable cause = (Throwable) o;
        task.cancel();
        return KotlinUnit.INSTANCE;
    }

    @Override
    public void onError(Throwable t) {
        task.cancel();
    }
}
