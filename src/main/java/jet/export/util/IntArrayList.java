package jet.export.util;

import java.util.Arrays;

/**
 * A growable list of ints, kept without boxing.
 */
public class IntArrayList {
	/**
	 * Only the first size entries are in the list; slots past size hold stale values.
	 */
	private int[] values;
	private int size;

	public IntArrayList() {
		values = new int[16];
	}

	public int size() {
		return size;
	}

	public int get(int index) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		return values[index];
	}

	public void set(int index, int value) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		values[index] = value;
	}

	public void add(int value) {
		if (size == values.length)
			values = Arrays.copyOf(values, size * 2);
		values[size++] = value;
	}

	public void addAll(IntArrayList list) {
		for (int i = 0; i < list.size; i++)
			add(list.values[i]);
	}

	/** the position of the first occurrence of the value, -1 when absent */
	public int indexOf(int value) {
		for (int i = 0; i < size; i++)
			if (values[i] == value)
				return i;
		return -1;
	}

	/** removes the value at the position */
	public void remove(int index) {
		get(index);
		// Shifts the later values one place left, so removal costs time in proportion to what
		// follows.
		System.arraycopy(values, index + 1, values, index, size - index - 1);
		size--;
	}

	/** removes the first occurrence of the value, if any */
	public void removeElement(int value) {
		int index = indexOf(value);
		if (index >= 0)
			remove(index);
	}

	/** sorts the values ascending */
	public void sort() {
		// Sorts only the used part; the spare capacity stays untouched.
		Arrays.sort(values, 0, size);
	}
}
