/*
 * Passes a coroutine exception to every CoroutineExceptionHandler loaded when the class
 * initialises. It then passes the exception to the current thread's uncaught exception handler.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

import java.util.Iterator;
import java.util.List;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineExceptionHelper {
   public static final List<CoroutineExceptionHandler> handlers;

   static {
      Iterator iterator = HandlerLoader.loadHandlers();
      ElementSource source = new IterableWrapper(iterator);
      // The loaded iterator is wrapped in an ElementSourceWrapper, unless it already is one,
      // before it is turned into the handler list.
      handlers = UtcDates.齃(!(source instanceof ElementSourceWrapper) ? new ElementSourceWrapper(source) : source);
   }

   public static final void handleCoroutineException(ElementContext context, Throwable exception) {
      for (CoroutineExceptionHandler handler : handlers) {
         try {
            handler.handleException(context, exception);
         } catch (Throwable original) {
            Thread currentThread = Thread.currentThread();
            Thread.UncaughtExceptionHandler uncaughtHandler = currentThread.getUncaughtExceptionHandler();
            Throwable e;
            // If a handler rethrows the same exception, it is reported as is. A different failure
            // is wrapped, with the coroutine exception added as suppressed, so neither is lost.
            if (exception == original) {
               e = exception;
            } else {
               e = new RuntimeException("Exception while trying to handle coroutine exception", original);
               ThrowableSupport.INSTANCE.addSuppressed(e, exception);
            }
            uncaughtHandler.uncaughtException(currentThread, e);
         }
      }

      // Runs after the loop over all handlers, including those whose calls failed.
      Thread currentThread = Thread.currentThread();
      currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, exception);
   }
}
