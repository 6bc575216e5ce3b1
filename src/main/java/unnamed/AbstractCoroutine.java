/*
 * Base class for a coroutine-style job that adds itself to its parent's context and runs a block
 * in the chosen start mode. Results then pass through makeCompletingOnce to resumeWith, which
 * hands them to onResumeCompleted. The constructor fixes parentContext and context, and every
 * later call uses them. start links the parent job through awaitInternal before the block runs.
 * Exceptions raised on completion are forwarded together with this coroutine's own context.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

public abstract class AbstractCoroutine<T> extends BaseNode implements ChainContext, ResultCallback<T>, StatsProvider {

    /**
     * Context from the caller; awaitInternal looks up the parent job here under ChainContext.KEY.
     */
    public final ElementContext parentContext;

    /**
     * Context of this coroutine.
     */
    public final ElementContext context;

    /**
     * Initializes a new coroutine.
     *
     * @param parentContext context of the parent coroutine.
     */
    public AbstractCoroutine(ElementContext parentContext, boolean active) {
        super(active);
        this.parentContext = parentContext;
        // Setup outgoing context
        this.context = parentContext.plus(this);
    }

    public void resumeWith(Object state) {
        onResumeCompleted(state);
    }

    @Override
    public String cancellationExceptionMessage() {
        // Built from the runtime class, so a subclass named Loader gives "Loader was cancelled".
        return getClass().getSimpleName() + " was cancelled";
    }

    @Override
    public final ElementContext getRequest() {
        return context;
    }

    @Override
    public String nameString() {
        final String coName = CoroutineNames.nameOf(context);
        if (coName == null) return super.nameString(); // Coroutine name was not set
        // With a context name of worker the result is "worker": in quotes, followed by the base
        // name string.
        return "\"" + coName + "\":" + super.nameString();
    }

    @Override
    public final void afterCompletion(Object state) {
        // Only HandledFailure states are examined; any other state has no effect here.
        if (state instanceof HandledFailure) {
            HandledFailure handled = (HandledFailure) state;
            Throwable result = handled.exception;
            handled.isHandled();
        }
    }

    public final void awaitInternal() {
        // Reads the parent job from the parent context and passes it to initParentJob.
        ChainContext parent = (ChainContext) parentContext.get(ChainContext.KEY);
        initParentJob(parent);
    }

    @Override
    public ElementContext getCoroutineContext() {
        return context;
    }

    @Override
    public final void onCancelled() {
        onStart();
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public final void handleOnCompletionException(Throwable exception) {
        UtcDates.齃(context, exception);
    }

    @Override
    public final void onResult(Object state) {
        // The state is first passed through UtcDates and then settled once.
        // COMPLETING_WAITING_CHILDREN means the job still waits for its children, so it is not
        // resumed yet.
        Object newState = makeCompletingOnce(UtcDates.攢(state));
        if (newState == JobStates.COMPLETING_WAITING_CHILDREN) return;
        resumeWith(newState);
    }

    public final <R> void start(StartMode startMode, R receiver, TwoArgFunction<? super R, ? super ResultCallback<? super T>, ? extends Object> block) {
        // The parent job is linked before the block can run or complete.
        awaitInternal();
        // The branch follows the declaration order of StartMode: 0 and 2 hand the block, receiver
        // and this to UtcDates, 1 does nothing, and 3 runs the block on the calling thread.
        switch (startMode.ordinal()) {
            case 0:
                UtcDates.軉(block, receiver, this);
                break;
            case 1:
                // no action for this mode
                break;
            case 2:
                UtcDates.軉(UtcDates.齃(block, receiver, this))
                        .齃(KotlinUnit.INSTANCE);
                break;
            case 3:
                Object result;
                try {
                    ElementContext ctx = getRequest();
                    // The thread context is switched to this coroutine's context for the call and
                    // restored in finally, even when the block throws.
                    Object uCont = ThreadContexts.update(ctx, null);
                    try {
                        ArityChecks.checkArity(block, 2);
                        result = block.apply(receiver, this);
                    } finally {
                        ThreadContexts.restore(ctx, uCont);
                    }
                } catch (Throwable e) {
                    // Anything thrown becomes a Failure result that completes this coroutine.
                    onResult(new ResultValue.Failure(e));
                    return;
                }
                // COROUTINE_SUSPENDED means the block reports later through this callback, so only
                // a direct value completes the coroutine here.
                if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    onResult(result);
                }
                break;
            default:
                throw new UnmatchedBranchException();
        }
    }

    /**
     * Hook invoked from {@link #onCancelled()}; does nothing by default.
     */
    public void onStart() {

    }

}
