/*
 * Installed once as the process-wide default uncaught exception handler. It keeps the handler that
 * was the default when it was created, and decides from the stack trace whether to pass an
 * exception on.
 */
package unnamed;

/**
 * Forwards only main-thread crashes raised while handling activities or frames
 * to the previous default handler; other uncaught exceptions are dropped.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	public volatile static boolean installed;
	/**
	 * Captured at construction, before install replaces the default, so it refers to the handler
	 * that was set earlier.
	 */
	public volatile Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	public static synchronized void install() {
		if (installed) {
			return;
		}
		installed = true;
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while classifying or forwarding is caught here, so it does not leave this
		// method.
		try {
			boolean isUi = ProcessHelper.isMainThread(thread);
			if (!isUi) {
				return;
			}
			if (!isActivityCrash(ex)) {
				return;
			}
			synchronized (CrashHandler.class) {
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, ex);
				}
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Scans frames from the top, and the first decisive frame wins. An ActivityThread method whose
	 * name contains Activity or equals handleNewIntent returns true, as does
	 * Choreographer.doFrame. Reaching ActivityThread.handleMessage or main first returns false, as
	 * does a trace with no match. For example, a trace through performLaunchActivity returns true.
	 */
	public static boolean isActivityCrash(Throwable ex) {
		StackTraceElement[] trace = ex.getStackTrace();
		for (StackTraceElement e : trace) {
			if (e == null) {
				continue;
			}
			String clz = e.getClassName();
			if (clz == null) {
				continue;
			}
			if (clz.startsWith("android.app.ActivityThread")) {
				String m = e.getMethodName();
				if (m == null) {
					continue;
				}
				if (m.contains("Activity") || m.equals("handleNewIntent")) {
					return true;
				}
				if (m.equals("handleMessage") || m.equals("main")) {
					return false;
				}
			} else if (clz.equals("android.view.Choreographer")) {
				String m = e.getMethodName();
				if (m == null) {
					continue;
				}
				if (m.equals("doFrame")) {
					return true;
				}
			}
		}
		return false;
	}
}
