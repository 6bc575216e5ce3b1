/*
 * Feeds the widget's top-apps list with ranked rows, each showing an icon, a label, the usage time
 * and the access count. On onDataSetChanged, reload loads the widget's settings and a TopAppsData.
 * TopAppsData fills the count and parallel arrays through its PercentFormat superclass, then wraps
 * each non-empty package name in an MUAppObj. getCount returns that entry count, and getViewAt
 * reads every array at the same index. Each row's fill-in intent carries the package name back to
 * the provider's click broadcast.
 */
package com.lorsaza.gphone.uninstaller.widget41.usage;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lorsaza.gphone.uninstaller.mua.MUAppObj;
import com.google.firebase.crashlytics.R;

import java.util.Locale;

import unnamed.AppUtils2;
import unnamed.PercentFormat;
import unnamed.ProcessGuard;
import unnamed.WidgetUsageStore;

@SuppressWarnings("deprecation")
@TargetApi(16)
public final class WidgetUsageTopAppsRemoteViewsSrvc extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TopAppsViewsFactory(this.getApplicationContext(), intent);
	}

	public static final class TopAppsViewsFactory implements RemoteViewsFactory {
		public Context context;
		public int appWidgetId;

		public WidgetUsageStore widgetState;
		public TopAppsData appsData;

		public TopAppsViewsFactory(Context context, Intent intent) {
			this.context = context;
			// A missing extra leaves INVALID_APPWIDGET_ID, which is passed straight to
			// WidgetUsageStore.load.
			this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		@Override
		public synchronized int getCount() {
			// No rows until onDataSetChanged has loaded the settings and the data.
			if (widgetState == null) {
				return 0;
			}

			return appsData.appCount;
		}

		@Override
		public long getItemId(int position) {
			MUAppObj app = appsData.apps[position];
			// An empty slot gets id 0; a filled slot uses the hash of its app object.
			return app == null ? 0 : app.hashCode();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public synchronized RemoteViews getViewAt(int position) {
			if (widgetState == null) {
				widgetState = WidgetUsageStore.load(context, appWidgetId);
			}

			// The wider item layout is used only when the top apps are shown alone (mode 2) on a
			// widget more than two columns wide.
			boolean drawChart = widgetState.mode == 2
					&& widgetState.columns > 2;
			int textColor = WidgetUsageProvider.getDimmedColor(widgetState.textColor);
			RemoteViews rankItem = new RemoteViews(context.getPackageName(),
					drawChart ? R.layout.widget_usage_ranks_item_2x : R.layout.widget_usage_ranks_item);

			long duration = appsData.usageTimes[position];
			int count = appsData.accessCounts[position];
			// Ranks are 1-based and formatted with the default locale's digits.
			rankItem.setTextViewText(R.id.rank,
					String.format(Locale.getDefault(), "%d", (position + 1)));
			rankItem.setTextColor(R.id.rank, widgetState.textColor);
			// An empty slot still gets an icon URI, looked up with the fixed name "x"; its label
			// is set to null.
			Uri iconUri = appsData.apps[position] != null ? AppUtils2.getIconUri(context,
					context.getPackageManager(), appsData.apps[position].packageName)
					: AppUtils2.getIconUri(context, context.getPackageManager(), "x");
			rankItem.setImageViewUri(R.id.icon, iconUri);
			rankItem.setTextViewText(R.id.name,
					appsData.apps[position] != null ? appsData.apps[position].label : null);
			rankItem.setTextColor(R.id.name, textColor);
			ProcessGuard pg = ProcessGuard.getInstance();
			// Same gate as the timeline: the first row always shows its figures, and the other
			// rows only outside the main process or once ProcessGuard reports ready.
			if (position == 0 || !pg.isMainProcess(context) || pg.isReady) {
				StringBuilder text = new StringBuilder(16);
				String timeText = PercentFormat.formatTime(context, duration);
				text.append(timeText);
				// The row reads as the formatted time followed by ", #" and the count, for example
				// ", #12" for twelve accesses.
				text.append(", #").append(count);
				rankItem.setTextViewText(R.id.minutes, text);
			} else {
				rankItem.setTextViewText(R.id.minutes,
						context.getString(R.string.us_loading_usage_time));
			}
			rankItem.setTextColor(R.id.minutes, widgetState.textColor);

			// Set up a click listener for filling in the apps top template.
			Intent filleInIntent = new Intent();
			// An empty slot puts a null package name into the fill-in extra.
			filleInIntent.putExtra(WidgetUsageProvider.EXTRA_PACKAGE_NAME,
					appsData.apps[position] != null ? appsData.apps[position].packageName : null);
			rankItem.setOnClickFillInIntent(R.id.top, filleInIntent);

			return rankItem;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public synchronized void onDataSetChanged() {
			reload();
		}

		@Override
		public void onDestroy() {
		}

		/**
		 * Synchronized with getCount and getViewAt so the arrays are never read halfway through a
		 * swap.
		 */
		public final synchronized void reload() {
			widgetState = WidgetUsageStore.load(context, appWidgetId);
			appsData = new TopAppsData(context, System.currentTimeMillis());
		}
	}

	public static final class TopAppsData extends PercentFormat {
		public final MUAppObj[] apps;

		public TopAppsData(Context context, long timeMillis) {
			// Loads at most 15 entries, one per slot of apps.
			super(context, timeMillis, 1, 15);
			apps = new MUAppObj[15];
			PackageManager packageManager = context.getPackageManager();
			for (int i = 0; i < appCount; i++) {
				// A slot whose package name is empty stays null, and getItemId and getViewAt
				// handle that case.
				if (TextUtils.isEmpty(packageNames[i])) {
					continue;
				}

				apps[i] = new MUAppObj(packageNames[i], names[i]);
				apps[i].getIcon(packageManager);
			}
		}
	}
}
