/*
 * Wraps a result callback so that a result is delivered through a dispatcher. When the dispatcher
 * asks for dispatch, the result is stored in state and this task is handed to the dispatcher. When
 * the current event loop is unconfined, the task is queued there instead. Otherwise the wrapped
 * callback runs at once, with the request's thread context installed around it. A stored result is
 * handed back through takeState, which resets the slot.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class DispatchingContinuation<T> extends DispatchedTask<T> implements CallerFrame, ResultCallback<T> {

    /**
     * Atomic updater for the field named by the string; that name must match the volatile field
     * below, or class initialization fails.
     */
    public static final AtomicReferenceFieldUpdater REUSABLE_CONTINUATION_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(DispatchingContinuation.class, Object.class,
                    "_reusableCancellableContinuation");

    public final ResultCallback<T> continuation;
    public final Object threadContextElements;
    public final BaseResource dispatcher;
    public Object state;

    public volatile Object _reusableCancellableContinuation;


    public DispatchingContinuation(
            BaseResource dispatcher,
            ResultCallback<? super T> continuation) {
        super(0);
        this.dispatcher = dispatcher;
        this.continuation = (ResultCallback<T>) continuation;
        state = Uninitialized.VALUE;
        callerFrame = continuation instanceof CallerFrame ? (CallerFrame) continuation : null;
        // Must come after the continuation is assigned, because getRequest reads the wrapped
        // callback's request.
        threadContextElements = ThreadContext.threadContextElements(getRequest());
        _reusableCancellableContinuation = null;
    }

    @Override
    public ResultCallback<T> asContinuation() {
        return (ResultCallback<T>) this;
    }

    @Override
    public CallerFrame getCallerFrame() {
        return callerFrame;
    }

     @Override
     public String toString() {
         return "DispatchedContinuation[" + dispatcher + ", " + UtcDates.キ(continuation) +
                 ']';
     }


    /**
     * Returns the value onResult stored and puts Uninitialized back, so each stored result is
     * handed out once; with Debug enabled, taking an empty slot raises AssertionError.
     */
    @Override
    public Object takeState() {
        Object state = this.state;
        if (Debug.ENABLED && !(state != Uninitialized.VALUE)) {
            throw new AssertionError();
        }
        this.state = Uninitialized.VALUE;
        return state;
    }

    public final CallerFrame callerFrame;

    @Override
    public void onResult(Object result)  {



        ElementContext context = continuation.getRequest();
        Object state1 = UtcDates.攢(result);
        // In both queued paths, state and resumeMode 0 are set before the task is handed over, so
        // the value is in place when it is taken.
        if (dispatcher.isDispatchNeeded(context)) {
            this.state = state1;
            this.resumeMode = 0;
            dispatcher.dispatch(context, this);
        } else {
            EventLoop eventLoop = ThreadStates.current();
            if (eventLoop.isUnconfined()) {
                this.state = state1;
                this.resumeMode = 0;
                eventLoop.dispatchUnconfined(this);
            } else {
                // In the inline path the event loop's use count is raised here and lowered in the
                // finally block even on failure; any throwable goes to handleFatalException.
                eventLoop.incrementUseCount(true);
                try {
                    ElementContext context1 = getRequest();
                    // The request's thread context is installed only around the callback and is
                    // restored even if the callback throws.
                    Object oldState = ThreadContext.updateThreadContext(context1, threadContextElements);
                    try {
                        continuation.onResult(result);
                    } finally {
                        ThreadContext.restoreThreadContext(context1, oldState);
                    }

                    // Drains unconfined events queued while the callback ran, stopping when
                    // processUnconfinedEvent returns false.
                    while (eventLoop.processUnconfinedEvent()) { }
                } catch (Throwable ex) {
                    handleFatalException(ex, null);
                } finally {
                    eventLoop.decrementUseCount(true);
                }
            }
     }
     }

    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public ElementContext getRequest() {
        return continuation.getRequest();
    }
}
