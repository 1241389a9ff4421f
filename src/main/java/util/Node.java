package util;

/** A node of a tree that keeps its children in an array. */
public class Node {
	protected Node parent;
	/**
	 * Starts empty; add allocates the array on the first child.
	 */
	protected Node[] nodes = new Node[0];
	/** the number of children */
	protected int length = 0;

	public Node getParent() {
		return parent;
	}

	public int getNodeCount() {
		return length;
	}

	public Node getNode(int i) {
		if (i < 0 || i >= length)
			throw new ArrayIndexOutOfBoundsException(i);
		return nodes[i];
	}

	/** @return a copy of the children */
	public Node[] getNodes() {
		Node[] a = new Node[length];
		System.arraycopy(nodes, 0, a, 0, length);
		return a;
	}

	public Node add(Node child) {
		if (length == nodes.length) {
			// Grows to at least 4 slots, then doubles: 0, 4, 8, 16.
			Node[] a = new Node[Math.max(4, length * 2)];
			System.arraycopy(nodes, 0, a, 0, length);
			nodes = a;
		}
		nodes[length++] = child;
		// The child is not taken out of the array of a parent it had before.
		child.parent = this;
		return child;
	}

	/** @return whether the node was a child */
	public boolean remove(Node child) {
		// Children are found by identity, not equals, and only the first match is removed.
		for (int i = 0; i < length; i++)
			if (nodes[i] == child) {
				System.arraycopy(nodes, i + 1, nodes, i, length - i - 1);
				// Clears the freed last slot so the array does not keep the removed node.
				nodes[--length] = null;
				child.parent = null;
				return true;
			}
		return false;
	}
}
