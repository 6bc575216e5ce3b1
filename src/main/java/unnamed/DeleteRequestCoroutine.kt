package unnamed

import kotlinx.coroutines.CoroutineScope
import unnamed.FileStorageManager.Request.DeleteRequest

/**
 * Queues a delete request for the storage actor.
 */
private suspend fun CoroutineScope.deleteRequestCoroutine(
        context: CacheKey
) {
    val req = DeleteRequest(context)
    // As with saves, prepare completes before the request is queued.
    FileStorageManager.prepare(context)
    FileStorageManager.actor.send(req)
}
