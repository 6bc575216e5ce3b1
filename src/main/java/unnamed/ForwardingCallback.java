/*
 * A no-error task listener whose run() commits the pending edits of the wrapped accessor editor.
 */
package unnamed;

public class ForwardingCallback extends TaskExecutor.NoErrorListener {
    public final PreferenceAccessor.Session.AccessorEditor callback;

    public ForwardingCallback(PreferenceAccessor.Session.AccessorEditor callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.commitPending();
    }
}
