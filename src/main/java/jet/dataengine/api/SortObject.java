package jet.dataengine.api;

import jet.connect.DbValue;

/**
 * The sort values of one record with the record's position. Objects compare by their values in
 * turn, each multiplied by its direction (1 ascending, -1 descending); nulls come first in
 * ascending order.
 */
public class SortObject implements Comparable {
	private DbValue[] values;
	private int[] directions;
	private int pos;

	public SortObject(DbValue[] values, int[] directions, int pos) {
		this.values = values;
		this.directions = directions;
		this.pos = pos;
	}

	/** The position of the record in its buffer. */
	public int getPos() {
		return pos;
	}

	public int compareTo(Object o) {
		SortObject other = (SortObject) o;
		// Both objects must carry the same number of values, and directions must be at least as
		// long as values.
		for (int i = 0; i < values.length; i++) {
			int c = values[i].compareTo(other.values[i]);
			if (c != 0)
				return c * directions[i];
		}
		// Equal values on every column compare as equal, whatever the positions.
		return 0;
	}
}
