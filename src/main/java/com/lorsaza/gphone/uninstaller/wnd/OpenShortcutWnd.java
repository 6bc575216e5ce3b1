/*
 * Serves launcher shortcuts for today's or yesterday's usage: when started, it turns the shortcut
 * type into a timestamp, opens the app's main window with that time and a startup type of 8, and
 * finishes. createIntent builds the intent that starts this window, and createShortcut wraps it in
 * a long-lived shortcut whose id depends on the type.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;

import java.util.Calendar;

import unnamed.AppContext2;
import unnamed.BaseAdActivity;
import unnamed.StartupActivity;
import unnamed.DateHelper;

public final class OpenShortcutWnd extends BaseAdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.window_home);

        // A missing type reads as 0 and, like type 1 or any other value, keeps the current time.
        final int type = getIntent().getIntExtra(AddShortcutWnd.EXTRA_TYPE, 0);
        Calendar cal = DateHelper.getCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        if (1 == type) {
            // Today: cal always represents today.
        } else if (2 == type) {
            // Calendar carries the change across month and year ends; for example 1 January at
            // 10:00 becomes 31 December of the previous year at 10:00.
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }
        final long time = cal.getTimeInMillis();

        final AppContext2 app = AppContext2.getInstance();
        final Intent intent = new Intent(this, app.mainWndClass);
        intent.putExtra(StartupActivity.EXTRA_TYPE, 8);
        intent.putExtra(DashboardWnd.TIME_EXTRA, time);
        // Needed because the main window is started from an activity that is finishing at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public static Intent createIntent(Context context, int type) {
        final Intent intent = new Intent(context, OpenShortcutWnd.class);
        // Shortcut intents must carry an action, so ACTION_VIEW is set.
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK together with CLEAR_TASK clears any existing task for this activity before it
        // starts, and the transition is not animated.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AddShortcutWnd.EXTRA_TYPE, type);
        return intent;
    }

    public static ShortcutInfoCompat createShortcut(
            Context context, int type, String sLabel, String ssLabel) {

        final Intent intent = OpenShortcutWnd.createIntent(context, type);
        final String id;
        final int iconId = R.drawable.ic_sc_uninstaller;
        // Fixed ids mean that publishing the same type again updates the existing shortcut rather
        // than adding one; every type other than 1 and 2 shares "usage_unknown".
        if (1 == type) {
            id = "usage_today";
        } else if (2 == type) {
            id = "usage_yesterday";
        } else {
            id = "usage_unknown";
        }

        final ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, id)
                .setIcon(IconCompat.createWithResource(context, iconId))
                .setShortLabel(sLabel)
                .setIntent(intent)
                .setLongLived(true);
        // The long label is optional; when it is null only the short label is set.
        if (null != ssLabel)
            builder.setLongLabel(ssLabel);
        return builder.build();
    }

    @Override
    public String getScreenName() {
        return "/OpenShortcut";
    }
}
