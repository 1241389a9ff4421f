package jet.util;

import java.util.Vector;

/**
 * Depth-first walk over a tree of Containable nodes. next() returns null when the walk is over.
 * By default a parent comes before its children; with bottomUp the children come first. The
 * root itself is returned too unless withRoot is false.
 */
public class TreeIterater {
	/**
	 * stackIndex holds, for each node at the same place in stackNodes, the index of the next child
	 * to visit; both stacks always have the same size.
	 */
	private Vector stackNodes = new Vector();
	private Vector stackIndex = new Vector();
	private boolean bottomUp;
	private boolean withRoot;
	private Object root;
	private Object last;
	/**
	 * The walk never reads on; it is only kept for callers.
	 */
	private boolean on = true;
	private boolean started;

	public TreeIterater() {
	}

	public TreeIterater(Object root, boolean bottomUp) {
		reset(root, bottomUp, true);
	}

	public TreeIterater(Object root, boolean bottomUp, boolean withRoot) {
		reset(root, bottomUp, withRoot);
	}

	public void reset(Object root, boolean bottomUp) {
		reset(root, bottomUp, true);
	}

	public void reset(Object root, boolean bottomUp, boolean withRoot) {
		this.root = root;
		this.bottomUp = bottomUp;
		this.withRoot = withRoot;
		reset();
	}

	public void reset() {
		stackNodes.removeAllElements();
		stackIndex.removeAllElements();
		last = null;
		started = false;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean b) {
		on = b;
	}

	public boolean hasNext() {
		if (root == null)
			return false;
		// Before the first next() there is a node only if the root is returned or has children.
		if (!started)
			return withRoot || childCount(root) > 0;
		if (bottomUp)
			return !stackNodes.isEmpty();
		// The children of the node returned last are still to come unless skipBranch cleared last.
		if (last != null && childCount(last) > 0)
			return true;
		for (int i = stackNodes.size() - 1; i >= 0; i--) {
			int idx = ((Integer) stackIndex.elementAt(i)).intValue();
			if (idx < childCount(stackNodes.elementAt(i)))
				return true;
		}
		return false;
	}

	/** Does not walk into the children of the node returned last (top-down walks only). */
	public void skipBranch() {
		if (!bottomUp)
			last = null;
	}

	/** @return the depth of the node returned last: 0 for the root, 1 for its children, and so on */
	public int getLevel() {
		// The stacks hold just the ancestors of the node returned last, in both walks, so their
		// size is its depth.
		return stackNodes.size();
	}

	/**
	 * With root R, children A and B, and A1 under A: top-down gives R, A, A1, B; bottom-up gives
	 * A1, A, B, R.
	 */
	public Object next() {
		if (root == null)
			return null;
		return bottomUp ? nextBottomUp() : nextTopDown();
	}

	private Object nextTopDown() {
		if (!started) {
			started = true;
			last = root;
			if (withRoot)
				return root;
		}
		// descend into the node returned last
		if (last != null && childCount(last) > 0) {
			// Descending waits for this call so that skipBranch, called in between, can clear last
			// and keep its children out.
			stackNodes.addElement(last);
			stackIndex.addElement(new Integer(0));
		}
		while (!stackNodes.isEmpty()) {
			int top = stackNodes.size() - 1;
			Object node = stackNodes.elementAt(top);
			int idx = ((Integer) stackIndex.elementAt(top)).intValue();
			Vector children = children(node);
			if (children != null && idx < children.size()) {
				stackIndex.setElementAt(new Integer(idx + 1), top);
				last = children.elementAt(idx);
				return last;
			}
			stackNodes.removeElementAt(top);
			stackIndex.removeElementAt(top);
		}
		last = null;
		return null;
	}

	private Object nextBottomUp() {
		if (!started) {
			started = true;
			stackNodes.addElement(root);
			stackIndex.addElement(new Integer(0));
		}
		while (!stackNodes.isEmpty()) {
			int top = stackNodes.size() - 1;
			Object node = stackNodes.elementAt(top);
			int idx = ((Integer) stackIndex.elementAt(top)).intValue();
			Vector children = children(node);
			// A child is pushed and the walk keeps descending; a node is returned only after all
			// of its children.
			if (children != null && idx < children.size()) {
				stackIndex.setElementAt(new Integer(idx + 1), top);
				stackNodes.addElement(children.elementAt(idx));
				stackIndex.addElement(new Integer(0));
				continue;
			}
			stackNodes.removeElementAt(top);
			stackIndex.removeElementAt(top);
			// The root leaves the stack last, so without withRoot the walk ends here instead of
			// returning it.
			if (node == root && !withRoot)
				return null;
			last = node;
			return node;
		}
		return null;
	}

	private static Vector children(Object node) {
		// Nodes that are not Containable are leaves.
		if (node instanceof Containable)
			return ((Containable) node).getChildren();
		return null;
	}

	private static int childCount(Object node) {
		Vector v = children(node);
		return v == null ? 0 : v.size();
	}
}
