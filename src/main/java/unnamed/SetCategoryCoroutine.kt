package unnamed

import android.content.ContentValues
import kotlin.math.max
import kotlinx.coroutines.withContext

suspend fun setCategory (fragment: SetAppsCategoryDlgFrg, pkgNames: Array<String>, category: Int)
{
    // Without a host activity nothing is updated and finishWork is not called.
    if (fragment.hostActivity() == null) return

    val progressMsg = fragment.getString(R.string.progress_wait)
    val numChanged = withContext(CoroutineContexts.mainImmediateContext) {
        ProgressBlock(fragment, msg = progressMsg) {
            withContext(CoroutineContexts.ioContext) {
                val context = App.getInstance()
                val values = ContentValues(1)
                values.put("ucat", category)
                // Adds up the rows changed over all packages, one update each; max(0, …) stops a
                // negative result from lowering the total.
                pkgNames.fold(0) {
                    acc, pn ->
                    acc + max(0, BatchedContentOps.update(context, PackageContract.CONTENT_URI, values, "pkg=?", arrayOf(pn)))
                }
            }
        }
    }
    // The listener is told only when at least one row changed; finishWork runs either way.
    if (numChanged > 0) {
        fragment.hostFragment().let {
            if (it is SetAppsCategoryDlgFrg.OnPackagesSelectedListener )
                it.onSelected(pkgNames)
        }
    }
    fragment.finishWork()
}
