/*
 * Installs a process-wide uncaught exception handler that splits crashes into known ones and
 * unknown ones. Known crashes are only reported through AppContext.onCrash. Unknown crashes are
 * reported, passed to AppContext listeners and forwarded to the default handler that was in place
 * before. installIfAllowed checks the process, installs MainThreadCrashHandler and then calls
 * install. Only the first install call has effect, guarded by the shared installed flag, and it
 * saves the previous handler in defaultHandler. Crashes on threads other than the main thread are
 * always treated as known; main-thread crashes go through an ordered chain of type, message and
 * stack-frame tests.
 */
package unnamed;

import android.content.res.Resources;

import com.google.android.gms.common.api.ApiException;

import java.util.concurrent.TimeoutException;

/**
 * Holds only static state and static methods; the handler itself is an anonymous class created
 * inside install.
 */
public final class CrashHandler2 {

    /**
     * Set to true by the first install call and never cleared in this class, so every later
     * install call returns without replacing the handler again.
     */
    public static volatile boolean installed;
    /**
     * The default handler that was current when install ran, possibly null. Unknown main-thread
     * crashes are forwarded to it; when it is null, those crashes are neither reported nor
     * forwarded.
     */
    public static volatile Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Delegates to CrashHandler.install while holding this class's lock, so it cannot run at the
     * same time as installIfAllowed, install or the forwarding block inside the handler.
     */
    public static synchronized void initDefaults() {
        CrashHandler.install();
    }

    /**
     * Installs both handlers only when ProcessHelper.isMainOrBgProcess is true for the AppContext
     * instance; in any other process the call does nothing.
     */
    public static synchronized void installIfAllowed() {
        if (!ProcessHelper.isMainOrBgProcess(AppContext.getInstance())) {
            return;
        }
        // MainThreadCrashHandler is installed first, so if it changes the default handler, install
        // saves that one as defaultHandler and forwards unknown crashes to it.
        MainThreadCrashHandler.install();
        install();
    }

    /**
     * Installs a default uncaught exception handler. Known third-party and platform
     * crashes are reported and swallowed; anything else is reported and passed on to
     * the previous default handler.
     */
    public static synchronized void install() {
        // Without this guard a second call would capture this class's own earlier handler as
        // defaultHandler, and every unknown crash would be reported twice.
        if (installed) {
            return;
        }
        // Set inside the synchronized method before the handler is built, so a concurrent caller
        // blocks on the class lock and then sees true.
        installed = true;

        // Must be read before setDefaultUncaughtExceptionHandler below; read afterwards, it would
        // return this class's own handler, and forwarding would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            // Has two outcomes. A known crash calls ctx.onCrash and returns, skipping
            // defaultHandler; an unknown crash falls through every test to the synchronized block
            // at the end. Every known branch does the same thing, so the order of the tests only
            // decides which rule matches first, not the result.
            @Override
            public final void uncaughtException(Thread t, Throwable ex) {
                // May be null; every report call checks it, and a null context still lets the
                // crash be classified and, if unknown, forwarded to defaultHandler.
                final AppContext ctx = AppContext.getInstance();
                // Stack frames come from the direct cause when there is one, while the instanceof
                // tests and most message tests look at ex itself. For example, a RuntimeException
                // wrapping an exception thrown inside com.google.android.gms passes the
                // RuntimeException test and then finds the gms frame in the cause's trace. Only
                // one level of cause is unwrapped.
                final Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                // Used only by the name tests on the non-main-thread branch.
                final String threadName = t.getName();

                // Filled lazily by stackTraceOf on the first test that needs frames and reused by
                // every later test, so crashes settled by message or type alone never fetch a
                // trace.
                StackTraceElement[] stackTrace = null;

                // Crashes on other threads are reported and never passed on.
                if (!ProcessHelper.isMainThread(t)) {
                    // The trace is scanned before the thread name, but the fallback below also
                    // reports and returns, so every path on this branch ends the same way.
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        // Frames are checked in trace order, and the first one whose class or file
                        // name matches ends the handler; null frames are skipped, and a null class
                        // name skips only the class tests.
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("androidx.core.app.JobIntentService")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("com.google.firebase.iid")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("com.google.android.gms")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("com.facebook")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("org.chromium")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("miui.content.res")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                            // Runs for every frame whose class name did not match, including
                            // frames whose class name is null.
                            final String fileName = e.getFileName();
                            if (fileName != null && fileName.startsWith(":com.google.android.gms")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }

                    // Reached only when no frame matched or the trace was null. startsWith is a
                    // plain prefix test, so a thread named GAC_1 matches here.
                    if (threadName.startsWith("AdWorker")
                            || threadName.startsWith("GAC_")) {
                        if (ctx != null) {
                            ctx.onCrash(t, ex);
                        }
                        return;
                    }
                    if (threadName.equals("WebViewCoreThread")) {
                        if (ctx != null) {
                            ctx.onCrash(t, ex);
                        }
                        return;
                    }
                    if (threadName.equals("FinalizerWatchdogDaemon")) {
                        if (ctx != null) {
                            ctx.onCrash(t, ex);
                        }
                        return;
                    }
                    if (threadName.startsWith("com.facebook")) {
                        if (ctx != null) {
                            ctx.onCrash(t, ex);
                        }
                        return;
                    }
                    // Every thread that reaches this point is reported in the same way as the
                    // named cases above, so adding or removing a name or prefix test on this
                    // branch does not change behaviour.
                    if (ctx != null) {
                        ctx.onCrash(t, ex);
                    }
                    return;
                }

                // From here on t is the main thread. Each block tests the runtime type of ex, so
                // subclasses also match. For example, a NullPointerException whose trace holds a
                // frame of org.chromium.base.Foo is reported here and never reaches
                // defaultHandler.
                if (ex instanceof NullPointerException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("android.webkit.AccessibilityInjector")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("org.chromium")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                // For these two platform classes the method name must also match.
                                // An IJobCallback frame in any other method is skipped, and
                                // because of the else-if it is never also tested against
                                // ActivityThread.
                                if (cls.startsWith("android.app.job.IJobCallback")) {
                                    if ("jobFinished".equals(e.getMethodName())) {
                                        if (ctx != null) {
                                            ctx.onCrash(t, ex);
                                        }
                                        return;
                                    }
                                } else if (cls.startsWith("android.app.ActivityThread")) {
                                    if ("updateLocaleListFromAppContext".equals(e.getMethodName())) {
                                        if (ctx != null) {
                                            ctx.onCrash(t, ex);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Any frame in the listed packages, or with the gms file-name prefix, makes a
                // NegativeArraySizeException known. maps. is a bare prefix and does not match
                // com.google.android.gms.maps; the gms prefix test covers that one instead.
                if (ex instanceof NegativeArraySizeException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("com.google.ads")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("com.android.volley")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("com.google.android.gms")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("maps.")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("androidx.core.app.AppOpsManagerCompat")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                            final String fileName = e.getFileName();
                            if (fileName != null && fileName.startsWith(":com.google.android.gms")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }
                // RuntimeException includes NullPointerException, IllegalStateException,
                // SecurityException, IllegalArgumentException and the other unchecked exceptions,
                // so a gms or maps. frame in any of them is matched here before the narrower
                // blocks below run. OutOfMemoryError and VerifyError are Errors, so they are named
                // separately.
                if ((ex instanceof OutOfMemoryError)
                        || (ex instanceof RuntimeException)
                        || ex instanceof VerifyError) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("com.google.android.gms")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("maps.")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                            final String fileName = e.getFileName();
                            if (fileName != null && fileName.startsWith(":com.google.android.gms")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }
                // Both the message and a frame must match. An IllegalStateException with a null or
                // different message, or with this message but no ads, maps. or gms frame, goes on
                // to the next test.
                if (ex instanceof IllegalStateException) {
                    String message = ex.getMessage();
                    if (message != null && message.startsWith("The specified child already has a parent")) {
                        stackTrace = stackTraceOf(stackTrace, cause);
                        if (stackTrace != null) {
                            for (StackTraceElement e : stackTrace) {
                                if (e == null) {
                                    continue;
                                }
                                final String cls = e.getClassName();
                                if (cls != null) {
                                    if (cls.startsWith("com.google.android.gms.ads")) {
                                        if (ctx != null) {
                                            ctx.onCrash(t, ex);
                                        }
                                        return;
                                    }
                                    if (cls.startsWith("maps.")) {
                                        if (ctx != null) {
                                            ctx.onCrash(t, ex);
                                        }
                                        return;
                                    }
                                }
                                final String fileName = e.getFileName();
                                if (fileName != null && fileName.startsWith(":com.google.android.gms")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                if (ex instanceof NoClassDefFoundError) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("com.google.android.gms")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                            final String fileName = e.getFileName();
                            if (fileName != null && fileName.startsWith(":com.google.android.gms")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }
                // Runs for any IllegalStateException whatever its message, and unlike most blocks
                // it tests no file name.
                if (ex instanceof IllegalStateException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            if (e.getClassName().startsWith("org.chromium.media.MediaPlayerBridge")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }
                if (ex instanceof NullPointerException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("com.google.android.gms.measurement.AppMeasurementService")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("com.google.android.gms.maps")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                                if (cls.startsWith("com.google.android.gms.analytics")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                            final String fileName = e.getFileName();
                            if (fileName != null && fileName.startsWith(":com.google.android.gms")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }
                // Matched by type alone: any ApiException reaching the main thread is known,
                // whatever its message or frames.
                if (ex instanceof ApiException) {
                    if (ctx != null) {
                        ctx.onCrash(t, ex);
                    }
                    return;
                }
                // The cause of an ExceptionInInitializerError is the exception thrown by the
                // static initializer, so these frames show where initialization failed.
                if (ex instanceof ExceptionInInitializerError) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("com.google.android.gms")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                            final String fileName = e.getFileName();
                            if (fileName != null && fileName.startsWith(":com.google.android.gms")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }

                // Unlike the earlier message test this uses contains, so the phrase may appear
                // anywhere in the message; a frame must still belong to a class starting with
                // AccessibilityNodeInfo.
                if (ex instanceof IllegalStateException) {
                    String message = ex.getMessage();
                    if (message != null && message.contains("in the pool")) {
                        stackTrace = stackTraceOf(stackTrace, cause);
                        if (stackTrace != null) {
                            for (StackTraceElement e : stackTrace) {
                                if (e == null) {
                                    continue;
                                }
                                final String cls = e.getClassName();
                                if (cls != null) {
                                    if (cls.startsWith("android.view.accessibility.AccessibilityNodeInfo")) {
                                        if (ctx != null) {
                                            ctx.onCrash(t, ex);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // One block covers both types: a frame whose class starts with
                // android.app.QueuedWork makes either exception known.
                if (ex instanceof IllegalStateException
                        || ex instanceof NullPointerException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("android.app.QueuedWork")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }

                // The message here comes from cause, not ex, so it is the wrapped exception's text
                // that is tested. It is read only after a non-null trace has been obtained, and a
                // frame must also be in JobParameters.
                if (ex instanceof SecurityException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        String message = cause.getMessage();
                        if (message != null && message.contains("Caller no longer running")) {
                            for (StackTraceElement e : stackTrace) {
                                if (e == null) {
                                    continue;
                                }
                                final String cls = e.getClassName();
                                if (cls != null) {
                                    if (cls.startsWith("android.app.job.JobParameters")) {
                                        if (ctx != null) {
                                            ctx.onCrash(t, ex);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // Message-only tests with no trace scan: a RuntimeException whose own message
                // contains any of these substrings is known. For example, the message
                // "java.lang.RuntimeException: android.os.DeadSystemException" matches the first
                // test. A wrapper whose own message is null skips all five, even if its cause's
                // message would match.
                if (ex instanceof RuntimeException) {
                    String message = ex.getMessage();
                    if (message != null) {
                        if (message.contains("android.os.DeadSystemException")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                        if (message.contains("android.content.res.AssetManager")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                        if (message.contains("Canvas: trying to draw too large")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                        if (message.contains("Canvas: trying to use a recycled bitmap")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                        if (message.contains("Package manager has died")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                    }
                }
                if (ex instanceof Resources.NotFoundException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("io.fabric.sdk")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }

                // The first two tests need an exact class name and method, so a nested class of
                // android.os.Process does not match; the gms tests use prefixes.
                if (ex instanceof SecurityException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if ("android.os.Process".equals(cls)
                                    && "setThreadPriority".equals(e.getMethodName())) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                            if ("android.hardware.display.DisplayManagerGlobal".equals(cls)
                                    && "getDisplayInfo".equals(e.getMethodName())) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }

                            if (cls.startsWith("com.google.android.gms")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }

                            final String fileName = e.getFileName();
                            if (fileName != null && fileName.startsWith(":com.google.android.gms")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                    // Reached when no frame matched or the trace was null; these tests read ex's
                    // own message, not the cause's.
                    String message = ex.getMessage();
                    if (message != null) {
                        if (message.contains("Invalid API Key for package")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                        if (message.contains("Unknown calling package name")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                    }
                }

                // Only a firebase iid frame makes an IllegalArgumentException known; any other
                // IllegalArgumentException falls through.
                if (ex instanceof IllegalArgumentException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls.startsWith("com.google.firebase.iid")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }

                // Prefix match on the class name, so android.media.MediaCodecList and any other
                // class whose name starts with android.media.MediaCodec also matches.
                if (ex instanceof TimeoutException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            if (e.getClassName().startsWith("android.media.MediaCodec")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }

                // The same prefix rule applies here: any class name starting with
                // android.media.MediaPlayer matches.
                if (ex instanceof TimeoutException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            if (e.getClassName().startsWith("android.media.MediaPlayer")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }

                // Four unrelated types share one rule: any frame from a class starting with
                // com.facebook makes the crash known.
                if (ex instanceof NullPointerException
                        || ex instanceof NumberFormatException
                        || ex instanceof ArrayIndexOutOfBoundsException
                        || ex instanceof OutOfMemoryError) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            if (e.getClassName().startsWith("com.facebook")) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }
                // Both the class and the method must match exactly; any other FastScroller frame
                // is ignored.
                if (ex instanceof NullPointerException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            if ("android.widget.FastScroller".equals(e.getClassName())
                                    && "getThumbPositionForListPosition".equals(e.getMethodName())) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }
                // Compared by the exact class name string rather than by instanceof, so a subclass
                // would not match and no import of that class is needed.
                if (ex.getClass().getName().equals("android.app.RemoteServiceException")) {
                    final String message = ex.getMessage();
                    if (message != null) {
                        // The first text must begin the message, while the second may appear
                        // anywhere in it.
                        if (message.startsWith("Bad notification ")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                        if (message.contains("startForegroundService() did not then call Service.startForeground")) {
                            if (ctx != null) {
                                ctx.onCrash(t, ex);
                            }
                            return;
                        }
                    }
                }

                // A frame in any class whose name starts with android.view.WindowManagerGlobal
                // makes any RuntimeException known.
                if (ex instanceof RuntimeException) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if (cls != null) {
                                if (cls.startsWith("android.view.WindowManagerGlobal")) {
                                    if (ctx != null) {
                                        ctx.onCrash(t, ex);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                // Exact class and method: only a java.lang.Thread.nativeCreate frame matches.
                if (ex instanceof InternalError) {
                    stackTrace = stackTraceOf(stackTrace, cause);
                    if (stackTrace != null) {
                        for (StackTraceElement e : stackTrace) {
                            if (e == null) {
                                continue;
                            }
                            final String cls = e.getClassName();
                            if ("java.lang.Thread".equals(cls)
                                    && "nativeCreate".equals(e.getMethodName())) {
                                if (ctx != null) {
                                    ctx.onCrash(t, ex);
                                }
                                return;
                            }
                        }
                    }
                }
                // Not a known crash: report it, notify listeners and pass it on.
                synchronized (CrashHandler2.class) {
                    // Runs under the class lock shared with install, so forwarding cannot
                    // interleave with an installation. When defaultHandler is null nothing
                    // happens: the crash is not reported and no listener is called.
                    if (defaultHandler != null) {
                        if (ctx != null) {
                            // Reporting comes before the listeners and the previous handler, and
                            // the previous handler runs last.
                            AppContext.reportCrash(t, ex, true);
                            // A null array is skipped. Listeners are called in array order; one
                            // that throws stops the later listeners and the call to
                            // defaultHandler, because nothing here catches the exception.
                            AppContext.AppListener[] listeners = ctx.getListeners();
                            if (listeners != null) {
                                for (AppContext.AppListener l : listeners) {
                                    l.onUncaughtError(t, ex);
                                }
                            }
                        }
                        // Runs even when ctx is null, so forwarding does not depend on the
                        // application context.
                        defaultHandler.uncaughtException(t, ex);
                    }
                }
            }

            // Returns the array already fetched, or fetches ex's trace when there is none yet. The
            // caller stores the result, so getStackTrace, which returns a fresh copy on each call,
            // runs at most once per crash.
            public final StackTraceElement[] stackTraceOf(StackTraceElement[] stackTrace, Throwable ex) {
                return stackTrace == null ? ex.getStackTrace() : stackTrace;
            }
        });
    }


}
