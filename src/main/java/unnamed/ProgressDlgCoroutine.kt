package unnamed

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.progressDlgCoroutine(
        fragment: Fragment,
        title: CharSequence?,
        message: CharSequence?,
        callback: suspend () -> Any?
) : Any? {
    // Start time is taken before the dialog shows, so showing it counts toward the minimum.
    val start = System.currentTimeMillis()
    if (isActive) {
        Dialogs.showProgress(fragment, title, message, progressDlg())
    }

    val result = callback()

    if (isActive) {
        // Example: a 120 ms callback waits another 380 ms before dismissing.
        val duration = System.currentTimeMillis() - start
        // Keep the progress dialog visible for at least 500 ms.
        if (duration < 500) { delay(500 - duration) }
    }

    // Skipped once cancelled; the callback result is still returned.
    if (isActive) { Dialogs.dismiss(fragment) }
    return result
}
