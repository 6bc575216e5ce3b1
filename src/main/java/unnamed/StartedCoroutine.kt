package unnamed

/**
 * Runs the suspending callback with the given receiver.
 */
private suspend fun <R, T> startedCoroutine(
        callback: suspend R.() -> T,
        receiver: R
) : T {
    // Calls callback with receiver as this and returns its result unchanged.
    return callback(receiver)
}
