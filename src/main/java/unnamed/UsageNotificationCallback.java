/*
 * A task listener that refreshes the today usage notification with the given flag when it runs,
 * and also after logging when the task reports an error.
 */
package unnamed;

import android.content.Context;

public final class UsageNotificationCallback extends TaskExecutor.TaskListenerAdapter {
  public final boolean showNotification;

  public UsageNotificationCallback(boolean showNotification) {
    this.showNotification = showNotification;
  }

  @Override
  public void run() {
    Context context = AppContext2.getContext();
    AutoEmailHelper.updateUsageNotification(context, showNotification);
  }

  @Override
  public void onError(ThreadPool pool, Exception e) {
    // The error is logged first, and the same update still runs so the notification is refreshed
    // anyway.
    AppContext.logError(e, "ShowTodayUsageNotificationAsync", true);
    Context context = AppContext2.getContext();
    AutoEmailHelper.updateUsageNotification(context, showNotification);
  }
}
