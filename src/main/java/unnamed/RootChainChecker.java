/*
 * Chain node acting as a filter whose root status is fixed at construction: it is true only when
 * some ancestor, reached through ChildHandle links, reports itself root. The node is always
 * cancellable and declines every error.
 */
package unnamed;

public final class RootChainChecker extends BaseNode implements AppFilter {

	public final boolean rootFlag;

	public RootChainChecker(ChainContext parent) {
		super(true);
		attach(parent);
		// Computed once, after attach, and final afterwards.
		rootFlag = computeRootFlag();
	}

	// Walks up the parent chain until a node reports itself as root.
	public final boolean computeRootFlag() {
		ChainElement parent = (ChainElement) _parentHandle;
		// Any break in the chain, such as a non-ChildHandle parent or a null job, gives false.
		JobNode node = (JobNode) (parent instanceof ChildHandle ? parent : null);
		if (node == null) return false;
		BaseNode cursor = (BaseNode) node.job;
		if (cursor == null) return false;

		while (!cursor.isRoot()) {
			ChainElement nextParent = (ChainElement) cursor._parentHandle;
			JobNode nextNode = (JobNode) (nextParent instanceof ChildHandle ? nextParent : null);
			if (nextNode == null) return false;
			BaseNode nextJob = (BaseNode) nextNode.job;
			if (nextJob == null) return false;
			cursor = nextJob;
		}
		return true;
	}

	@Override
	public boolean isRoot() {
		return rootFlag;
	}

	@Override
	public boolean isCancellable() {
		return true;
	}

	@Override
	public boolean handleError(Throwable t) {
		return false;
	}
}
