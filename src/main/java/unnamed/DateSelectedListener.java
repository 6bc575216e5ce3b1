/*
 * When the user picks a day in the fragment's calendar, opens that day's usage log, passing the
 * day as epoch milliseconds; the log is for the fragment's app when it has a package name, and for
 * all apps otherwise.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;

/**
 * A day picked in the usage calendar opens that day's log: of the calendar's app ("pn", "an"), or
 * of all apps.
 */
public final class DateSelectedListener implements CalendarPickerView.OnDateSelectedListener {
    public final PackageCalendarFragment fragment;

    public DateSelectedListener(PackageCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSelected(Date date) {
        final Context context = fragment.getContext();
        // A detached fragment has no context, and then the selection opens nothing.
        if (context == null) {
            return;
        }
        final String packageName = fragment.getPackageName();
        // Without a package name the calendar covers every app, so the day opens the all-apps log.
        if (packageName == null) {
            UsageLogOfDayWnd.start(context, date.getTime());
        } else {
            final Bundle args = fragment.getArguments();
            // The "an" argument is passed as the app's name, and null is passed when the fragment
            // has no arguments.
            UsageLogOfDayOfAppWnd.start(context, packageName, args != null ? args.getString("an") : null, date.getTime());
        }
    }

    @Override
    public void onDateUnselected(Date date) {
    }
}
