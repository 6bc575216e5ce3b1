/*
 * Continuation whose afterResume arbitrates through an atomic decision field before passing the
 * result on.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SingleResumeContinuation<T> extends ScopedContinuation<T> {
	public volatile int _decision = 0;

	public static final AtomicIntegerFieldUpdater decisionUpdater =
			AtomicIntegerFieldUpdater.newUpdater(SingleResumeContinuation.class, "_decision");

	public SingleResumeContinuation(ElementContext context, ResultCallback<? super T> delegate) {
		super(context, delegate);
	}

	@Override
	public void afterResume(Object result) {
		loop:
		for (;;) {
			// State 0 is switched to 2 and the call returns without dispatching; state 1 breaks
			// out to dispatch; any other value throws, so a second call after 0 became 2 fails. A
			// lost compareAndSet retries the loop.
			switch (_decision) {
				case 0:
					if (decisionUpdater.compareAndSet(this, 0, 2)) return;
					break;
				case 1:
					break loop;
				default:
					final String str = "Already resumed";
					throw new IllegalStateException(str.toString());
			}
		}
		DispatchHelper.resumeCancellable(UtcDates.軉(delegate), UtcDates.齃(result, delegate));
	}

	@Override
	public void afterCompletion(Object result) {
		// Completion takes the same path as resumption.
		afterResume(result);
	}
}
