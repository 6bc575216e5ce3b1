/*
 * Holds five shared coroutine contexts, built once in the static initializer, each joining a
 * kotlinx dispatcher (default, IO, main, immediate main, unconfined) with one shared exception
 * handler and a CoroutineName.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineContexts {

	public static final CoroutineContexts INSTANCE = new CoroutineContexts();
	public static final CoroutineExceptionHandler exceptionHandler;
	public static final CoroutineContext defaultContext;
	public static final CoroutineContext ioContext;
	public static final CoroutineContext mainContext;
	public static final CoroutineContext mainImmediateContext;
	public static final CoroutineContext unconfinedContext;
	static {
		final class LoggingExceptionHandler extends AbstractCoroutineContextElement
				implements
				CoroutineExceptionHandler {
			public LoggingExceptionHandler(CoroutineContext.Key<?> key) {
				super(key);
			}

			@Override
			public void handleException(CoroutineContext ec, Throwable exception) {
				// Cancellation is how coroutines normally stop, so only other exceptions are
				// logged.
				if (!(exception instanceof CancellationException)) {
					AppContext.logError(exception, "Error", true);
				}
			}
		}
		// Registering under CoroutineExceptionHandler.Key lets coroutines run in these contexts
		// find the handler by that key.
		exceptionHandler = new LoggingExceptionHandler(CoroutineExceptionHandler.Key);
		defaultContext =
				Dispatchers.getDefault().plus(exceptionHandler).plus(new CoroutineName("blDefault"));
		ioContext = Dispatchers.getIO().plus(exceptionHandler).plus(new CoroutineName("blIo"));
		mainContext =
				Dispatchers.getMain().plus(exceptionHandler)
						.plus(new CoroutineName("blMain"));
		// The immediate main dispatcher runs work at once when already on the main thread instead
		// of posting it.
		mainImmediateContext =
				Dispatchers.getMain().getImmediate()
						.plus(exceptionHandler).plus(new CoroutineName("blMainNow"));
		unconfinedContext =
				Dispatchers.getUnconfined().plus(exceptionHandler).plus(new CoroutineName("blUnconfined"));
	}

}
