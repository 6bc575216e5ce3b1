/*
 * Detaches this node from its job: run swaps the job's node state from this node to EmptyState,
 * and retries whenever that swap loses a race.
 */
package unnamed

abstract class JobNode<J : Cancellable>(
    val job: J
) : ThrowableAction(), JobCallback, FunctionForAction {

    override fun isActive() = true

    override fun run() {
        val update = job as BaseNode
        while (true) {
            val state = update.nodeState
            if (state !is JobNode<*>) {
                // A state that is no longer a node but is a function with a non-null source gets
                // handleCompletion before the loop ends.
                if (state is FunctionForAction) {
                    if (state.source() != null) {
                        handleCompletion()
                    }
                }
                break
            }
            if (state !== this) {
                break
            }
            if (BaseNode.updater.compareAndSet(
                    update, state, EmptyState
                )
            ) {
                break
            }
        }
    }

    override fun source() = null
}
