package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Holds a one-shot decision. _consensus moves once from NO_DECISION to a value by compare-and-set,
 * and every caller then gets that same value.
 */
@SuppressWarnings("unchecked")
public abstract class ConsensusNode<T> extends AbstractNode {

    public static final AtomicReferenceFieldUpdater CONSENSUS_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(ConsensusNode.class, Object.class, "_consensus");

    public volatile Object _consensus = DecisionConstants.NO_DECISION;

    public abstract Object makeValue(T arg);

    @Override
    public final Object resolve(Object affected) {
        Object decision = _consensus;
        if (decision == DecisionConstants.NO_DECISION) {
            // No decision taken yet -- try to make a decision for affected
            decision = makeValue((T) affected);
            // makeValue must never yield NO_DECISION, or the slot would still read as undecided.
            if (DebugFlags.ASSERTIONS_ENABLED && decision == DecisionConstants.NO_DECISION) {
                throw new AssertionError();
            }
            Object old = _consensus;
            // A thread whose CAS loses takes the stored value and discards its own. So all threads
            // act on one decision.
            if (old != DecisionConstants.NO_DECISION) decision = old; // somebody else decided faster
            else if (!CONSENSUS_UPDATER.compareAndSet(this, DecisionConstants.NO_DECISION, decision)) {
                decision = _consensus; // reread, somebody else decided faster
            }
        }
        // Complete the pending insertion: a null decision links in the new node,
        // anything else restores the old next node
        Transformer.PendingInsert op = (Transformer.PendingInsert) this;
        // This node must be a Transformer.PendingInsert and affected must be a Transformer, or
        // these casts throw.
        Transformer node = (Transformer) affected;
        boolean success = decision == null;
        Transformer update = success ? op.newNode : op.oldNext;
        // The CAS replaces the pending op in next only once. Only that winner, on a null decision,
        // links newNode to oldNext.
        if (update != null && Transformer.NEXT_UPDATER.compareAndSet(node, op, update) && success) {
            Transformer newNode = op.newNode;
            Transformer oldNext = op.oldNext;
            if (oldNext == null) {
                NullChecks.throwNpe();
                throw null;
            }
            newNode.link(oldNext);
        }
        return decision;
    }
}
