/*
 * Keeps inserted Key objects in order, in SortBlocks chained through next and indexed by a tree of
 * IndexNodes whose order follows the ascending flags. GroupTool inserts one-value keys, checks
 * getRoot() for null to see if anything was inserted, and then walks the chain from
 * getFirstBlock(). When a full block splits, the new block is linked into the index nodes, and a
 * new index level is added when isFullTree() reports every slot used.
 */
package jet.dataengine.api.group;

import java.util.Stack;

class Sort {
	/**
	 * Stays null until the first insert, so a null root means the sort is empty.
	 */
	IndexNode root;

	/**
	 * Element 0 is the block made by the first insert, which getFirstBlock() returns; the later
	 * elements are index nodes, and the stack size sets the capacity in isFullTree().
	 */
	Stack path = new Stack();

	boolean[] ascending;

	/**
	 * Number of SortBlocks; it becomes 1 on the first insert and grows by one on each split.
	 */
	int count;

	Sort(boolean[] ascending) {
		this.ascending = ascending;
	}

	void insert(Key key) {
		SortBlock child;
		if (root == null) {
			child = new SortBlock(ascending);
			child.insertAt(key, 0);
			root = new IndexNode(ascending);
			root.prependBlock(child);

			path.push(child);
			path.push(root);

			count++;
		} else {
			IndexNode parent;
			child = root.findBlock(key);
			if (!child.isFull()) {
				child.insertAt(key, child.findPosition(key));
			} else {
				// split the full block and put the key into the half it belongs to
				int pos = child.findPosition(key);
				SortBlock newBlock = child.split();
				// The original block keeps positions below 256 and the rest go to the new block,
				// shifted down; for example pos 300 becomes 44.
				if (pos < 256) {
					child.insertAt(key, pos);
				} else {
					newBlock.insertAt(key, pos - 256);
				}
				parent = child.parent;
				if (parent.first == null) {
					parent.appendBlock(newBlock);
				} else if (isFullTree()) { // sort tree is full,
					if (parent.isLast(child))
						child = parent.appendBlock(newBlock);
					else
						child = newBlock;

					newBlock = parent.prependBlock(child);
					while (parent.next != null) {
						parent = parent.next;
						newBlock = parent.prependBlock(parent.appendBlock(newBlock));
					}
					IndexNode newParent = new IndexNode(ascending);
					newParent.prependBlock(newBlock);
					newParent.appendBlock((SortBlock) parent.last);
					parent.linkNode(newParent);
					// Inserting at index 1 keeps the first block at element 0 and adds one level,
					// doubling the count isFullTree() accepts.
					path.insertElementAt(newParent, 1);
				} else { // sort tree is not full,
					IndexNode grandpa = parent.getParentNode();
					if (path.indexOf(grandpa) == 1) {
						newBlock = parent.appendBlock(newBlock);

						while (parent.prev != null) {
							parent = parent.prev;
							newBlock = parent.appendBlock(parent.prependBlock(newBlock));
						}
						IndexNode uncle = parent.parent;
						if (uncle.first instanceof SortBlock) {
							IndexNode newParent = new IndexNode(ascending);
							newParent.prependBlock(newBlock);
							newParent.appendBlock((SortBlock) uncle.first);
							uncle.appendNode(newParent);
							newParent.next = (IndexNode) uncle.last;
							((IndexNode) uncle.last).prev = newParent;
						} else {
							uncle = uncle.prev;
							IndexNode newParent = new IndexNode(ascending);
							newParent.prependBlock(newBlock);
							newParent.appendBlock((SortBlock) uncle.last);
							uncle.linkNode(newParent);
							newParent.next = (IndexNode) uncle.next.first;
							((IndexNode) uncle.next.first).prev = newParent;
						}
					} else {
						if (!(parent.last instanceof IndexNode)) {
							if (parent.isLast(child))
								child = parent.appendBlock(newBlock);
							else
								child = newBlock;

							newBlock = parent.prependBlock(child);
							while (parent.next.first instanceof SortBlock) {
								parent = parent.next;
								if (!(parent.last instanceof SortBlock)) {
									newBlock = parent.appendBlock(newBlock);
									break;
								} else {
									newBlock = parent.prependBlock(parent.appendBlock(newBlock));
								}
							}
							IndexNode newParent = new IndexNode(ascending);
							newParent.prependBlock(newBlock);
							if (parent.last instanceof SortBlock) {
								newParent.appendBlock((SortBlock) parent.last);
								parent.linkNode(newParent);
								newParent.next = (IndexNode) parent.next.first;
								((IndexNode) parent.next.first).prev = newParent;
							} else {
								newParent.appendBlock((SortBlock) parent.first);
								parent.appendNode(newParent);
								newParent.next = (IndexNode) parent.last;
								((IndexNode) parent.last).prev = newParent;
							}
						} else {
							IndexNode newParent = new IndexNode(ascending);
							newParent.prependBlock((SortBlock) parent.first);
							newParent.appendBlock(newBlock);
							parent.appendNode(newParent);
							newParent.next = (IndexNode) parent.last;
							((IndexNode) parent.last).prev = newParent;
						}
					}
				}
				// Only a split adds a block; a plain insert into a block with room leaves count
				// unchanged.
				count++;
			}
		}
	}

	// true when the block count equals 2 to the power of (path size - 1)
	boolean isFullTree() {
		// For example, a path of size 3 gives s = 4, so the tree is full at four blocks.
		int s = 1;
		int i = path.size();
		while (--i > 0)
			s <<= 1;
		if (count == s)
			return true;
		else
			return false;
	}

	SortBlock getFirstBlock() {
		// This is only right while element 0 of path stays the leftmost block, because callers
		// follow next from here.
		return (SortBlock) path.elementAt(0);
	}

	IndexNode getRoot() {
		return root;
	}
}
