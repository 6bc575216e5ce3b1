/*
 * Links a child BaseNode to its ParentNode. Invoking it with a throwable hands the node, cast to
 * CancellationSource, to parentCancelled. childCancelled just passes the throwable on to the node.
 */
package unnamed;

public final class ChildHandle extends AbstractHolder<BaseNode> implements ChainElement {
	public final ParentNode parent;

	public ChildHandle(BaseNode node, ParentNode parent) {
		super(node);
		this.parent = parent;
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder("ChildHandle[");
		sb.append(this.parent);
		sb.append(']');
		return sb.toString();
	}

	@Override
	public Object invoke(Object o) {
		// The Object argument must be a Throwable.
		invoke((Throwable) o);
		return NoValue.INSTANCE;
	}

	@Override
	public boolean childCancelled(Throwable th) {
		return node.childCancelled(th);
	}

	@Override
	public void invoke(Throwable e) {
		parent.parentCancelled((CancellationSource) node);
	}
}
