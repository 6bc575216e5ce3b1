package unnamed;

import android.util.Log;

public class AppLogger implements LogSink {
  public final String tag;
  public final boolean enabled;
  public static volatile LogSink[] listeners = new LogSink[0];

  /**
   * The tag gets a "_Job" prefix unless aStr already contains "Job", in which case only "_" is
   * added.
   */
  public AppLogger(String aStr, boolean aEnabled) {
    if (!aStr.contains("Job")) {
      tag = StringUtils2.concat("_Job", aStr);
    } else {
      tag = StringUtils2.concat("_", aStr);
    }
    this.enabled = aEnabled;
  }

  public void logError(final Throwable e) {
    final String message = e.getMessage();
    // A null exception message is logged as "empty message".
    final String fm = message == null ? "empty message" : message;
    println(Log.ERROR, tag, fm, e);
  }

  public void log(final String message) {
    println(Log.ERROR, tag, message, null);
  }

  /**
   * A disabled logger neither writes nor forwards. A stack trace, when present, follows the
   * message on a new line.
   */
  public void println(int priority, final String tag, final String msg, final Throwable tr) {
    if (!enabled) {
      return;
    }

    {
      final String msgAndStack = msg + (tr == null ? "" : "\n"
          + Log.getStackTraceString(tr));
      Log.println(priority, tag, msgAndStack);
    }

    // The volatile array is read once, so the loop uses a single snapshot. Null slots are skipped.
    // Every listener must be an AppLogger because of the cast.
    final LogSink[] listenersRef = AppLogger.listeners;
    if (listenersRef.length > 0) {
      for (LogSink listener : listenersRef) {
        if (listener != null) {
          ((AppLogger) listener).println(priority, tag, msg, tr);
        }
      }
    }
  }
}
