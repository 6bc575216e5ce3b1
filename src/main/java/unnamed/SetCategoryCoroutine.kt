package unnamed

import android.content.ContentValues
import kotlin.math.max
import kotlinx.coroutines.withContext

suspend fun setCategory (fragment: ChooserDialogFragment, pkgNames: Array<String>, category: Int)
{
    // Without a host activity nothing is updated and the dialog is not dismissed.
    if (fragment.activity == null) return

    val progressMsg = fragment.getString(R.string.progress_wait)
    val numChanged = withContext(CoroutineContexts.mainImmediateContext) {
        progressDlgCoroutine(fragment, null, progressMsg) {
            withContext(CoroutineContexts.ioContext) {
                val context = AppContext2.getInstance()
                val values = ContentValues(1)
                values.put("ucat", category)
                // Adds up the rows changed over all packages, one update each; max(0, …) stops a
                // negative result from lowering the total.
                pkgNames.fold(0) {
                    acc, pn ->
                    acc + max(0, BatchedContentOps.update(context, PackageContract.CONTENT_URI, values, "pkg=?", arrayOf(pn)))
                }
            }
        } as Int
    }
    // The listener is told only when at least one row changed; the dialog closes either way.
    if (numChanged > 0) {
        @Suppress("DEPRECATION")
        fragment.targetFragment.let {
            if (it is ChooserDialogFragment.OnPackagesSelectedListener)
                it.onSelected(pkgNames)
        }
    }
    fragment.dismissIfAttached()
}
