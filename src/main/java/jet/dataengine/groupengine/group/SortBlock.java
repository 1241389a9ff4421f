package jet.dataengine.groupengine.group;

/**
 * A block of sorted record index keys: the first size entries of keys; the next block in next.
 */
class SortBlock {
	Key[] keys;
	int size;
	SortBlock next;

	SortBlock(Key[] keys, int size) {
		// The array itself is kept, not copied; entries past size are unused.
		this.keys = keys;
		this.size = size;
	}
}
