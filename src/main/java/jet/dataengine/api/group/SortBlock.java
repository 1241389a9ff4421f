package jet.dataengine.api.group;

/**
 * A block of the sort tree: up to 512 keys in order. The blocks are chained through next in the
 * order of their keys, each hangs under an index node.
 */
class SortBlock {
	static final int CAPACITY = 512;

	Key[] keys = new Key[CAPACITY];
	int size;
	SortBlock next;
	IndexNode parent;
	boolean[] ascending;

	SortBlock(boolean[] ascending) {
		this.ascending = ascending;
	}

	boolean isFull() {
		return size == CAPACITY;
	}

	/** The position the key goes to: after every key that does not come after it. */
	int findPosition(Key key) {
		// An upper bound: with keys 1, 3, 3, 5 a new 3 gets position 3, so equal keys stay in
		// insertion order.
		int low = 0;
		int high = size;
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (keys[mid].compareTo(key, ascending) <= 0)
				low = mid + 1;
			else
				high = mid;
		}
		return low;
	}

	void insertAt(Key key, int pos) {
		// The block must not be full: at size 512 the copy runs past the array, so split first.
		System.arraycopy(keys, pos, keys, pos + 1, size - pos);
		keys[pos] = key;
		size++;
	}

	/**
	 * Moves the upper half of the keys to a new block, chained right after this one, and returns
	 * it.
	 */
	SortBlock split() {
		SortBlock block = new SortBlock(ascending);
		// 512 keys split 256 and 256; an odd count leaves the extra key in the new block, e.g. 5
		// keys give 2 and 3.
		int half = size / 2;
		block.size = size - half;
		System.arraycopy(keys, half, block.keys, 0, block.size);
		for (int i = half; i < size; i++)
			keys[i] = null;
		size = half;
		// The new block has no parent yet; the caller must hang it under a node.
		block.next = next;
		next = block;
		return block;
	}
}
