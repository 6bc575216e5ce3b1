/*
 * Records which Activity is currently resumed and runs queued callbacks against it. The lifecycle
 * callbacks set currentActivity on resume and clear it on pause, and call runPendingCallbacks
 * after each change. runPendingCallbacks drains pendingCallbacks under its lock and passes the
 * resumed Activity to each callback. Callbacks queued while nothing is resumed therefore wait for
 * the next resume, and nothing here runs until lifecycleCallbacks is registered with the
 * Application.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks the current Activity.
 */
public final class ActivityTracker {
  /**
   * Callbacks waiting for a resumed Activity; lock on the list when modifying or iterating.
   */
  public static final List<Function1<Activity, KotlinUnit>> pendingCallbacks =
    new ArrayList<Function1<Activity, KotlinUnit>>();

  /**
   * The resumed Activity, or null while none is resumed.
   */
  public static Activity currentActivity;

  public static final ActivityTracker instance = new ActivityTracker();

  public static final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
    new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        instance.runPendingCallbacks();
      }

      @Override
      public void onActivityPaused(Activity activity) {
        currentActivity = null;
        // currentActivity was just set to null, so this call returns at once without running
        // anything.
        instance.runPendingCallbacks();
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

      @Override
      public void onActivityStopped(Activity activity) {}

      @Override
      public void onActivityStarted(Activity activity) {}

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

      @Override
      public void onActivityDestroyed(Activity activity) {}
    };

  public final void runPendingCallbacks() {
    // The field is read once, so every callback in this run gets the same Activity even if a pause
    // clears the field during the loop.
    Activity activity = currentActivity;
    if (activity == null) {
      return;
    }

    Iterable<Function1<Activity, KotlinUnit>> callbacksToRun;

    synchronized (pendingCallbacks) {
      // The list is copied and cleared inside the lock, and callbacks run outside it. A callback
      // may then add to pendingCallbacks without changing the loop, and such additions wait for a
      // later run.
      callbacksToRun = Collections.unmodifiableList(new ArrayList<>(pendingCallbacks));
      pendingCallbacks.clear();
    }

    for (Function1<Activity, KotlinUnit> callback : callbacksToRun) {
      callback.apply(activity);
    }
  }
}
