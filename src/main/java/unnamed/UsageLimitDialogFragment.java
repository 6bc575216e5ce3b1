/*
 * Dialog that sets a per-package usage time limit, where a checked box means no limit and is
 * stored as -1 minutes. show() opens it for a target fragment, passing the package name and the
 * current limit in milliseconds. onCreateView restores the selection from arguments or saved state
 * and wires the checkbox and buttons, then onActivityCreated embeds a time picker limited to 1
 * minute to 4 hours. Picker events and checkbox toggles keep selectedMinutes and the box in
 * agreement. OK converts the selection to clamped milliseconds and hands it to the target's
 * TimeLimitListener.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class UsageLimitDialogFragment extends AlertDialogFragment
      implements TimerDialogFragment.TimeListener, View.OnClickListener {
   public static final String TAG = UsageLimitDialogFragment.class.getName();
   /**
    * The argument and state keys are built from the class name, so they do not collide with keys
    * of other fragments.
    */
   public static final String TIME_PICKER_TAG = TAG + ".TimePicker";
   public static final String KEY_PACKAGE = TAG + ".pn";
   public static final String KEY_LIMIT = TAG + ".ihut";
   public static final String KEY_SAVED_MINUTES = TAG + ".hutim";

   public interface TimeLimitListener {

      void onLimitSet(@NonNull String packageName, long limit);
   }

   public CheckBox checkBox;
   /**
    * Minutes taken from the high-usage preference, shown in the picker whenever no limit is
    * selected.
    */
   public int defaultMinutes;
   /**
    * Holds -1 for no limit, otherwise whole minutes taken from the picker.
    */
   public int selectedMinutes;
   public TimerDialogFragment fragment;

   @Override public void onClick(View view) {
      switch (view.getId()) {
         case R.id.ok_btn:
            // The target fragment must implement TimeLimitListener, because the cast below assumes
            // it.
            Fragment target = getTargetFragment();
            if (target != null) {
               Bundle arguments = getArguments();
               if (arguments != null) {
                  String packageName = arguments.getString(KEY_PACKAGE);
                  // Minutes become milliseconds and are clamped to between 1 minute and 4 hours.
                  // Thirty minutes gives 1,800,000, 0 is raised to 60,000, and 300 is lowered to
                  // 14,400,000. A value of -1 passes through unchanged.
                  long sec = (selectedMinutes == -1
                  ? -1
                  : selectedMinutes * 60_000L);
                  if (sec != -1) {
                     sec = Math.max(60_000, sec);
                     sec = Math.min(14_400_000, sec);
                  }
                  ((TimeLimitListener) target).onLimitSet(packageName, sec);
               }
            }
         // The OK case has no break and falls through to here, so both buttons dismiss the dialog,
         // OK only after notifying the target.
         case R.id.cancel_btn:
            dismissIfAttached();
         default:
            break;
      }

   }

   public final void updateCheckBox() {
      boolean checked;
      checked = selectedMinutes == -1;
      boolean oldChecked = checkBox.isChecked();
      // The box is set only when it disagrees with selectedMinutes. A change fires the checkbox
      // listener, which recomputes selectedMinutes from the picker.
      if (checked && !oldChecked || !checked && oldChecked) {
         checkBox.setChecked(checked);
      }
   }

   @Override public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setStyle(STYLE_NO_TITLE, AppThemeUtils.getThemeNameRes(getContext()));
   }

   @Override public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Saving the unconfirmed selection lets onCreateView restore it after recreation instead of
      // reverting to the argument.
      outState.putInt(KEY_SAVED_MINUTES, selectedMinutes);
   }

   @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // In no-limit mode the picker starts at the default. For example, a default of 45 starts it
      // at 2,700,000 ms.
      int minutes = (selectedMinutes == -1 ? defaultMinutes : selectedMinutes);
      fragment = TimerDialogFragment.addToFragment(UsageLimitDialogFragment.this,

         TIME_PICKER_TAG, 2131296456, minutes * 60_000L,
         60 * 1_000, 4 * 60 * 60 * 1_000);
   }

   @Override public void onTimeSet(String tag, int hour, int minute, int second) {
      // Seconds are ignored, so 1 hour 15 minutes becomes 75. A picked time always clears no-limit
      // mode.
      selectedMinutes = hour * 60 + minute;
      updateCheckBox();
   }

   @Override public void onTimeChanged(String tag, int hour, int minute, int second) {
      // The picker sits inside this dialog, without its own confirm button: each typed value
      // counts.
      onTimeSet(tag, hour, minute, second);
   }

   @Nullable @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
      Bundle arguments = getArguments();
      if (arguments == null) {
         return null;
      }
      long mills = PrefWnd.getHighUsageTime(getActivity());
      // Milliseconds are truncated to whole minutes, so 5,430,000 becomes 90.
      defaultMinutes = (int) (mills / 60_000);
      long sec = arguments.getLong(KEY_LIMIT);
      selectedMinutes = (sec == -1 ? -1 : (int) (sec / 60_000));
      if (savedInstanceState != null) {
         // A saved selection overrides the argument, keeping the user's unconfirmed change.
         selectedMinutes = savedInstanceState.getInt(KEY_SAVED_MINUTES, selectedMinutes);
      }
      ViewGroup root = (ViewGroup) inflater.inflate(2131492974, container, false);
      checkBox = root.findViewById(R.id.cb);
      updateCheckBox();
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking selects -1. Unchecking reads the picker's seconds as minutes, so 5,400
            // seconds gives 90; with no picker yet it gives 0.
            selectedMinutes = (isChecked ? -1 : (fragment == null ? 0 : (int) (fragment.seconds * 1000L / 60_000)));
            // Despite its name, this value is in minutes. It is multiplied by 60 for the picker,
            // so a default of 60 sets 3,600 seconds.
            long sec = selectedMinutes == -1 ? defaultMinutes : selectedMinutes;
            if (fragment != null) {
               fragment.setSecondsClamped(sec * 60);
            }
         }
      });
      Button ok = (Button) CommonUtils.findViewByIdSafe(root, R.id.ok_btn);
      Button cancel = (Button) CommonUtils.findViewByIdSafe(root, R.id.cancel_btn);
      ok.setOnClickListener(this);
      cancel.setOnClickListener(this);

      return root;
   }

   /**
    * Returns silently when there is no fragment manager, the dialog is already showing under TAG,
    * or the activity is invalid. Any exception while showing is swallowed.
    */
   public static void show(@NonNull Fragment parent, @NonNull String packageName, long time) {
      FragmentManager fm = parent.getFragmentManager();
      if (fm == null) {
         return;
      }
      if (fm.findFragmentByTag(TAG) != null) {
         return;
      }
      FragmentActivity activity = parent.getActivity();
      if (blBaseGgFrgWnd.IsWndInvalid(activity)) {
         return;
      }
      try {
         UsageLimitDialogFragment dialog = new UsageLimitDialogFragment();
         dialog.setTargetFragment(parent, 0);
         Bundle args = new Bundle();
         args.putString(KEY_PACKAGE, packageName);
         args.putLong(KEY_LIMIT, time);
         dialog.setArguments(args);
         ButtonColorDialogFragment.showDialogSafely(activity, dialog, parent.getFragmentManager(),
            TAG);
      } catch (Exception e) {
      }
   }
}
