/*
 * Registered once with ErrorHandlerRegistry. Each reported error goes to the default uncaught
 * exception handler captured at construction, when there was one, as if it had been thrown on the
 * main thread.
 */
package unnamed;

import android.os.Looper;

public final class MainThreadCrashHandler extends ErrorCallback {
	public static volatile boolean installed;
	public volatile Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	public static synchronized void install() {
		if (installed) {
			return;
		}
		installed = true;
		ErrorHandlerRegistry.register(new MainThreadCrashHandler());
	}

	@Override
	public void onError(Throwable ex) {
		synchronized (MainThreadCrashHandler.class) {
			if (previousHandler != null) {
				previousHandler.uncaughtException(Looper.getMainLooper().getThread(), ex);
			}
		}
	}
}
