package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Deletes the usage, phone-check, activity and install records older than a time, then notes the
 * run ("lrt") in the data_cleaner preferences that decide when it runs again. Parameters: the
 * context and the time.
 */
public final class CleanupTask extends DelegatingTask<Object, Void, Void> {
	@Override
	public Void doInBackground(Object... params) {
		final Context ctx = (Context) params[0];
		final long time = (Long) params[1];
		UsageDao.deleteOldUsage(ctx, time);
		UsageDao.deleteOldChecky(ctx, time);
		UsageDao.deleteOldInstalls(ctx, time);
		CommonUtils.deleteRecordsBefore(ctx, time);
		final SharedPreferences.Editor editor = ctx.getSharedPreferences("data_cleaner", Context.MODE_PRIVATE).edit();
		editor.putLong("lrt", System.currentTimeMillis());
		DumpWriter.commitEditor(editor);
		return null;
	}
}
