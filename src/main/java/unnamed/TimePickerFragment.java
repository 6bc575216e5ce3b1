/*
 * Dialog for choosing a repeat interval in whole minutes, with a checkbox for automatic mode held
 * as the sentinel -1. show attaches it to a target fragment with a request code and the current
 * interval; onCreateView turns that interval into selectedMinutes, and onActivityCreated embeds a
 * TimerDialogFragment whose time callbacks update selectedMinutes. The checkbox and
 * selectedMinutes are kept in step in both directions. The positive button reports the result to
 * the target as milliseconds clamped to one minute through four hours, or as -1 for automatic.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class TimePickerFragment extends AlertDialogFragment implements TimerDialogFragment.TimeListener, View.OnClickListener {
    public interface OnIntervalSetListener {
        void onIntervalSet(int requestCode, long interval);
    }

    /**
     * Also used by show to detect a dialog that is already on screen.
     */
    public static final String FRAGMENT_TAG = TimePickerFragment.class.getName();
    public static final String TIME_PICKER_TAG = StringUtils2.classNameWith(TimePickerFragment.class, new StringBuilder(), ".TimePicker");
    public static final String KEY_REQUEST_CODE = StringUtils2.buildString(new StringBuilder(), FRAGMENT_TAG, ".c");
    public static final String KEY_INTERVAL = StringUtils2.buildString(new StringBuilder(), FRAGMENT_TAG, ".ihut");
    public static final String KEY_SAVED_TIME = StringUtils2.buildString(new StringBuilder(), FRAGMENT_TAG, ".hutim");

    public CheckBox autoCheckBox;
    /**
     * Chosen interval in minutes, or -1 for automatic; survives recreation through KEY_SAVED_TIME.
     */
    public int selectedMinutes;
    public TimerDialogFragment picker;
    /**
     * Minutes shown in the picker while automatic is checked.
     */
    public int defaultMinutes;

    /**
     * The target fragment must implement OnIntervalSetListener, because the positive button casts
     * it. Nothing is shown when there is no fragment manager, a dialog with FRAGMENT_TAG already
     * exists, or blBaseGgFrgWnd.IsWndInvalid rejects the activity, and failures while showing are
     * swallowed.
     */
    public static void show(Fragment fragment, int requestCode, long interval) {
        FragmentManager fragMgr = fragment.getFragmentManager();
        if (fragMgr == null) {
            return;
        }

        do {
            Fragment dialog = fragMgr.findFragmentByTag(FRAGMENT_TAG);
            if (dialog != null) {
                break;
            }

            FragmentActivity activity = fragment.getActivity();
            if (blBaseGgFrgWnd.IsWndInvalid(activity)) {
                break;
            }

            try {
                TimePickerFragment segment = new TimePickerFragment();
                segment.setTargetFragment(fragment, 0);
                Bundle args = new Bundle();
                args.putInt(KEY_REQUEST_CODE, requestCode);
                args.putLong(KEY_INTERVAL, interval);
                segment.setArguments(args);
                ButtonColorDialogFragment.showDialogSafely(activity, segment, fragment.getFragmentManager(), FRAGMENT_TAG);
            }catch (Exception err) {}
        } while (false);
    }


    /**
     * setChecked is only called on a mismatch, and once the listener is attached that call runs
     * it: a time set while automatic is checked unchecks the box, and the listener then reads the
     * minutes back from the picker.
     */
    private void syncCheckState() {
        boolean isChecked;
        isChecked = selectedMinutes == -1;

        boolean autoChecked = autoCheckBox.isChecked();
        if ((isChecked && !autoChecked) || (!isChecked && autoChecked)){
            autoCheckBox.setChecked(isChecked);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, AppThemeUtils.getThemeNameRes(getContext()));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SAVED_TIME, selectedMinutes);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run, so selectedMinutes and defaultMinutes are set; the picker
        // starts at the interval in ms, e.g. 90 minutes gives 5,400,000.
        int minutes = selectedMinutes == -1 ? defaultMinutes : selectedMinutes;
        picker = TimerDialogFragment.addToFragment(this, TIME_PICKER_TAG, 2131296456, minutes * 60L * 1000, 60 * 1000L, 4 * 60 * 60 * 1000L);
    }


    @Override
    public void onTimeSet(String tag, int hourOfDay, int minute, int second) {
        // Seconds are ignored: 1 h 30 min gives 90.
        selectedMinutes = hourOfDay * 60 + minute;
        syncCheckState();
    }


    @Override
    public void onTimeChanged(String tag, int hourOfDay, int minute, int second){
        // The picker sits inside this dialog, without its own confirm button: each typed value
        // counts.
        onTimeSet(tag, hourOfDay, minute, second);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        long interval;
        Bundle args = getArguments();
        if (args == null) return null;

        // Whole minutes, truncated: 150,000 ms gives 2.
        defaultMinutes = (int)(PrefWnd.getHighCatUsageTime(getActivity()) / (60 * 1000));
        interval = args.getLong(KEY_INTERVAL);
        if (interval != -1) {
            selectedMinutes = (int) (interval / (60 * 1000));
        } else
            selectedMinutes = -1;
        // A value saved before recreation wins over the argument.
        if (savedInstanceState != null) {
            selectedMinutes = savedInstanceState.getInt(KEY_SAVED_TIME, selectedMinutes);
        }

        ViewGroup rv = (ViewGroup) inflater.inflate(R.layout.android_set_time, container, false);
        autoCheckBox = rv.findViewById(R.id.never_expire_chk);
        // Runs before the listener is attached, so this first sync triggers no picker update.
        syncCheckState();
        autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedMinutes = -1;
                } else {
                    // Unchecking takes the picker's current seconds as whole minutes, e.g. 5,400 s
                    // gives 90, or 0 without a picker.
                    selectedMinutes = picker == null ? 0 : (int) ((picker.seconds * 1000L) / (60 * 1000));
                }
                int minutes = selectedMinutes == -1 ? defaultMinutes : selectedMinutes;
                if (picker!= null) {
                    picker.setTimeMillis(minutes * 60L * 1000);
                }
            }
        });

        Button positiveBtn = (Button)CommonUtils.findRequiredView(rv, R.id.positive);
        Button negativeBtn = (Button)CommonUtils.findRequiredView(rv, R.id.negative);

        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        return rv;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.positive:
        {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                Bundle args = getArguments();
                if (args != null) {
                    // Integer.MIN_VALUE stands for a missing request code.
                    int requestCode = args.getInt(KEY_REQUEST_CODE, Integer.MIN_VALUE);
                    // -1 passes through unclamped so the target sees automatic; otherwise 0
                    // minutes becomes 60,000 ms and 300 minutes (18,000,000 ms) becomes
                    // 14,400,000.
                    long intervalMillis = selectedMinutes == -1 ? -1 : selectedMinutes * 60L * 1000;
                    // clamp to the range of one minute to four hours
                    if (intervalMillis != -1) {
                        if (intervalMillis < (60 * 1000)) {
                            intervalMillis = (60 * 1000);
                        }
                        if (intervalMillis > (4 * 60 * 60 *1000)) {
                            intervalMillis = (4 * 60 * 60 *1000);
                        }
                    }
                    ((OnIntervalSetListener)targetFragment).onIntervalSet(requestCode, intervalMillis);
                }
            }
        }
        // The positive case has no break and falls through here, so both buttons dismiss the
        // dialog.
        case R.id.negative:
            dismiss();
            break;

        }
    }
}
