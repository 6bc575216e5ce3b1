/*
 * A date picker dialog that, below Lollipop, installs its own OK and Cancel buttons and delivers
 * the chosen date itself. On Lollipop and later it acts as a plain DatePickerDialog with the given
 * listener.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

public class DatePickerCompatDialog extends DatePickerDialog {
    public DatePicker datePicker;
    public OnDateSetListener callback;

    public DatePickerCompatDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        // Below Lollipop the superclass gets a null listener, so only this class's onClick can
        // deliver the date there.
        super(context,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? null : callBack, year, monthOfYear, dayOfMonth);

        callback = callBack;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // datePicker is set only on these older releases, and onClick checks it to decide
            // whether to handle the click itself or pass it to the superclass.
            datePicker = getDatePicker();
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), this);
            setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reports the date, reading year, month and day back from the
        // picker. The negative button reaches no case and does nothing here. When datePicker is
        // null, the superclass handles every click.
        if (datePicker != null) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (callback != null) {
                        callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth());
                    }
                    break;
            }
        } else super.onClick(dialog, which);
    }
}
