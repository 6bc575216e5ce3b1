/*
 * Runnable task that refreshes a batch of usage widgets by passing the application context, the
 * widget manager and the stored id array to WidgetUsageProvider.updateWidgets.
 */
package unnamed;

import android.appwidget.AppWidgetManager;

import com.lorsaza.gphone.uninstaller.widget41.usage.WidgetUsageProvider;

public final class WidgetUpdateAll extends TaskExecutor.NoErrorListener {
    public final int[] widgetIds;
    public final AppWidgetManager widgetManager;

    public WidgetUpdateAll(AppWidgetManager widgetManager, int[] widgetIds) {
        super();
        this.widgetManager = widgetManager;
        this.widgetIds = widgetIds;
    }

    @Override
    public void run() {
        WidgetUsageProvider.updateWidgets(AppContext2.getInstance(), this.widgetManager, this.widgetIds);
    }
}
