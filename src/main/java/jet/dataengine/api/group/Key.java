package jet.dataengine.api.group;

import jet.connect.DbValue;

/**
 * A key of the sort tree: the values of the key columns of one entry.
 */
class Key {
	DbValue[] values;

	Key(DbValue[] values) {
		this.values = values;
	}

	/**
	 * Below, equal to or above zero as this key comes before, with or after the other one; each
	 * column is compared in its own order, a column with no flag of its own takes the last flag.
	 */
	int compareTo(Key other, boolean[] ascending) {
		// The other key must have at least as many values as this one.
		for (int i = 0; i < values.length; i++) {
			int c = values[i].compareTo(other.values[i]);
			if (c != 0)
				return ascending[Math.min(i, ascending.length - 1)] ? c : -c;
		}
		return 0;
	}
}
