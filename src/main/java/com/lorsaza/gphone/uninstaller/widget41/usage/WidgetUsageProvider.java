/*
 * Drives a home-screen usage widget by answering the system's widget callbacks and its own
 * broadcasts, keeping per-widget settings in WidgetUsageStore, and building RemoteViews. Each
 * widget shows today's usage time and access count. When tall enough, it also shows an hourly
 * timeline and/or a top-apps list, fed by the two RemoteViewsService classes. Size changes are
 * converted to a cell grid and saved, and a change in rows or columns queues a redraw. List-item
 * clicks come back to onReceive, which toggles the stored mode, saves it and queues a rebuild. A
 * full refresh in the main process also re-queries purchases before redrawing again.
 */
package com.lorsaza.gphone.uninstaller.widget41.usage;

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
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.uninstaller.wnd.OpenShortcutWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.List;

import unnamed.AppContext2;
import unnamed.AppUtils;
import unnamed.BillingHelper;
import unnamed.CommonUtils;
import unnamed.DateHelper;
import unnamed.DumpWriter;
import unnamed.FilterSpec;
import unnamed.LicenseActivity;
import unnamed.LicenseEntry;
import unnamed.PermissionUtils;
import unnamed.ProcessGuard;
import unnamed.SingleWidgetUpdate;
import unnamed.StringUtils2;
import unnamed.TaskExecutor;
import unnamed.ThreadPool;
import unnamed.UsageDao;
import unnamed.WidgetUpdateAll;
import unnamed.WidgetUsageStore;

@SuppressWarnings({ "deprecation", "unused" })
@TargetApi(16)
public final class WidgetUsageProvider extends AppWidgetProvider {
	// Prefix for the action and extra names below, so they are tied to this provider's class name.
	public final static String providerName = WidgetUsageProvider.class.getName();

	// Action set on the timeline's pending-intent template in updateWidgetViews and matched in
	// onReceive.
	public final static String ACTION_TIMELINE_ITEM_CLICKED = StringUtils2.buildString(new StringBuilder(),
			providerName, ".ActionTimelineItemClicked");

	// Extra key for a clicked timeline row's hour start in milliseconds, put into each row's
	// fill-in intent by the timeline factory.
	public final static String EXTRA_ITEM_TIME = StringUtils2.buildString(new StringBuilder(), providerName,
			".it");

	// Action set on the top-apps pending-intent template and matched in onReceive.
	public final static String ACTION_TOP_APPS_ITEM_CLICKED = StringUtils2.buildString(new StringBuilder(),
			providerName, ".ActionTopAppsItemClicked");

	// Extra key for a clicked top-apps row's package name, null for an empty slot.
	public final static String EXTRA_PACKAGE_NAME = StringUtils2.buildString(new StringBuilder(), providerName,
			".pn");

	public WidgetUsageProvider() {
	}

	// Redraws each id in turn on the calling thread; an exception ends the loop silently, so ids
	// after the failing one are not drawn.
	public static void updateWidgets(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
		try {
			for (int widgetId : widgetIds) {
				updateWidgetViews(context, widgetManager, widgetId);
			}
		} catch (Exception e) {
		}
	}

	// Yields null rather than an empty array when the context is null, the lookup throws or no
	// instance is placed.
	public static int[] getWidgetIds(Context context) {
		if (context == null) {
			return null;
		}

		int[] appWidgetIds = null;
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetUsageProvider.class));
		} catch (Exception e) {
		}

		if (appWidgetIds != null && appWidgetIds.length > 0) {
			return appWidgetIds;
		}

		return null;
	}

	// Turns the launcher's reported size in dp into a cell grid and persists both on widgetState;
	// newOptions must not be null, since getInt is called on it directly.
	public static void applySizeOptions(Context context, WidgetUsageStore widgetState, Bundle newOptions) {
		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

		// Bundle.getInt returns 0 for a missing key, so a zero is treated as "not reported" and
		// replaced by a fixed default.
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

		// Each cell is taken as 70 dp after adding 12; for example, minWidth 250 gives (250+12)/70
		// = 3 columns, and the default minHeight 44 gives 56/70 = 0 rows before clamping.
		int spanX = (minWidth + 30 - 18) / 70;
		int spanY = (minHeight + 30 - 18) / 70;
		// Clamping to one cell keeps the rows < 2 layout choice in updateWidgetViews meaningful
		// for tiny sizes.
		if (spanX < 1) {
			spanX = 1;
		}
		if (spanY < 1) {
			spanY = 1;
		}

		if (spanX != 0 && spanY != 0) {
			widgetState.columns = spanX;
			widgetState.rows = spanY;
			widgetState.minWidth = minWidth;
			widgetState.maxWidth = maxWidth;
			widgetState.minHeight = minHeight;
			widgetState.maxHeight = maxHeight;
			widgetState.save(context);
		}
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		if (newOptions == null) {
			return;
		}

		// Loaded before applySizeOptions so the previous grid can be compared with the new one.
		WidgetUsageStore widgetState = WidgetUsageStore.load(context, appWidgetId);
		int prevColumns = widgetState.columns;
		int prevRows = widgetState.rows;

		applySizeOptions(context, widgetState, newOptions);
		// Only a change in cell count redraws; a pixel change inside the same grid is saved but
		// does not trigger a rebuild.
		if (prevRows != widgetState.rows || prevColumns != widgetState.columns) {
			updateWidgetLater(appWidgetManager, appWidgetId);
		}
		boolean reinflateViews = (prevRows != widgetState.rows || prevColumns != widgetState.columns);
		if (reinflateViews) {
			// Both collections are told to reload whatever the mode is, so the visible list
			// re-queries its factory at the new size.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.timeline);
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.top_apps);
		}
	}

	// Clears every per-widget settings key from the "widget_usage" preferences, one editor per
	// deleted id, applied asynchronously; a key not listed here stays stored after the widget is
	// gone.
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		WidgetUsageStore widgetState;
		for (int deletedId : appWidgetIds) {
			widgetState = WidgetUsageStore.load(context, deletedId);
			SharedPreferences.Editor editor = context.getSharedPreferences("widget_usage", Context.MODE_PRIVATE)
					.edit();
			editor.remove(WidgetUsageStore.buildKey("id", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("md", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("cn", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("rn", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("nw", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("nh", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("xw", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("xh", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("bc", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("tc", widgetState.widgetId));
			editor.remove(WidgetUsageStore.buildKey("smb", widgetState.widgetId));
			editor.apply();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass routes the standard widget broadcasts to onUpdate, onDeleted and the
		// other overrides before the custom actions below are checked.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (action == null) {
			return;
		}

		// Ignore the broadcast when the digest check fails.
		if (DumpWriter.canDump() && DumpWriter.getDigest(context).hashCode() != -1105923880) {
			return;
		}

		// Mode 0 shows both lists, mode 1 only the timeline, mode 2 only the top apps.
		if (ACTION_TIMELINE_ITEM_CLICKED.equals(action)) {
			// A missing id falls back to 0.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			long itemTime = intent.getLongExtra(EXTRA_ITEM_TIME, 0);
			WidgetUsageStore widgetState = WidgetUsageStore.load(context, appWidgetId);

			// A timeline click switches 0 to 1 and 1 to 0; mode 2 is left unchanged.
			if (widgetState.mode == 0) {
				widgetState.mode = 1;
			} else if (widgetState.mode == 1) {
				widgetState.mode = 0;
			}

			widgetState.save(context);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The rebuild is queued on TaskExecutor instead of being built inside onReceive.
			updateWidgetLater(appWidgetManager, appWidgetId);
		} else if (ACTION_TOP_APPS_ITEM_CLICKED.equals(action)) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
			WidgetUsageStore widgetState = WidgetUsageStore.load(context, appWidgetId);

			// Mirrors the timeline case: 0 becomes 2, 2 becomes 0, and mode 1 is left unchanged.
			if (widgetState.mode == 0) {
				widgetState.mode = 2;
			} else if (widgetState.mode == 2) {
				widgetState.mode = 0;
			}
			widgetState.save(context);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			updateWidgetLater(appWidgetManager, appWidgetId);
		} else if ("com.lorsaza.gphone.uninstaller.WidgetUsageProvider.ActionUpdateAllWidgets".equals(action)) {
			TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
				@Override
				public void run() {
					AppContext2 context = AppContext2.getInstance();
					int[] allWidgetIds = getWidgetIds(context);
					if (allWidgetIds != null && allWidgetIds.length > 0) {
						refreshWidgets(context, AppWidgetManager.getInstance(context), allWidgetIds);
					}
				}
			}, ThreadPool.BACKGROUND);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// System-driven updates take the same path as the update-all broadcast.
		refreshWidgets(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	// Fixes the RGB to 0x303030 and sets alpha to 1.3 times the input's alpha, capped at 80; for
	// example, alpha 255 gives 331, capped to 0x50303030, and alpha 40 gives 52, or 0x34303030.
	public static int getShadowColor(int color) {
		float mutedAlpha = Color.alpha(color) * 1.3f;
		return (Math.min((int) mutedAlpha, 80) << 24) | 0x00303030;
	}

	// Queues one WidgetUpdateAll task covering all the given ids.
	public static void updateWidgetsInBackground(Context context, AppWidgetManager widgetManager, int[] allWidgetIds) {
		TaskExecutor.execute(new WidgetUpdateAll(widgetManager, allWidgetIds));
	}

	/**
	 * Send a broadcast to request updating all widgets.
	 */
	public static void sendUpdateBroadcast(Context context) {
		// With the screen off, nothing is sent at all, so no update-all runs until a later call.
		if (!AppUtils.isScreenOn(context)) {
			// No need to update now.
			return;
		}

		Intent intent = new Intent(context, WidgetUsageProvider.class);
		intent.setAction("com.lorsaza.gphone.uninstaller.WidgetUsageProvider.ActionUpdateAllWidgets");
		// The explicit component and package keep the broadcast inside this app.
		intent.setPackage(context.getPackageName());
		PermissionUtils.sendBroadcastSafely(context, intent);
	}

	public static void updateWidgetLater(AppWidgetManager widgetManager, int widgetId) {
		TaskExecutor.execute(new SingleWidgetUpdate(widgetManager, widgetId));
	}

	// Rebuilds the whole widget from stored state. The steps are: settle the size, pick a layout,
	// fill the title, bar and icons, attach the lists, push the views with updateAppWidget, and
	// finally ask the shown lists to reload.
	public static void updateWidgetViews(Context context, AppWidgetManager widgetManager, int widgetId) {
		WidgetUsageStore widgetState = WidgetUsageStore.load(context, widgetId);

		// A zero grid means no size has been stored yet, so the current options are read from the
		// manager and saved.
		boolean hasSize = (widgetState.columns != 0 && widgetState.rows != 0);
		if (!hasSize) {
			Bundle options = widgetManager.getAppWidgetOptions(widgetId);
			if (options != null) {
				applySizeOptions(context, widgetState, options);
			}
		}

		int layoutId;
		// A single row gets the compact layout without lists; two or more rows get the expanded
		// one.
		boolean isNormal = (widgetState.rows < 2);
		if (isNormal) {
			layoutId = R.layout.widget_usage_normal;
		} else {
			layoutId = R.layout.widget_usage_expanded;
		}
		RemoteViews rootView = new RemoteViews(context.getPackageName(), layoutId);

		// Zero alpha marks a fully transparent background, which changes the background of the
		// title and the lists below.
		boolean transparentBackground = Color.alpha(widgetState.backgroundColor) == 0;

		rootView.setInt(R.id.top, "setBackgroundColor", widgetState.backgroundColor);

		{// Update app title bar.
			int width = widgetState.columns;

			long totalTime = UsageDao.getTodayUsageTime(context);
			if (PrefWnd.isHighTotalUsageEnabled(context)) {
				PrefWnd.getHighTotalUsageTime(context);
			}

			int totalCount = UsageDao.getTodayAccessCount(context);
			if (PrefWnd.isHighPhoneCheckEnabled(context)) {
				PrefWnd.getHighPhoneCheckCount(context);
			}

			StringBuilder usageText = new StringBuilder();
			usageText.append(DateHelper.formatDuration(context, totalTime, width >= 4 ? 0 : 1, 2));
			usageText.append(", &#35;");
			usageText.append(totalCount);

			// The text is parsed as HTML, so "&#35;" shows as "#", giving the duration followed by
			// ", #" and the count, for example ", #37".
			rootView.setTextViewText(R.id.usage, Html.fromHtml(usageText.toString()));
			rootView.setTextColor(R.id.usage, widgetState.textColor);
			if (transparentBackground) {
				rootView.setInt(R.id.usage, "setBackgroundColor", 0x303030);
			}
			Intent shortcutIntent;
			shortcutIntent = OpenShortcutWnd.createIntent(context, 1);
			// Setting the data to the intent's own URI makes pending intents that share request
			// code 0 distinct, because intent matching compares data.
			shortcutIntent.setData(Uri.parse(shortcutIntent.toUri(Intent.URI_INTENT_SCHEME)));
			rootView.setOnClickPendingIntent(R.id.usage,
					PendingIntent.getActivity(context, 0, shortcutIntent, 0));
		}

		if (widgetState.showMoreButton) {
			rootView.setViewVisibility(R.id.bar, View.VISIBLE);
			// The bar takes the shadow color derived from the background alpha.
			rootView.setInt(R.id.bar, "setBackgroundColor", getShadowColor(widgetState.backgroundColor));
		} else {
			rootView.setViewVisibility(R.id.bar, View.GONE);
		}

		// MULTIPLY tints both icons with the configured text color.
		CommonUtils.applyColorFilter(rootView, R.id.settings_icon, widgetState.textColor, PorterDuff.Mode.MULTIPLY);
		CommonUtils.applyColorFilter(rootView, R.id.refresh_icon, widgetState.textColor, PorterDuff.Mode.MULTIPLY);

		// Update time text.
		rootView.setTextViewText(2131296949, DateHelper.formatDateAndTime(context, System.currentTimeMillis()));
		// The time line uses the dimmed form of the text color.
		rootView.setTextColor(2131296949, getDimmedColor(widgetState.textColor));

		if (!isNormal) {// Update Timeline.
			// The timeline is shown in mode 0 (both lists) or mode 1; getViewTypeCount and the
			// layouts rely on these same values.
			if (widgetState.mode == 0 || widgetState.mode == 1) {
				Intent serviceIntent = new Intent(context, WidgetUsageTimelineRemoteViewsSrvc.class);
				serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				// The data URI embeds the widget id, and RemoteViewsService keys factories by
				// intent, so each widget gets its own factory.
				serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
				rootView.setRemoteAdapter(R.id.timeline, serviceIntent);

				Intent itemClickIntent = new Intent(context, WidgetUsageProvider.class);
				itemClickIntent.setAction(ACTION_TIMELINE_ITEM_CLICKED);
				itemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				itemClickIntent.setData(Uri.parse(itemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
				// Rows add their own extras through fill-in intents, which are merged into this
				// template when a row is tapped.
				PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, itemClickIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rootView.setPendingIntentTemplate(R.id.timeline, clickPendingIntent);

				if (transparentBackground) {
					rootView.setInt(R.id.timeline, "setBackgroundColor", 0x303030);
				}

				rootView.setViewVisibility(R.id.timeline, View.VISIBLE);
			} else {
				rootView.setViewVisibility(R.id.timeline, View.GONE);
			}

			// Update Top Apps.
			if (widgetState.mode == 0 || widgetState.mode == 2) {
				// Same wiring as the timeline, but with the top-apps service and the
				// ACTION_TOP_APPS_ITEM_CLICKED action.
				Intent serviceIntent = new Intent(context, WidgetUsageTopAppsRemoteViewsSrvc.class);
				serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
				rootView.setRemoteAdapter(R.id.top_apps, serviceIntent);

				Intent itemClickIntent = new Intent(context, WidgetUsageProvider.class);
				itemClickIntent.setAction(ACTION_TOP_APPS_ITEM_CLICKED);
				itemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				itemClickIntent.setData(Uri.parse(itemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
				PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, itemClickIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rootView.setPendingIntentTemplate(R.id.top_apps, clickPendingIntent);

				if (transparentBackground) {
					rootView.setInt(R.id.top_apps, "setBackgroundColor", 0x303030);
				}

				rootView.setViewVisibility(R.id.top_apps, View.VISIBLE);
			} else {
				rootView.setViewVisibility(R.id.top_apps, View.GONE);
			}
			// Shown only when both lists are visible.
			rootView.setViewVisibility(R.id.night_sleeping, widgetState.mode == 0
					? View.VISIBLE
					: View.GONE);
		}

		// Update configuration button.
		Intent configIntent = new Intent(context, WidgetUsageConfWnd.class);
		// The settings button opens WidgetUsageConfWnd for this widget, with the id also encoded
		// in the data URI.
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
		rootView.setOnClickPendingIntent(R.id.settings_btn, PendingIntent.getActivity(context, 0, configIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));

		// Pushes the views first, so the adapters set above are attached before the notify calls
		// below.
		widgetManager.updateAppWidget(widgetId, rootView);

		// Only the lists visible in the current mode are told to reload; this calls
		// onDataSetChanged in their factories.
		if (!isNormal) {
			if (widgetState.mode == 0 || widgetState.mode == 1) {
				widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.timeline);
			}
			if (widgetState.mode == 0 || widgetState.mode == 2) {
				widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.top_apps);
			}
		}
	}

	// Keeps the RGB and scales alpha to 60%; for example, alpha 255 becomes 153 (0x99).
	public static int getDimmedColor(int color) {
		int baseAlpha = Color.alpha(color);
		int alpha = (int) (0.6f * baseAlpha);
		// A faint but nonzero alpha such as 1 would scale to 0 and vanish, so in that case the
		// original alpha is kept.
		if (alpha == 0 && alpha != baseAlpha) {
			alpha = baseAlpha;
		}
		int mutedColor = alpha << 24 | 0x00FFFFFF & color;
		return mutedColor;
	}

	// Returns early for null or empty ids. Otherwise it always queues an immediate redraw. In the
	// main process it also queries purchases; on response code 0 it refreshes the license state
	// and queues a second full update, so widgets can be drawn twice.
	public static void refreshWidgets(final Context context, final AppWidgetManager widgetManager,
			final int[] allWidgetIds) {
		if (allWidgetIds == null || allWidgetIds.length <= 0) {
			return;
		}

		if (ProcessGuard.getInstance().isMainProcess(context)) {
			BillingHelper.instance.queryPurchases(new BillingManager.PurchasesCallback() {
				@Override
				public void onPurchases(FilterSpec filter, List<LicenseEntry> purchases) {
					if (filter.responseCode == 0) {
						AppContext2 context = AppContext2.getInstance();
						LicenseActivity.refreshLicenseState(context, null);

						updateWidgetsInBackground(context, widgetManager, allWidgetIds);
					}
				}
			});
		}
		TaskExecutor.execute(new WidgetUpdateAll(widgetManager, allWidgetIds));
	}
}
