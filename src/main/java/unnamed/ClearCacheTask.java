/*
 * Background loader that measures storage sizes for a set of package names after narrowing that
 * set through the shared AppListStore. The nested calculator publishes a progress message on every
 * third measured package and writes each successful measurement back into the same store.
 * Delivering a result and resetting both re-post the calculator's watchdog on the main-thread
 * poster with zero delay. loadInBackground returns true on every path, so callers learn nothing
 * from the result value itself.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ClearCacheTask extends BaseAsyncLoader  {

    public final HashSet<String> packages;

    public final AppListStore filter = AppListStore.getInstance();

    public final ProgressReporter reporter;

    public ClearCacheTask(Context context, Bundle param, HashSet<String> ignore) {
        super(context, param);
        packages = ignore;
        reporter = new ProgressReporter(context);
    }

    @Override public Object loadInBackground() {

        // A null or empty input set skips filtering and measuring entirely.
        if ((packages == null) || (packages.size() == 0))
            return true;
        final Set<String> removes = filter.filterPackages(packages);
        // Nothing survived the store's filter, so there is nothing to measure.
        if (removes.size() == 0)
            return true;

        // The result stays true whatever the calculation reports; sizes reach the store through
        // onSizeResult instead.
        reporter.calculate(removes);
        return true;
    }

    @Override public void deliverResult(final Object result) {
        // Re-post the reporter's watchdog right away, then hand the result on.
        final MainThreadPoster scheduler = MainThreadPoster.instance;
        // Removing before posting means the watchdog is queued once rather than once per call.
        scheduler.removeCallbacks(reporter.watchdog);
        scheduler.postDelayed(reporter.watchdog, 0L);
        super.deliverResult(result);
    }

    @Override public void onReset() {
        // Clearing the cached result comes before the watchdog post, matching the order used in
        // deliverResult.
        if (result != null)
            result = null;
        final MainThreadPoster scheduler = MainThreadPoster.instance;
        scheduler.removeCallbacks(reporter.watchdog);
        scheduler.postDelayed(reporter.watchdog, 0L);
    }

    public final class ProgressReporter extends PackageSizeCalculator {

        public ProgressReporter(Context context) {
            super(context);
        }

        @Override public void onSizeResult(final String pkg, boolean succeeded, final int index, final int total, final long code, final long data, final long cache,
                                              final long extCode, final long extData, final long extCache) {
            // Progress goes out for indexes 2, 5, 8 and so on, so one result in three updates the
            // UI. For index 5 of 12, the message is the formatted count line, a newline, then the
            // package name.
            if (index % 3 == 2) {
                final String msg = String.format("%s\n%s", ClearCacheTask.this.context.getString(2131821113, index, total), pkg);
                ClearCacheTask.this.publishProgress(msg);
            }
            // Failed measurements publish progress but never touch the store.
            if (succeeded) {
                ClearCacheTask.this.filter.recordSizes(pkg, code, data, cache, extCode, extData, extCache);
            }
        }

    }

}
