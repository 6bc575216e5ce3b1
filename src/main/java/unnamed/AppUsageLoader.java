/*
 * Background loader that copies per-app usage rows for one time window into the shared
 * AppListStore. The constructor fixes the window start and period from the arguments bundle,
 * falling back to the current time and the period from PrefWnd. loadInBackground walks the
 * UsageDao cursor, skips packages in the ignored set, and stores each remaining package's total
 * time and use count, publishing progress as it goes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.HashSet;

public final class AppUsageLoader extends BaseAsyncLoader{
	@SuppressLint("StaticFieldLeak")
	public Context appContext;
	public final long startTimeMillis;
	public final int period;
	public static final String TAG = "amb", KEY_START_TIME = TAG + ".l", KEY_PERIOD = TAG + ".d";

	public AppUsageLoader(Context ctx, Bundle args) {
		super(ctx, args);
		appContext = ctx.getApplicationContext();
		long l = System.currentTimeMillis();
		int d = PrefWnd.getUsagePeriod(ctx);
		if (null != args) {
			l = args.getLong(KEY_START_TIME, l);
			d = args.getInt(KEY_PERIOD, d);
		}
		startTimeMillis = l;
		period = d;
	}

	@Override
	public Object loadInBackground() {
		AppListStore store = AppListStore.getInstance();
		Cursor c = UsageDao.queryUsageByPeriod(appContext, startTimeMillis, period);

		if (c != null) {
			int size = c.getCount();
			int n = 0;
			UsageIgnoredApps uiApps = UsageIgnoredApps.getInstance(appContext);
			HashSet<String> ignoredApps = uiApps.getIgnoredApps();
			if (ignoredApps == null) {
				ignoredApps = new HashSet<>();
			}

			do {
				String pkg = c.getString(4);
				long totalTime = c.getLong(1);
				int usedCount = c.getInt(2);
				int lastUsage = c.getInt(3);
				if (!TextUtils.isEmpty(pkg)) {
					// An ignored package's continue jumps straight to moveToNext, so it also skips
					// the progress counter below.
					if (ignoredApps.contains(pkg)) {
						continue;
					}
					store.put(pkg, totalTime, usedCount);
				}

				// Post-increment tests n before counting the row, so progress posts on counted
				// rows 1, 11, 21, and the first message shows 1 of size.
				if (0 == (n++) % 10) {
					publishProgress(context.getString(2131821116, n, size));
				}
			} while (c.moveToNext());
			c.close();
		}
		return true;
	}
}
