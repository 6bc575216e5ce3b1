/*
 * The coroutine runtime starts this body through invoke. invoke calls create to build a fresh copy
 * bound to the given completion, then runs invokeSuspend on that copy straight away. The copy
 * passes the stored value to the consumer and finishes with Unit without ever suspending.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that hands a message's value to a Consumer; CallbackHandler launches it for
 * ActionConsumer callbacks where it does not use the thread pool.
 */
public final class ConsumerContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
	public CoroutineScope scope;
	public final Consumer consumer;
	public final Object value;

	public ConsumerContinuation(Consumer consumer, Object value, Continuation completion) {
		super(2, completion);
		this.consumer = consumer;
		this.value = value;
	}

	@Override
	public final Object invoke(Object receiver, Object completion) {
		return ((ConsumerContinuation) (Object) create(receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object invokeSuspend(Object result) {
		// The incoming result is ignored, because the body has no suspension points and runs once
		// to completion.
		consumer.accept(value);
		return Unit.INSTANCE;
	}

	@Override
	public final Continuation<Unit> create(Object receiver, Continuation<?> completion) {
		ConsumerContinuation coroutine = new ConsumerContinuation(consumer, value, completion);
		// The receiver becomes the new copy's scope; the original instance only serves as a
		// template.
		coroutine.scope = (CoroutineScope) receiver;
		return (Continuation<Unit>) (Continuation) coroutine;
	}
}
