/*
 * Suspends until BulkJobs reports no pending jobs for the file, polling every 10 ms, and gives up
 * with a logged timeout after 1.5 s in the main process or 30 s elsewhere.
 */
package unnamed

import android.os.SystemClock
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class WaitUntilAllJobsHandled(private val file: JsonFile) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A count of zero or less means nothing is pending, so the method returns without reading
        // the clock.
        var count = BulkJobs.count(file)
        if (count <= 0) {
            return
        }

        val isUIProcess = ProcessHelper.isMainProcess()
        val now = SystemClock.elapsedRealtime()
        val endTime = now + if (isUIProcess) {
            1500L
        } else {
            1000L * 30
        }

        // The count is read again before the first delay, so jobs that finish meanwhile end the
        // wait without sleeping.
        count = BulkJobs.count(file)
        if (count <= 0) {
            return
        }

        delay(10L)

        // Polls every 10 ms until no jobs remain for the file or the deadline passes.
        while (true) {
            // stops waiting once the timeout is reported
            if (SystemClock.elapsedRealtime() >= endTime) {
                AppContext.logError(
                    TimeoutException("wait too long for all jobs done for file []"),
                    "wait too long for all jobs done for file []",
                    true
                )
                break
            }
            count = BulkJobs.count(file)
            if (count <= 0) {
                break
            }
            delay(10L)
        }
    }
}
