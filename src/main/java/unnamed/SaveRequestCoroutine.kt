package unnamed

import kotlinx.coroutines.CoroutineScope
import unnamed.FileStorageManager.Request.SaveRequest

/**
 * Queues a save request for the storage actor.
 */
private suspend fun CoroutineScope.saveRequestCoroutine(
        context: CacheKey,
        path: String
) {
    val req = SaveRequest(context, path)
    // prepare runs first, so it has finished before the actor can receive this request.
    FileStorageManager.prepare(context)
    FileStorageManager.actor.send(req)
}
