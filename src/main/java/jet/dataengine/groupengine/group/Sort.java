package jet.dataengine.groupengine.group;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts record index keys; the sorted keys are read from the first block on. Equal indexes are
 * all kept.
 */
class Sort {
	private boolean ascending;
	private Key[] keys = new Key[16];
	private int count;
	private SortBlock first;

	/** One flag, for the one key column. */
	Sort(boolean[] ascending) {
		// Only the first flag is read; any further flags are ignored.
		this.ascending = ascending[0];
	}

	void insert(Key key) {
		if (count == keys.length)
			keys = Arrays.copyOf(keys, count * 2);
		keys[count++] = key;
		// A new key drops the sorted block, so the next getFirst sorts again.
		first = null;
	}

	/** Null until a key is inserted. */
	Object getRoot() {
		// This is the whole key array, including the unused slots past count.
		return count == 0 ? null : keys;
	}

	/** The block of all keys in order, null when there is none. */
	SortBlock getFirst() {
		if (first == null && count > 0) {
			// Only the filled part is sorted; comparing with < instead of subtracting cannot
			// overflow for far-apart indexes.
			Arrays.sort(keys, 0, count, new Comparator() {
				public int compare(Object a, Object b) {
					int x = ((Key) a).index;
					int y = ((Key) b).index;
					int c = x < y ? -1 : (x == y ? 0 : 1);
					return ascending ? c : -c;
				}
			});
			// One block holds every key, so its next stays null.
			first = new SortBlock(keys, count);
		}
		return first;
	}
}
