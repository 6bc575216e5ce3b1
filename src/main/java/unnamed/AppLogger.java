/*
 * Prints job log messages to the Android log under a prefixed tag, but only when enabled, then
 * passes each message on to every non-null entry in the shared static listeners array.
 */
package unnamed;

import android.util.Log;

import com.evernote.android.job.util.JobLogger;

public class AppLogger implements JobLogger {
  public final String tag;
  public final boolean enabled;
  /**
   * Shared by all instances; log reads it once into a local, so replacing the array mid-loop does
   * not affect a call already in progress.
   */
  public static volatile JobLogger[] listeners = new JobLogger[0];

  public AppLogger(String aStr, boolean aEnabled) {
    // The prefix given to StringUtils2.concat depends on whether aStr already contains "Job".
    if (!aStr.contains("Job")) {
      tag = StringUtils2.concat("_Job", aStr);
    } else {
      tag = StringUtils2.concat("_", aStr);
    }
    this.enabled = aEnabled;
  }

  public void logError(final Throwable e) {
    final String message = e.getMessage();
    // A throwable with no message is still logged, with a placeholder text.
    final String fm = message == null ? "empty message" : message;
    log(Log.ERROR, tag, fm, e);
  }

  public void log(final String message) {
    log(Log.ERROR, tag, message, null);
  }

  public void log(int priority, final String tag, final String msg, final Throwable tr) {
    if (!enabled) {
      return;
    }

    {
      final String msgAndStack = msg + (tr == null ? "" : "\n"
          + Log.getStackTraceString(tr));
      Log.println(priority, tag, msgAndStack);
    }

    final JobLogger[] listenersRef = AppLogger.listeners;
    if (listenersRef.length > 0) {
      for (JobLogger listener : listenersRef) {
        if (listener != null) {
          ((AppLogger) listener).log(priority, tag, msg, tr);
        }
      }
    }
  }
}
