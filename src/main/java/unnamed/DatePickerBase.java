/*
 * showPicker creates the fragment by reflection and puts the start date and the caller's extras
 * into its arguments. It then shows the fragment with the class name as its tag. onCreate copies
 * those extras into args, and onCreateDialog opens the dialog on the year, month and day from
 * getDate. When the user picks a day, the timestamp is rebuilt from the start date with only the
 * year, month and day replaced. The result goes to the subclass's two-argument onDateSet.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

/**
 * A date picker dialog that reports the chosen day to the subclass, as a time on that day: the
 * time of day of the start date is kept. args holds the extras the caller passed to showPicker.
 */
public abstract class DatePickerBase extends SafeDialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String ARG_DATE = "date";
    public static final String ARG_EXTRAS = "extras";

    public Bundle args;

    public static void showDialog(FragmentActivity activity, Class<? extends DatePickerBase> cls, long date) {
        showPicker(activity, cls, null, date);
    }

    public static void showPicker(FragmentActivity activity, Class<? extends DatePickerBase> cls,
                                  Bundle extras, long date) {
        final DatePickerBase picker;
        try {
            // cls needs an accessible no-argument constructor; any reflection failure becomes an
            // IllegalArgumentException that names the class.
            picker = cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
        final Bundle arguments = new Bundle();
        arguments.putLong(ARG_DATE, date);
        arguments.putBundle(ARG_EXTRAS, extras);
        picker.setArguments(arguments);
        showSafely(activity, picker, activity.getSupportFragmentManager(), cls.getName());
    }

    public final long getDate() {
        final Bundle arguments = getArguments();
        // With no arguments or no stored date, the current time is used, so the dialog opens on
        // today.
        return arguments != null ? arguments.getLong(ARG_DATE, System.currentTimeMillis())
                : System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        args = arguments != null ? arguments.getBundle(ARG_EXTRAS) : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getDate());
        return new DatePickerCompatDialog(getActivity(), this, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        final FragmentActivity activity = getActivity();
        // A detached fragment reports nothing, because the subclass callback needs an activity.
        if (activity == null) {
            return;
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getDate());
        // For example, a start of 14:30 on 5 March with 9 June picked gives 9 June at 14:30 in the
        // default time zone.
        cal.set(year, month, dayOfMonth);
        onDateSet(activity, cal.getTimeInMillis());
    }

    public abstract void onDateSet(FragmentActivity activity, long date);
}
