/*
 * Prepares and fills the result for a PrefStore request. It first checks that the request is valid
 * and its file is readable, trying a fallback path. It then waits for outstanding jobs on the file
 * in the way that ScreenLayoutFlags selects, and reads the JSON with getListeners. The result is
 * never null: an empty JSONObject replaces a missing one. It is published under the request's lock
 * before every thread waiting on its monitor is woken.
 */
package unnamed;

import android.os.SystemClock;

import com.google.android.material.datepicker.UtcDates;

import java.io.File;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

// load json file
public class JsonLoadTask extends TaskQueue.AbstractTask {

    public final PrefStore request;

    public JsonLoadTask(PrefStore req) {
        request = req;
    }

    @Override
    public void run() {

        JSONObject result = null;

        CacheKey req = request;
        // Becomes false only when a readable file is found.
        boolean invalid = true;
        FileUtils fh = req.fileUtils;
        if (fh != null) {
            if (!req.isValid()) {
                invalid = true;
            }
            else {
                File file = FileUtils.resolveFile(fh.file);
                try {
                    if (file.canRead()) {
                        invalid = false;
                    }
                    else if (!file.exists()) {
                        file = FileUtils.fallbackFile(fh.file);
                        if (file.canRead()) {
                            invalid = false;
                        }
                    }
                }
                catch (Throwable ignored) {
                }
            }
        }

        if (!invalid) {

            // Modes 0 and 1 each hand a job object to UtcDates.齃, and only mode 1 logs a failure
            // with the file path; values other than 0 to 2 skip the wait.
            int mode = ScreenLayoutFlags.screenLayoutFlag;
            if (mode == 0) {
                JobScope scope = JobScope.INSTANCE;
                CacheKey fTmpNoFrezeeRequest = req;
                UtcDates.齃(null, new WaitUntilAllJobsHandled(fTmpNoFrezeeRequest, null), 1, null);
            } else if (mode == 1) {
                PendingJobScope scope = PendingJobScope.INSTANCE;
                try {
                    CacheKey fTmpNoFrezeeRequest = req;
                    UtcDates.齃(null, new AwaitPendingJobs(fTmpNoFrezeeRequest, null), 1, null);
                } catch (Throwable ex) {
                    AppContext.logError(ex, StringUtils2.newBuilder("WaitUntilAllJobsHandled: ")
                            .append(FileUtils.resolveFile(req.fileUtils.file)
                                    .getAbsolutePath()).toString(), true);
                }
            } else if (mode == 2) {
                // wait until all currently running handle jobs to be finished
                if (RefCounter.INSTANCE.count(req) > 0) {
                    boolean fTmpMainThread = ProcessHelper.isCurrentMainThread();
                    // The wait is capped at 1000 * 3 / 2 = 1500 ms on the main thread and 30000 ms
                    // on other threads.
                    int fTmpMaxDelay = fTmpMainThread ? (1000 * 3 / 2) : (30 * 1000);
                    long deadline = SystemClock.elapsedRealtime() + fTmpMaxDelay;
                    // Polls every 10 ms and ignores interrupts; at the deadline it logs a
                    // TimeoutException and stops waiting, but the file is still read afterwards.
                    while (RefCounter.INSTANCE.count(req) > 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // ignored
                        }
                        if (SystemClock.elapsedRealtime() >= deadline) {
                            String error = "wait too long for all jobs done for file []";
                            AppContext.logError(new TimeoutException(error), error, true);
                            break;
                        }
                    }
                }
            }
        }

        if (!invalid) {
            result = req.getListeners();
        }

        if (result == null) {
            result = new JSONObject();
        }

        // The result is stored before notifyAll so that a woken waiter finds it set.
        synchronized (request.lock) {
            request.result = result;
        }

        synchronized (request.monitor) {
            request.monitor.notifyAll();
        }
    }

}
