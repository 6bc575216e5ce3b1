package com.lorsaza.gphone.uninstaller;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part for the home screen's widgets. On a device the app's widget views go to the
 * launcher, which draws them on its own main thread, into the widget's frame (so a list's adapter
 * can be set on a redraw too); Robolectric draws them on the thread that updates them, which for
 * this app is often a worker thread. An update from another thread is drawn on the main thread.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
	@Implementation
	@Override
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.updateAppWidget(appWidgetId, views);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
		}
	}
}
