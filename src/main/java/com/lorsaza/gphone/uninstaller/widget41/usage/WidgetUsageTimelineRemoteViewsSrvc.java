/*
 * Feeds the widget's timeline list with one row per hour of today, from the current hour back to
 * midnight, each showing the hour and the usage time recorded in it. The host calls
 * onDataSetChanged, which reloads the widget's settings and builds a TimelineData snapshot from
 * the records at the current time. getCount and getViewAt then read that snapshot, and getCount
 * stays 0 until the first reload. Hour positions are recomputed from the clock on each call, so
 * position 0 is always the current hour. Each row's fill-in intent carries its hour start back to
 * the provider's click broadcast.
 */
package com.lorsaza.gphone.uninstaller.widget41.usage;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.firebase.crashlytics.R;

import java.util.Calendar;

import unnamed.CommonUtils;
import unnamed.DateHelper;
import unnamed.HourlyStats;
import unnamed.PercentFormat;
import unnamed.ProcessGuard;
import unnamed.StringUtils2;
import unnamed.WidgetUsageStore;

@SuppressWarnings("deprecation")
@TargetApi(16)
public class WidgetUsageTimelineRemoteViewsSrvc extends RemoteViewsService {
	public WidgetUsageTimelineRemoteViewsSrvc() {
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TimelineViewsFactory(this.getApplicationContext(), intent);
	}

	public static class TimelineViewsFactory implements RemoteViewsFactory {
		public Context context;
		public int appWidgetId;

		public WidgetUsageStore widgetState;
		public TimelineData timelineData;

		public TimelineViewsFactory(Context context, Intent intent) {
			this.context = context;
			// A missing extra leaves INVALID_APPWIDGET_ID, which is passed straight to
			// WidgetUsageStore.load.
			this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		@Override
		public synchronized int getCount() {
			// No rows until onDataSetChanged has loaded the settings and the snapshot.
			if (widgetState == null) {
				return 0;
			}

			Calendar cal = DateHelper.getCalendar();
			cal.setTimeInMillis(System.currentTimeMillis());
			// One row per elapsed hour, including the current one; at 14:25, this gives 15 rows
			// covering hours 14 down to 0.
			return cal.get(Calendar.HOUR_OF_DAY) + 1;
		}

		@Override
		public long getItemId(int position) {
			// The hour start is the row id; it stays stable within an hour and shifts every
			// position when the hour rolls over.
			return timelineData.getHourStart(position);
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

			// The wider item layout is used only when the timeline is shown alone (mode 1) on a
			// widget more than two columns wide.
			boolean drawChart = widgetState.mode == 1
					&& widgetState.columns > 2;
			int textColor = WidgetUsageProvider.getDimmedColor(widgetState.textColor);
			RemoteViews timelineItem = new RemoteViews(context.getPackageName(),
					drawChart ? R.layout.widget_usage_timeline_item_2x : R.layout.widget_usage_timeline_item);

			long hourStart = timelineData.getHourStart(position);
			long duration;
			Long hourDuration;
			// A zero hour start means no hour on this day; such rows, and hours missing from
			// durationByHour, show a duration of 0.
			if (timelineData.getHourStart(position) != 0
					&& (hourDuration = timelineData.timeline.durationByHour
							.get(timelineData.getHourStart(position))) != null) {
				duration = hourDuration;
			} else {
				duration = 0;
			}
			timelineItem.setTextViewText(R.id.time, hourStart == 0 ? "" : DateHelper.formatDateTime(context, hourStart));
			// The wider layout uses the full text color for the hour, while the normal one uses
			// the dimmed color.
			timelineItem.setTextColor(R.id.time, drawChart ? widgetState.textColor : textColor);
			ProcessGuard pg = ProcessGuard.getInstance();
			// The first row always shows its time; the other rows show it only in a secondary
			// process or once ProcessGuard reports ready, and otherwise show a loading string.
			if (position == 0 || pg.isSecondaryProcess(context) || pg.isReady) {
				String text = PercentFormat.formatTime(context, duration);
				timelineItem.setTextViewText(R.id.minutes, text);
			} else {
				timelineItem.setTextViewText(R.id.minutes,
						context.getString(R.string.us_loading_usage_time));
			}
			timelineItem.setTextColor(R.id.minutes, widgetState.textColor);

			// Set up a click listener for filling in the timeline template.
			Intent fillInIntent = new Intent();
			fillInIntent.putExtra(WidgetUsageProvider.EXTRA_ITEM_TIME, hourStart);
			timelineItem.setOnClickFillInIntent(R.id.top, fillInIntent);

			return timelineItem;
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
		 * Synchronized with getCount and getViewAt so a row never reads settings and a snapshot
		 * from different reloads.
		 */
		public final synchronized void reload() {
			widgetState = WidgetUsageStore.load(context, appWidgetId);
			timelineData = new TimelineData(context, System.currentTimeMillis());
		}
	}

	public static final class TimelineData {
		public final HourlyStats timeline;

		public TimelineData(Context context, long timeMillis) {
			// The stats cover today, from the start of the day up to the start of the next day.
			long dayStart = DateHelper.startOfDay(timeMillis);
			long dayEnd = DateHelper.startOfNextDay(timeMillis);
			timeline = new HourlyStats(dayStart, dayEnd);

			Cursor cursor = CommonUtils.queryRecordsAtTime(context, timeMillis);
			if (cursor != null) {
				timeline.loadFromCursor(cursor);
				// Records are copied into the HourlyStats before the cursor is closed; a null
				// cursor leaves today empty.
				cursor.close();
			}
		}

		/*
		** @param position range 0..23
		*/
		public long getHourStart(int position) {
			// Counts back from the current clock, not the snapshot time; at 14:25, position 3
			// gives 11:00:00.000 today, and position 15 gives hour -1, which returns 0.
			Calendar cal = DateHelper.getCalendar();
			cal.setTimeInMillis(System.currentTimeMillis());
			int hour = cal.get(Calendar.HOUR_OF_DAY) - position;
			if (hour < 0) {
				return 0;
			}

			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, 0);
			return StringUtils2.timeAt(cal, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
		}
	}
}
