/*
 * A channel job that, on construction, builds and stores a subscription from the block and itself
 * through UtcDates.齃, and passes that subscription back to the same call on dispose. invokeSuspend
 * delegates to the base job.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

public final class FlowCollectorJob extends BaseChannelJob {
    public ResultCallback<? super KotlinUnit> subscription;

    public FlowCollectorJob(ElementContext parentContext, ChannelApi channel, TwoArgFunction block) {
        super(parentContext, channel, false);
        this.subscription = UtcDates.齃(block, this, this);
    }

    @Override
    public void dispose() {
        UtcDates.齃(this.subscription, this);
    }

    @Override
    public Object invokeSuspend(Object obj, ResultCallback resultCallback) {
        // The job is started before delegating. The suspended marker is passed through unchanged
        // so the caller suspends; any other result becomes KotlinUnit.INSTANCE.
        start();
        Object result = super.invokeSuspend(obj, resultCallback);
        if (result == CoroutineMarkers.COROUTINE_SUSPENDED) {
            return result;
        }
        return KotlinUnit.INSTANCE;
    }
}
