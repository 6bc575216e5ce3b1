/*
 * Runnable task that redraws one usage widget by handing the application context, the widget
 * manager and the single widget id to WidgetUsageProvider.updateWidgetViews.
 */
package unnamed;

import android.appwidget.AppWidgetManager;

import com.lorsaza.gphone.uninstaller.widget41.usage.WidgetUsageProvider;

public final class SingleWidgetUpdate extends TaskExecutor.NoErrorListener {
    public final int widgetId;
    public final AppWidgetManager widgetManager;

    public SingleWidgetUpdate(AppWidgetManager widgetManager, int widgetId) {
        super();
        this.widgetManager = widgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public void run() {
        WidgetUsageProvider.updateWidgetViews(AppContext2.getInstance(), this.widgetManager, this.widgetId);
    }
}
