/*
 * Node whose children sit in a SparseArrayCompat keyed by int, which starts with room for 10.
 */
package unnamed;

import androidx.collection.SparseArrayCompat;

/**
 * A tree structure
 */
public class TreeNode implements Cloneable {
	public SparseArrayCompat<TreeNode> children;

	public TreeNode()
	{
		children = new SparseArrayCompat<>(10);
	}

	@Override
	public Object clone() {
		TreeNode obj = null;
		try {
			obj = (TreeNode) super.clone();
			// The clone gets its own child array, but the child nodes themselves are shared with
			// the original.
			obj.children = children.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}
}
