/*
 * Runs the storage actor's loop, handling each queued request in order and flushing the affected
 * cache after every save or delete.
 */
package unnamed

import kotlinx.coroutines.channels.ActorScope
import unnamed.FileStorageManager.Request
import unnamed.FileStorageManager.Request.DeleteRequest
import unnamed.FileStorageManager.Request.SaveRequest

/**
 * Process each request sequentially.
 */
private suspend fun ActorScope<Request>.createActorHandlerCoroutine() {
    // The loop ends only when the channel is closed, so requests are never processed at the same
    // time.
    for (request in channel) {
        when (request) {
            is SaveRequest -> {
                val cache = request.context
                cache.save(request.path)
                FileStorageManager.flush(cache)
            }
            is DeleteRequest -> {
                val cache = request.context
                cache.clear()
                FileStorageManager.flush(cache)
            }
        }
    }
}
