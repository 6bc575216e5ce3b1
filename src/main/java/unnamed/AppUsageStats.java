/*
 * Keeps per-process daily usage counters in a shared preference store and turns them into usage
 * ratios. One instance per process is created lazily through the holder class. Its constructor
 * binds a store only for the main or background process. recordAppStart starts an hourly heartbeat
 * loop and counts app starts under "cnt_" keys, while each heartbeat writes a timestamp history
 * and a "hbc_" count for the day. recordCount keeps at most 14 tracked dates. readCounts and
 * computeRatios read those per-date pairs back to score how heavily the app is used.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public final class AppUsageStats {

	public static final class SingletonHolder {

		public static final AppUsageStats sInstance = new AppUsageStats();
	}

	/**
	 * Null when there is no app context or the current process is neither main nor background;
	 * recordHeartbeat and recordAppStart then do nothing.
	 */
	public final LabeledEntry store;
	public Heartbeat heartbeat;

	/**
	 * Returns two values: the share of tracked days that count as heavy use, and 1 or 0 for
	 * whether today is one of them. Processes other than main and background always get {0, 0}.
	 */
	public static float[] computeRatios(Context context, String processName) {
		if (processName != null && !ProcessHelper.isMainOrBgProcessName(context, processName)) {
			return new float[] { 0.0f, 0.0f };
		}
		final AppUsageStats that = SingletonHolder.sInstance;
		// An empty name reads this process's own bound store; any other name opens that process's
		// store through the key from toStoreKey.
		final Object[] result = (TextUtils.isEmpty(processName) ?
				(that.store == null ? null : readCounts(that.store)) :
				readCounts(SharedDataCache.get(context, toStoreKey(processName))));
		if (result == null) {
			return new float[] { 0.0f, 0.0f };
		}
		final String[] dates = (String[]) result[0];
		final int[] count = (int[]) result[1];
		final int[] creationCount = (int[]) result[2];

		final long now = System.currentTimeMillis();
		final String todayDate = new SimpleDateFormat(
				"yyyyMMdd", Locale.US).format(Long.valueOf(now));

		int appCreationCount = 0;
		int heavyUsageCount = 0;
		int todayUsageCount = 0;
		for (int i = 0, n = dates.length; i < n; ++i) {
			final int count1 = count[i];
			final int count2 = creationCount[i];
			// Days with no "hbc_" count are left out of both the heavy-day count and the day
			// total.
			if (count2 <= 0) {
				continue;
			}
			// A day is heavy with three or more "cnt_" counts, or with two whose share of the
			// "hbc_" count is above one half. For example 2/3 is about 0.67 and counts, while 2/4
			// is exactly 0.5 and does not.
			if (count1 >= 3 ||
					(count1 >= 2 && (float) count1 / count2 > 0.5f)) {
				++heavyUsageCount;
				if (todayDate.equals(dates[i])) {
					++todayUsageCount;
				}
			}
			++appCreationCount;
		}

		if (appCreationCount == 0) {
			return new float[] { 0.0f, 0.0f };
		}

		// With fewer than three counted days the first ratio stays 0. For example, 4 heavy days
		// out of 8 gives 0.5.
		return new float[] {
			(float) (appCreationCount < 3 ? 0.0f : heavyUsageCount / (float) appCreationCount),
			(todayUsageCount > 0 ? 1.0f : 0.0f)
		};
	}

	/**
	 * saveTask and checkTask reschedule each other. A heartbeat is recorded, then every 10 minutes
	 * the check asks whether an hour has passed since the last one and, if so, records another.
	 */
	public static final class Heartbeat {

		public long lastHeartbeat;
		public final TaskExecutor.NoErrorListener saveTask =
			new TaskExecutor.NoErrorListener() {
			@Override
			public void run() {
				synchronized (Heartbeat.class) {
					final long now = System.currentTimeMillis();
					SingletonHolder.sInstance.recordHeartbeat(now);
					lastHeartbeat = now;
				}
				TaskExecutor.executeAfterDelay(
						checkTask, ThreadPool.scheduledExecutor, 10 * 60000);
			}
		};
		public final TaskExecutor.NoErrorListener checkTask =
			new TaskExecutor.NoErrorListener() {
			@Override
			public void run() {
				final boolean needHeartbeat;
				synchronized (AppUsageStats.class) {
					needHeartbeat =
							System.currentTimeMillis() >= lastHeartbeat + 60 * 60000;
				}
				if (needHeartbeat) {
					TaskExecutor.executeOn(saveTask, ThreadPool.workerExecutor);
				} else {
					TaskExecutor.executeAfterDelay(
							checkTask, ThreadPool.scheduledExecutor, 10 * 60000);
				}
			}
		};
	}

	/**
	 * Writes the process name under "ps" only the first time a store is seen, so each store
	 * records which process owns it.
	 */
	public AppUsageStats() {
		final AppContext appContext = AppContext.getInstance();
		if (appContext == null) {
			store = null;
			return;
		}
		final String processName = ProcessHelper.getProcessName(appContext);
		if (!ProcessHelper.isMainOrBgProcessName(appContext, processName)) {
			store = null;
			return;
		}

		store = SharedDataCache.get(appContext, toStoreKey(processName));
		if (!store.contains("ps")) {
			final PrefStore2.Editor editor = store.edit();
			editor.putObject("ps", processName);
			editor.apply();
		}
	}

	/**
	 * The key is an underscore plus the name's hash as eight uppercase hex digits. A hash of -1
	 * gives "_FFFFFFFF", and an empty name is hashed as "main".
	 */
	public static String toStoreKey(String processName) {
		if (TextUtils.isEmpty(processName)) {
			processName = "main";
		}
		return String.format(Locale.US, "%s%08X", "_", processName.hashCode());
	}

	/**
	 * Adds one to the day's counter, using the "cnt_" prefix for app starts and "hbc_" for
	 * heartbeats. It also keeps that date in the "date" list and applies all edits at the end.
	 */
	public static void recordCount(LabeledEntry store,
			PrefStore2.Editor editor, long time, boolean isCreationCount) {
		final ArrayList<String> dates = new ArrayList<String>();
		store.getStringList("date", dates);
		int dirty = 0;

		// record date
		final String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Long.valueOf(time));
		if (!dates.contains(date)) {
			dates.add(date);
			dirty = 1;
		}

		// record count
		final String keyPrefix = (isCreationCount ? "cnt_" : "hbc_");
		final String key = StringUtils2.concat(keyPrefix, date);
		final int count = store.getInt(key, 0);
		editor.putInt(key, count + 1);

		// trunk date
		if (dates.size() > 14) {
			Collections.sort(dates);
			editor.remove(keyPrefix + dates.remove(0));
			dirty = 1;
		}

		// The date list is rewritten only when a date was added or dropped.
		if (dirty != 0) {
			editor.putObject("date", new JSONArray(dates));
		}
		editor.apply();
	}

	/**
	 * Returns {dates, "cnt_" counts, "hbc_" counts} as parallel arrays in stored date order, or
	 * null when no dates are tracked.
	 */
	public static synchronized Object[] readCounts(LabeledEntry store) {
		final ArrayList<String> datesList = new ArrayList<String>();
		store.getStringList("date", datesList);
		final int numDates = datesList.size();
		if (numDates == 0) {
			return null;
		}

		final int[] count = new int[numDates];
		for (int i = 0; i < numDates; ++i) {
			count[i] = store.getInt("cnt_" + datesList.get(i), 0);
		}
		final int[] creationCount = new int[numDates];
		for (int i = 0; i < numDates; ++i) {
			creationCount[i] = store.getInt("hbc_" + datesList.get(i), 0);
		}
		return new Object[] { datesList.toArray(new String[numDates]), count, creationCount };
	}

	/**
	 * Appends the timestamp to the "hb" history, keeping the newest 24 entries. The same editor
	 * then goes to recordCount, which applies both changes together.
	 */
	public final synchronized void recordHeartbeat(long time) {
		if (store == null) {
			return;
		}
		final LabeledEntry store = this.store;

		// record heartbeat history
		final ArrayList<Long> history = new ArrayList<Long>();
		final JSONArray array = store.getJSONArray("hb");
		if (array != null) {
			for (int i = 0, n = array.length(); i < n; ++i) {
				history.add(Long.valueOf(array.optLong(i)));
			}
		}
		history.add(Long.valueOf(time));
		if (history.size() > 24) {
			history.remove(0);
		}

		final PrefStore2.Editor editor = store.edit();
		editor.putObject("hb", new JSONArray(history));
		recordCount(store, editor, time, false);
	}

	public synchronized void recordAppStart() {
		if (store == null) {
			return;
		}
		final LabeledEntry prefStore = this.store;
		// The heartbeat loop starts only once per instance and first runs a save right away on the
		// worker pool.
		if (heartbeat == null) {
			final Heartbeat heartbeat = new Heartbeat();
			TaskExecutor.executeOn(heartbeat.saveTask, ThreadPool.workerExecutor);
			this.heartbeat = heartbeat;
		}
		// elapsedRealtime counts from device boot, so app starts in the first three minutes after
		// boot are not counted.
		if (SystemClock.elapsedRealtime() >= 3 * 60000) {
			recordCount(prefStore, prefStore.edit(), System.currentTimeMillis(), true);
		}
	}

	/**
	 * Appends one line such as "mainapp created cnt:yyyyMMdd:3/5, ...$". Each pair is the "cnt_"
	 * count over the "hbc_" count, and "none" is written when result is null.
	 */
	public static void appendCounts(Object[] result,
			String filterProcessName, StringBuilder sb) {
		if (filterProcessName == null) {
			filterProcessName = "";
		}
		sb.append(filterProcessName);
		sb.append("app created cnt:");
		if (result == null) {
			sb.append("none");
		} else {
			final String[] dates = (String[]) result[0];
			final int[] count = (int[]) result[1];
			final int[] creationCount = (int[]) result[2];

			for (int i = 0; i < dates.length; ++i) {
				if (i != 0) {
					sb.append(", ");
				}
				sb.append(dates[i]);
				sb.append(':');
				sb.append(count[i]);
				sb.append('/');
				sb.append(creationCount[i]);
			}
		}
		sb.append("$\n");
	}
}
