/*
 * Wraps an Action as a two-argument suspend lambda for a coroutine launch; create and invoke each
 * build a fresh copy bound to the CoroutineScope receiver and the completion continuation. invoke
 * runs the callback at once on that copy and returns Unit without suspending. invokeSuspend also
 * runs the callback once and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.lorsaza.gphone.base.os.PostOnlyHandler$_HandleCallback$2", f = "blHandler.kt", l = {}, m = "invokeSuspend")
public final class HandleCallbackCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public CoroutineScope scope;
	public final Action callback;

	@Override
	public final Object invoke(Object receiver, Object completion) {
		HandleCallbackCoroutine coroutine = new HandleCallbackCoroutine(this.callback, (Continuation) completion);
		coroutine.scope = (CoroutineScope) receiver;
		coroutine.callback.run();
		return Unit.INSTANCE;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		this.callback.run();
		return Unit.INSTANCE;
	}

	public HandleCallbackCoroutine(Action callback, Continuation completion) {
		// Arity 2 matches Function2: the receiver plus the continuation.
		super(2, completion);
		this.callback = callback;
	}

	@Override
	public final Continuation<Unit> create(Object receiver, Continuation<?> completion) {
		HandleCallbackCoroutine coroutine = new HandleCallbackCoroutine(this.callback, completion);
		coroutine.scope = (CoroutineScope) receiver;
		return (Continuation<Unit>) (Continuation) coroutine;
	}
}
