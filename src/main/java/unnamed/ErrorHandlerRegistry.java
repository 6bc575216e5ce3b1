package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide handlers of errors that no caller handles (MainThreadCrashHandler).
 */
public final class ErrorHandlerRegistry {
	public static final CopyOnWriteArrayList<ErrorCallback> handlers = new CopyOnWriteArrayList<>();

	public static void register(ErrorCallback handler) {
		handlers.addIfAbsent(handler);
	}
}
