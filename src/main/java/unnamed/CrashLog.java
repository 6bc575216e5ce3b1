package unnamed;

import android.content.ComponentName;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashLog {
    public static char crashlyticsEnabled;

    public static void log2(String message) {
        if (crashlyticsEnabled != '\u0001') {
            return;
        }
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (Throwable th) {
        }
    }

    public static void logException(Thread thread, Throwable th) {
        ComponentName topApp;
        if (crashlyticsEnabled != '\u0001') {
            return;
        }
        String str = "null";
        String threadName = thread == null ? str : thread.getName();
        log2(new StringBuilder()
            .append("thread=")
            .append(threadName == null ? "none" : threadName)
            .append(", ex=")
            .append(th.toString())
            .toString());
        AppContext appContext = AppContext.getInstance();
        if (appContext != null) {
            try {
                topApp = ForegroundUtils.getDefaultLauncher(appContext);
                if (topApp != null) {
                    str = topApp.toShortString();
                }
                log2(new StringBuilder().append("top activity=").append(str).toString());
            } catch (Throwable th2) {
            }
        }
    }
}
