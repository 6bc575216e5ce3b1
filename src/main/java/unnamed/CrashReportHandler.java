/*
 * Writes uncaught errors and crashes to CrashLog. Crashes also go to Crashlytics when
 * crashlyticsEnabled is 1.
 */
package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashReportHandler extends AppContext.AppListener {
    @Override
    public final void onUncaughtError(Thread thread, Throwable throwable) {
        CrashLog.logException(thread, throwable);
    }

    @Override
    public final void onCrash(Thread thread, Throwable throwable) {
        CrashLog.logException(thread, throwable);
        if (CrashLog.crashlyticsEnabled == 1) {
            // Reporting errors are swallowed so the crash path cannot throw again.
            try {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            } catch (Throwable ignored) {
            }
        }
    }
}
