/*
 * Draws a one-cell widget that shows whether usage tracking is on and lets the user flip it.
 * updateWidget reads the current option from PrefWnd, picks the icon and tint, and wires the title
 * and one other view to the app's launch class. It wires a third view to a broadcast that carries
 * the opposite of the current value for this widget id. When the app broadcasts the
 * track-usage-changed action, onReceive redraws every placed instance; any other action goes
 * through the standard AppWidgetProvider dispatch, which reaches onUpdate.
 */
package com.lorsaza.gphone.uninstaller.widget41;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import unnamed.AppContext2;
import unnamed.ColorHelper;
import unnamed.StartupActivity;
import unnamed.StringUtils2;

public final class EnableTrackUsage1x1WidgetProvider extends AppWidgetProvider {
    /**
     * Returns null rather than an empty array when no instance is placed or the lookup throws, so
     * callers need only a null check.
     */
    public static int[] getWidgetIds(Context context) {
        if (context == null) {
            return null;
        }
        int[] widgetIds = null;
        try {
            widgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, EnableTrackUsage1x1WidgetProvider.class));
        } catch (Exception e) {}
        if (widgetIds != null && widgetIds.length > 0) {
            return widgetIds;
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens without a context, its resources and an intent; a missing or empty
        // action also ends here.
        if (context != null && context.getResources() != null && intent != null) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Sent after the tracking option changes, so each placed instance is redrawn with the
            // new state.
            if ("com.lorsaza.gphone.uninstaller.ActionTrackUsageOptionChanged".equals(action)) {
                int[] widgetIds = getWidgetIds(context);
                int i = 0;
                int count;
                if (widgetIds == null) {
                    count = 0;
                } else {
                    count = widgetIds.length;
                }
                if (count > 0) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    for (; i < count; i++) {
                        updateWidget(context, manager, widgetIds[i]);
                    }
                }
            } else {
                // Exceptions from the standard dispatch are swallowed, so a failing update never
                // escapes the receiver.
                try {
                    super.onReceive(context, intent);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        int length = appWidgetIds.length;
        for (int i : appWidgetIds) {
            updateWidget(context, manager, i);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        // One read of the option drives the tint, the icon choice and the value the toggle will
        // request, so all three always agree for one draw.
        boolean enabled = PrefWnd.isTrackUsageEnabled(context);
        int color;
        if (enabled) {
            color = ColorHelper.getAccentColor(context);
        } else {
            color = ContextCompat.getColor(context, 2131099827);
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), 2131493162);
        views.setImageViewResource(R.id.icon, enabled ? 2131230939 : 2131230938);
        // The color's alpha is applied to the whole view through setAlpha, while the filter gets
        // the color passed through ColorHelper.withAlpha with 1.0F.
        views.setInt(2131296375, "setAlpha", Color.alpha(color));
        views.setInt(2131296375, "setColorFilter", ColorHelper.withAlpha(color, 1.0F));
        // Opens the app's launch class with a source extra, so tapping the title or the second
        // view starts the app instead of toggling.
        Intent intent = new Intent(context, AppContext2.getInstance().launchClass);
        StringUtils2.putIntentExtra(intent, StartupActivity.srcExtraKey, 0, 1);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 134217728);
        views.setOnClickPendingIntent(R.id.title, activity);
        views.setOnClickPendingIntent(2131296915, activity);
        // Carries !enabled, so a tap asks for the opposite of the state this widget currently
        // shows.
        Intent toggleIntent = MainRecv.createTrackUsageOptionIntent(context, !enabled, widgetId);
        // Unique data keeps a separate PendingIntent for each widget
        toggleIntent.setData(Uri.parse(toggleIntent.toUri(1)));
        views.setOnClickPendingIntent(2131296591, PendingIntent.getBroadcast(context, 0, toggleIntent, 134217728));
        manager.updateAppWidget(widgetId, views);
    }
}
