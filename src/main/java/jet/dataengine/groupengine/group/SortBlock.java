package jet.dataengine.groupengine.group;

/**
 * A block of sorted record index keys: I keys in Z, the next block in C.
 */
class SortBlock {
	Key[] Z;
	int I;
	SortBlock C;

	SortBlock(Key[] keys, int size) {
		this.Z = keys;
		this.I = size;
	}
}
