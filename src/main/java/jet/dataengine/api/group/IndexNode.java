package jet.dataengine.api.group;

/**
 * A node of the sort tree. It holds two entries in key order, first and last, each a block or a
 * node of the level below; a node with one entry holds it in last. The nodes of a level are
 * chained through prev and next as the sort links them.
 */
class IndexNode {
	Object first;
	Object last;
	IndexNode parent;
	IndexNode prev;
	IndexNode next;
	boolean[] ascending;

	IndexNode(boolean[] ascending) {
		this.ascending = ascending;
	}

	/**
	 * Puts the block in its place by key; when the node then holds three entries, the last one
	 * goes out and is returned, else null.
	 */
	SortBlock prependBlock(SortBlock block) {
		return putBlock(block, false);
	}

	/**
	 * Puts the block in its place by key; when the node then holds three entries, the first one
	 * goes out and is returned, else null.
	 */
	SortBlock appendBlock(SortBlock block) {
		return putBlock(block, true);
	}

	private SortBlock putBlock(SortBlock block, boolean dropFirst) {
		// Set first: a block that is pushed out again still points here until the caller hangs it
		// under another node.
		block.parent = this;
		if (last == null) {
			last = block;
			return null;
		}
		if (first == null) {
			if (compare(block, last) < 0) {
				first = block;
			} else {
				first = last;
				last = block;
			}
			return null;
		}
		// The three entries in key order. E.g. with keys 5 and 9 held and 7 put: {5, 7, 9};
		// appendBlock then drops 5, prependBlock drops 9.
		Object[] entries;
		if (compare(block, first) < 0)
			entries = new Object[] { block, first, last };
		else if (compare(block, last) < 0)
			entries = new Object[] { first, block, last };
		else
			entries = new Object[] { first, last, block };
		Object out;
		if (dropFirst) {
			out = entries[0];
			first = entries[1];
			last = entries[2];
		} else {
			first = entries[0];
			last = entries[1];
			out = entries[2];
		}
		// The entries here must be blocks, since a node pushed out would fail this cast.
		return (SortBlock) out;
	}

	/** Puts the node below in place of the last entry. */
	void linkNode(IndexNode node) {
		// The entry it replaces keeps its own parent link.
		last = node;
		node.parent = this;
	}

	/** Puts the node below in place of the first entry. */
	void appendNode(IndexNode node) {
		first = node;
		node.parent = this;
	}

	boolean isLast(SortBlock block) {
		return last == block;
	}

	/**
	 * The last node of this node's level. The tree grows a new level from its right end, so the
	 * last node of the deepest level is the one the sort keeps right after the first block.
	 */
	IndexNode getParentNode() {
		IndexNode node = this;
		while (node.next != null)
			node = node.next;
		return node;
	}

	/** The block the key goes into: the last one whose first key does not come after it. */
	SortBlock findBlock(Key key) {
		Object entry = this;
		while (entry instanceof IndexNode) {
			IndexNode node = (IndexNode) entry;
			// A key equal to the last entry's first key goes right, to the later block, just as
			// findPosition puts a key after equal ones.
			if (node.first == null || key.compareTo(firstBlock(node.last).keys[0], ascending) >= 0)
				entry = node.last;
			else
				entry = node.first;
		}
		return (SortBlock) entry;
	}

	private static SortBlock firstBlock(Object entry) {
		while (entry instanceof IndexNode) {
			IndexNode node = (IndexNode) entry;
			entry = node.first != null ? node.first : node.last;
		}
		return (SortBlock) entry;
	}

	/**
	 * The order of two entries by their first keys; blocks with the same first key are in the
	 * order of the block chain.
	 */
	private int compare(Object a, Object b) {
		SortBlock x = firstBlock(a);
		SortBlock y = firstBlock(b);
		if (x == y)
			return 0;
		int c = x.keys[0].compareTo(y.keys[0], ascending);
		if (c != 0)
			return c;
		// Walk the chain from x over blocks with the same first key; finding y there means x comes
		// first.
		for (SortBlock s = x.next; s != null && s.keys[0].compareTo(x.keys[0], ascending) == 0; s = s.next) {
			if (s == y)
				return -1;
		}
		return 1;
	}
}
