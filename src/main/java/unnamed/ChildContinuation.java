/*
 * Cancels a suspended continuation when its parent job is cancelled. The cause passed in is
 * ignored, and the job's own cancellation exception is used instead. When the resume mode is 0 and
 * the delegate is a DispatchingContinuation, a compare-and-set loop first resolves that delegate's
 * reusable slot. Only when that slot is cleared does the continuation get cancelled and
 * dispatched.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class ChildContinuation extends AbstractHolder<ChainContext> {
	public final SuspendHolder<?> continuation;

	public ChildContinuation(ChainContext chain, SuspendHolder<?> continuation) {
		super(chain);
		this.continuation = continuation;
	}

    @Override
    public String toString() {
        return StringUtils2.newBuilder("ChildContinuation[").append(continuation).append(']').toString();
    }

	@Override
	public Object invoke(Object object) {
		// Function-style entry point that treats the argument as the cause and returns the unit
		// value.
		invoke((Throwable) object);
		return KotlinUnit.INSTANCE;
	}

	@Override
	public void invoke(Throwable cause) {
        SuspendHolder<?> continuation = this.continuation;
		ChainContext chain = this.job;
		CancellationException exception = chain.getCancellationException();
        if (continuation.resumeMode == 0) {
            final ContinuationBase<?> delegate = continuation.delegate;
            DispatchingContinuation dispatchingContinuation = delegate instanceof DispatchingContinuation
                    ? (DispatchingContinuation) delegate : null;
            if (dispatchingContinuation != null) {
                // claim the reusable slot with the exception, or clear it
                while (true) {
                    Object reusableCancellable = dispatchingContinuation._reusableCancellableContinuation;
                    // When the slot holds the claimed marker, the exception is stored there in its
                    // place and dispatch is skipped. A Throwable already in the slot also ends the
                    // call. Any other value is swapped for null, and cancellation goes ahead; a
                    // failed swap retries the loop.
                    if (ExceptionUtils.equalsNullSafe(reusableCancellable, DispatchSymbols.REUSABLE_CLAIMED)) {
                        if (DispatchingContinuation.REUSABLE_UPDATER.compareAndSet(dispatchingContinuation,
                                DispatchSymbols.REUSABLE_CLAIMED, exception)) {
                            return;
                        }
                    } else if (reusableCancellable instanceof Throwable) {
                        return;
                    } else if (DispatchingContinuation.REUSABLE_UPDATER.compareAndSet(dispatchingContinuation,
                            reusableCancellable, null)) {
                        break;
                    }
                }
            }
        }
        continuation.cancelWith(exception);
		continuation.dispatch();
	}

}
