/*
 * Renders the most-used-apps widgets from per-widget WidgetSettings and keeps those settings in
 * step with the host. updateWidget builds a RemoteViews list backed by WidgetMUARemoteViewsSrvc,
 * wires item taps, the settings button and the optional menu bar, and asks the host to reload the
 * list. updateSize turns host size changes into column and row counts and saves them. Deleting a
 * widget removes its preference keys, and onEnabled and onDisabled both reschedule
 * MostUsedAppsJob. Redraws come from onUpdate and from the update-all broadcast that
 * requestUpdateAll sends.
 */
package com.lorsaza.gphone.uninstaller.widget41.mua;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;
import com.google.firebase.crashlytics.R;

import java.util.List;

import unnamed.AppContext2;
import unnamed.BillingHelper;
import unnamed.CommonUtils;
import unnamed.DumpWriter;
import unnamed.FilterSpec;
import unnamed.LicenseActivity;
import unnamed.LicenseEntry;
import unnamed.MostUsedAppsJob;
import unnamed.PermissionUtils;
import unnamed.ProcessGuard;
import unnamed.WidgetSettings;

@TargetApi(16)
public final class WidgetMUAProvider extends AppWidgetProvider {
    /**
     * Returns null rather than an empty array when nothing is placed or the lookup throws.
     */
    public static int[] getWidgetIds(Context context) {
        if (context == null) {
            return null;
        }
        int[] widgetIds = null;
        try {
            widgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, WidgetMUAProvider.class));
        } catch (Exception e) {}
        if (widgetIds != null && widgetIds.length > 0) {
            return widgetIds;
        }
        return null;
    }

    /**
     * Missing or zero options fall back to fixed sizes; the counts and raw sizes are saved, but
     * nothing is redrawn here.
     */
    public static void updateSize(Context context, WidgetSettings conf, Bundle options) {
        int minWidth = options.getInt("appWidgetMinWidth");
        int maxWidth = options.getInt("appWidgetMaxWidth");
        int minHeight = options.getInt("appWidgetMinHeight");
        int maxHeight = options.getInt("appWidgetMaxHeight");
        if (minWidth == 0) {
            minWidth = 160;
        }
        if (maxWidth == 0) {
            maxWidth = 207;
        }
        if (minHeight == 0) {
            minHeight = 44;
        }
        if (maxHeight == 0) {
            maxHeight = 82;
        }
        // Convert the widget size in dp to a number of cells
        int columns = (minWidth + 30 - 18) / 70;
        int rows = (minHeight + 30 - 18) / 70;
        // With the default 160 by 44, this gives (160 + 12) / 70 = 2 columns and (44 + 12) / 70 =
        // 0 rows, which this clamp raises to 1.
        if (columns < 1) {
            columns = 1;
        }
        if (rows < 1) {
            rows = 1;
        }
        if (columns != 0 && rows != 0) {
            conf.columnCount = columns;
            conf.rowCount = rows;
            conf.minWidth = minWidth;
            conf.maxWidth = maxWidth;
            conf.minHeight = minHeight;
            conf.maxHeight = maxHeight;
            conf.save(context);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, manager, widgetId, options);
        // A null options bundle leaves the stored size untouched.
        if (options == null) {
            return;
        }
        WidgetSettings conf = WidgetSettings.load(context, widgetId);
        int oldColumns = conf.columnCount;
        int oldRows = conf.rowCount;
        updateSize(context, conf, options);
        // The list reloads only when the cell count changes; a min width growing from 160 to 230
        // moves from 2 to 3 columns, while a resize within the same count only saves the new
        // sizes.
        if (oldRows != conf.rowCount || oldColumns != conf.columnCount) {
            manager.notifyAppWidgetViewDataChanged(widgetId, 2131296567);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Keys are built from the id stored in the loaded settings; the names removed here must
        // match what WidgetSettings writes, or stale entries stay in the widget_mua preferences.
        for (int i : appWidgetIds) {
            WidgetSettings conf = WidgetSettings.load(context, i);
            SharedPreferences.Editor editor = context.getSharedPreferences("widget_mua", 0).edit();
            int widgetId = conf.widgetId;
            editor.remove(WidgetSettings.buildKey("id", widgetId));
            editor.remove(WidgetSettings.buildKey("cn", widgetId));
            editor.remove(WidgetSettings.buildKey("rn", widgetId));
            editor.remove(WidgetSettings.buildKey("miw", widgetId));
            editor.remove(WidgetSettings.buildKey("mih", widgetId));
            editor.remove(WidgetSettings.buildKey("maw", widgetId));
            editor.remove(WidgetSettings.buildKey("mah", widgetId));
            editor.remove(WidgetSettings.buildKey("bc", widgetId));
            editor.remove(WidgetSettings.buildKey("ic", widgetId));
            editor.remove(WidgetSettings.buildKey("bts", widgetId));
            editor.remove(WidgetSettings.buildKey("smb", widgetId));
            editor.apply();
        }
    }

    @Override
    public void onDisabled(Context context) {
        // onEnabled makes the same call, so the job schedule is recomputed both when widgets
        // appear and when all are gone.
        MostUsedAppsJob.updateSchedule(context);
    }

    @Override
    public void onEnabled(Context context) {
        MostUsedAppsJob.updateSchedule(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard widget actions are dispatched first, so onUpdate, onDeleted and the rest run
        // before the custom action is checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // When DumpWriter.canDump is true and the digest's hash differs from the expected value,
        // the custom action is not handled.
        if (DumpWriter.canDump() && DumpWriter.getDigest(context).hashCode() != -1105923880) {
            return;
        }
        // Sent by requestUpdateAll; redraws every placed instance.
        if ("com.lorsaza.gphone.uninstaller.WidgetMUAProvider.ActionUpdateAllWidgets".equals(action)) {
            int[] widgetIds = getWidgetIds(context);
            if (widgetIds != null) {
                updateWidgets(context, AppWidgetManager.getInstance(context), widgetIds);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        updateWidgets(context, manager, appWidgetIds);
    }

    /**
     * One exception ends the loop, so later ids in the array are skipped and no error is reported.
     */
    public static void updateWidgetsQuietly(Context context, AppWidgetManager manager, int[] widgetIds) {
        try {
            for (int i : widgetIds) {
                updateWidget(context, manager, i);
            }
        } catch (Exception e) {}
    }

    public static void requestUpdateAll(Context context) {
        // Nothing is sent when no instance is placed; the intent names this class and package so
        // that this provider receives it.
        if (getWidgetIds(context) == null) {
            return;
        }
        Intent intent = new Intent(context, WidgetMUAProvider.class);
        intent.setAction("com.lorsaza.gphone.uninstaller.WidgetMUAProvider.ActionUpdateAllWidgets");
        intent.setPackage(context.getPackageName());
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        WidgetSettings conf = WidgetSettings.load(context, widgetId);
        // Settings saved before any size was recorded have zero counts, so the size is first
        // derived from the host's current options.
        if (conf.columnCount == 0 || conf.rowCount == 0) {
            Bundle appWidgetOptions = manager.getAppWidgetOptions(widgetId);
            if (appWidgetOptions != null) {
                updateSize(context, conf, appWidgetOptions);
            }
        }
        int btnSize = conf.bottomTextSize;
        // bottomTextSize 1 and 2 each pick their own layout; 0 or any other value uses the default
        // layout.
        int layoutId = btnSize != 1 ? btnSize != 2 ? 2131493146 : 2131493151 : 2131493152;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setInt(R.id.top, "setBackgroundColor", conf.backgroundColor);
        Intent intent = new Intent(context, WidgetMUARemoteViewsSrvc.class);
        intent.putExtra("btn_size", conf.bottomTextSize);
        intent.putExtra("appWidgetId", widgetId);
        // Unique data gives each widget its own list adapter.
        intent.setData(Uri.parse(intent.toUri(1)));
        views.setRemoteAdapter(2131296567, intent);
        // Taps on list items fill in this per-widget template.
        views.setPendingIntentTemplate(2131296567, OpenAppWnd.createPendingIntent(context, widgetId));
        CommonUtils.applyColorFilter(views, 2131296694, conf.iconColor, PorterDuff.Mode.MULTIPLY);
        CommonUtils.applyColorFilter(views, 2131296677, conf.iconColor, PorterDuff.Mode.MULTIPLY);
        Intent intent2 = new Intent(context, WidgetMUAConfWnd.class);
        intent2.putExtra("appWidgetId", widgetId);
        // Unique data keeps a separate settings PendingIntent per widget, since every one uses
        // request code 0.
        intent2.setData(Uri.parse(intent2.toUri(1)));
        views.setOnClickPendingIntent(2131296636, PendingIntent.getActivity(context, 0, intent2, 134217728));
        // The bar color follows the background's alpha through getMoreBarColor, as in the
        // configuration preview.
        if (conf.showMenuBar) {
            views.setViewVisibility(2131296637, 0);
            views.setInt(2131296637, "setBackgroundColor", getMoreBarColor(conf.backgroundColor));
        } else {
            views.setViewVisibility(2131296637, 8);
        }
        manager.updateAppWidget(widgetId, views);
        // Makes the list service reload its items, not just the frame around them.
        manager.notifyAppWidgetViewDataChanged(widgetId, 2131296567);
    }

    // Dark grey with the background's alpha raised by 30%, capped at 80
    public static int getMoreBarColor(int bgColor) {
        // For example, alpha 40 gives 52, and alpha 255 gives 331, which is capped to 80; a fully
        // transparent background gives a fully transparent bar.
        return Math.min((int) (Color.alpha(bgColor) * 1.3F), 80) << 24 | 0x303030;
    }

    public static void updateWidgets(Context context, AppWidgetManager manager, int[] widgetIds) {
        if (widgetIds != null && widgetIds.length > 0) {
            // In the main process a purchase query also starts; on success, the license state is
            // refreshed and all given ids are drawn again through the application context, so a
            // widget may be drawn twice.
            if (ProcessGuard.getInstance().isMainProcess(context)) {
                BillingHelper.instance.queryPurchases(new BillingManager.PurchasesCallback() {
                    @Override
                    public void onPurchases(FilterSpec result, List<LicenseEntry> list) {
                        if (result.responseCode == 0) {
                            AppContext2 app = AppContext2.getInstance();
                            LicenseActivity.refreshLicenseState(app, null);
                            WidgetMUAProvider.updateWidgetsQuietly(app, manager, widgetIds);
                        }
                    }
                });
            }
            // Widgets are drawn right away without waiting for the query; an exception on one id
            // skips the rest.
            try {
                for (int i : widgetIds) {
                    updateWidget(context, manager, i);
                }
            } catch (Exception e) {}
        }
    }
}
