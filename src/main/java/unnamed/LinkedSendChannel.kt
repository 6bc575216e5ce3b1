/*
 * A send channel that never refuses an element for lack of room. offerInternal first tries the
 * base offer, which hands the element to a waiting receiver. When that fails, the element is
 * linked at the queue tail as a buffered send. If a receiver is last, the offer is retried, and if
 * a close token is last, that token is returned.
 */
package unnamed

open class LinkedSendChannel<E> : AbstractSendChannel<E>() {
    /**
     * Reporting the buffer as always empty and never full stops the base class from ever rejecting
     * an offer for capacity.
     */
    final override val isBufferAlwaysEmpty: Boolean get() = true
    final override val isBufferFull: Boolean get() = false

    final override val isSendAllowed: Boolean get() = true
    final override val isClosedForReceive: Boolean get() = false

    public override fun offerInternal(element: E): Any {
        var result: Any
        while (true) {
            result = super.offerInternal(element)
            when {
                result === QueueResults.offerSuccess ->
                    return QueueResults.offerSuccess
                result === QueueResults.offerFailed -> {
                    // append the element to the queue, unless a receiver or a close token is last in it
                    val head = queue
                    val buffered = SendChannelBase.BufferedSend(element)
                    var receive: ItemBinder<*>?
                    while (true) {
                        // The tail is reread on every pass because addNext fails when another
                        // thread changed it first.
                        val prev = head.prevNode as QueueNode
                        if (prev is ItemBinder<*>) {
                            receive = prev
                            break
                        }
                        if (prev.addNext(buffered, head)) {
                            receive = null
                            break
                        }
                    }
                    if (receive == null)
                        return QueueResults.offerSuccess
                    // A close token at the tail ends the offer and is returned as its result.
                    if (receive is ClosedChannel<*>)
                        return receive
                    // a receiver is waiting, so retry the offer
                }
                result is ClosedChannel<*> ->
                    return result
                else ->
                    error("Invalid offerInternal result $result")
            }
        }
    }
}
