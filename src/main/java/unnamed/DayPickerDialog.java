/*
 * Shows usage statistics for one day, taken from the ARG_TIME argument, and leaves the layout to
 * subclasses through bindView. onStart asks LoadDayTask.showForDay for the data; the task is a
 * fragment found by its tag, so a running or finished load for the same day is reused rather than
 * repeated. The task builds UsageWindowStats off the main thread and hands it to its target
 * fragment through applyData, which stores it and binds it only when the fragment has an activity
 * and a view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class DayPickerDialog extends BaseFragment2 {

  public static final String TAG = DayPickerDialog.class.getName();
  public static final String ARG_TIME = StringUtils2.concat(new StringBuilder(), DayPickerDialog.TAG, ".tm");

  public UsageWindowStats data;
  public boolean dataLoaded;

  public static DayPickerDialog create(FragmentActivity activity, long windowStart) {
    DayPickerDialog dialog;
    final Point size = new Point();
    DisplayUtils.getDisplaySize(activity, size);
    // Screens at least 480 dp wide and narrower ones both get the detail fragment, with the same
    // argument (no compact variant is in the project).
    if (DisplayUtils.pxToDp(size.x) >= 480.0F) {
      dialog = new UsageDetailFragment();
      Bundle args = new Bundle();
      args.putLong(ARG_TIME, windowStart);
      dialog.setArguments(args);
    } else {
      dialog = new UsageDetailFragment();
      Bundle args = new Bundle();
      args.putLong(ARG_TIME, windowStart);
      dialog.setArguments(args);
    }
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Long.MIN_VALUE marks a missing time argument; without one no load starts.
    if (!dataLoaded && !dataLoaded && isReady()) {
      long windowStart = Long.MIN_VALUE;
      Bundle args = getArguments();
      if (args != null) {
        windowStart = args.getLong(ARG_TIME, Long.MIN_VALUE);
      }
      if (windowStart != Long.MIN_VALUE) {
        LoadDayTask.showForDay(DayPickerDialog.this, windowStart);
      }
    }
  }

  // Removes every child except the title view.
  public void clearContent(ViewGroup layout) {
    // Children are collected first and removed afterwards, because removing inside the index loop
    // would shift later children down and skip some.
    ArrayList<View> views = new ArrayList<>();

    int count = layout.getChildCount();
    for (int i = 0; i < count; ++i) {
      View v = layout.getChildAt(i);
      if (v != null && v.getId() != R.id.a0_ad_title) {
        views.add(v);
      }
    }

    for (View v : views) {
      layout.removeView(v);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public abstract void bindView(Context context, ViewGroup rootView, UsageWindowStats data);

  public static void applyData(DayPickerDialog dayPickerDialog, UsageWindowStats stats) {
    dayPickerDialog.data = stats;

    FragmentActivity activity = dayPickerDialog.getActivity();
    if (activity != null && !dayPickerDialog.dataLoaded) {
      ViewGroup rootView = (ViewGroup) dayPickerDialog.getView();
      if (rootView != null) {
        dayPickerDialog.bindView(activity, rootView, dayPickerDialog.data);
      }
    }
  }

  /**
   * A fragment with no view that holds one day's load; result stays set after completion, so a
   * later showForDay for the same day can reuse it.
   */
  public static final class LoadDayTask extends TaskBase<Void, Void, UsageWindowStats> {
    public static final String TAG = DayPickerDialog.LoadDayTask.class.getName();
    public static final String ARG_DAY = StringUtils2.concat(new StringBuilder(), DayPickerDialog.LoadDayTask.TAG, ".t");

    public Context appContext;
    public long dayMillis;
    public UsageWindowStats result;

    @Override
    public void start() {
      Void[] params = new Void[0];
      runner.execute((Object[]) params);
    }

    @Override
    public void onPreExecute() {
      result = null;
      // Keeps only the application context for the background step; getActivity() must be non-null
      // at this point.
      appContext = getActivity().getApplicationContext();
      long currentTimeMillis = System.currentTimeMillis();
      Bundle args = getArguments();
      // Without arguments or without the day key, the current time is used.
      dayMillis = args != null ? args.getLong(ARG_DAY, currentTimeMillis) : currentTimeMillis;
    }

    @Override
    public UsageWindowStats doInBackground(Void[] params) {
      return new UsageWindowStats(appContext, dayMillis);
    }

    @Override
    public void onPostExecute(UsageWindowStats stats) {
      appContext = null;
      result = stats;
      if (result != null) {
        // With no target, the stats stay in result for a later showForDay.
        DayPickerDialog dialog = (DayPickerDialog) getTargetFragment();
        if (dialog != null) {
          applyData(dialog, result);
        }
      }
    }

    /**
     * Moves the time to 12:00 on its day, so any time in the same day gives the same key. Returns
     * false when a task for the same day is still running or a cached result was applied, true
     * when a new task is queued.
     */
    public static boolean showForDay(DayPickerDialog dialog, long windowStart) {
      Calendar calendar = DateHelper.getCalendar();
      calendar.setTimeInMillis(windowStart);
      // Only the hour field changes, while minutes, seconds and milliseconds keep the input's
      // values. So 09:15:30 and 12:15:30 both give 12:15:30, but 09:15:30 and 09:40:00 give
      // different keys.
      calendar.set(Calendar.HOUR_OF_DAY, 12);
      long dayMillis = calendar.getTimeInMillis();

      FragmentActivity activity = dialog.getActivity();
      FragmentManager manager = activity.getSupportFragmentManager();
      LoadDayTask task = (LoadDayTask) manager.findFragmentByTag(TAG);
      if (task != null) {
        // A running task for the same day is retargeted at this dialog; a running task for another
        // day falls through to removal.
        if (task.getStatus() != AsyncTaskBase2.Status.FINISHED) {
          if (task.dayMillis == dayMillis) {
            task.setTargetFragment(dialog, -1);
            return false;
          }
        } else if (task.result != null && task.dayMillis == dayMillis) {
          applyData(dialog, task.result);
          return false;
        }
        // A task for another day is removed before a new one is added.
        FragmentTransaction trx = manager.beginTransaction();
        trx.remove(task);
        PermissionUtils.commitTransactionSafely(activity, trx);
      }

      Fragment newTask = new LoadDayTask();
      Bundle args = new Bundle();
      args.putLong(ARG_DAY, dayMillis);
      newTask.setArguments(args);
      newTask.setTargetFragment(dialog, -1);
      try {
        FragmentTransaction trx = manager.beginTransaction();
        // Container id 0 adds the task without attaching it to any view.
        trx.add(0, newTask, TAG);
        PermissionUtils.commitTransactionSafely(activity, trx);
      } catch (Exception e) {
        // ignore
      }
      return true;
    }

  }
}
