package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Shared coroutine contexts. Each one carries the same logging exception handler plus an element
 * built from a label string.
 */
public final class CoroutineContexts {

	public static final CoroutineContexts INSTANCE = new CoroutineContexts();
	public static final CoroutineExceptionHandler exceptionHandler;
	public static final ElementContext defaultContext;
	public static final ElementContext ioContext;
	public static final ElementContext mainContext;
	public static final ElementContext mainImmediateContext;
	public static final ElementContext unconfinedContext;
	static {
		final class LoggingExceptionHandler extends AbstractContextElement
				implements
				CoroutineExceptionHandler {
			public LoggingExceptionHandler(ElementContext.ElementKey key) {
				super(key);
			}

			@Override
			public void handleException(ElementContext ec, Throwable exception) {
				// Cancellation is normal coroutine control flow, so it is not logged.
				if (!(exception instanceof CancellationException)) {
					AppContext.logError(exception, "Error", true);
				}
			}
		}
		exceptionHandler = new LoggingExceptionHandler(CoroutineExceptionHandler.Key);
		defaultContext =
				hcy.齃.plus(exceptionHandler).plus(new hey("blDefault"));
		ioContext = hcy.キ.plus(exceptionHandler).plus(new hey("blIo"));
		mainContext =
				ale.軉.plus(exceptionHandler)
						.plus(new hey("blMain"));
		mainImmediateContext =
				ale.軉.鷙()
						.plus(exceptionHandler).plus(new hey("blMainNow"));
		unconfinedContext =
				hcy.軉.plus(exceptionHandler).plus(new hey("blUnconfined"));
	}

}
