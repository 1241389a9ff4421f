/*
 * Stores ints in data, whose first count slots are in use. ensure grows the array when an add
 * needs room, and check bounds each index against count, not against the array length. Removals
 * only lower count, and trimToSize cuts the array down to count.
 */
package jet.util;

/** A growable list of ints, in the manner of java.util.Vector. */
public class IntVector implements Cloneable {
	private int[] data;
	private int count = 0;

	public IntVector() {
		this(10);
	}

	public IntVector(int capacity) {
		// a capacity of zero or less still gets one slot.
		data = new int[capacity > 0 ? capacity : 1];
	}

	private void ensure(int n) {
		if (n > data.length) {
			// the array at least doubles; length 10 with count 10 and one more add gives max(11,
			// 20) = 20.
			int[] d = new int[Math.max(n, data.length * 2)];
			System.arraycopy(data, 0, d, 0, count);
			data = d;
		}
	}

	private void check(int i) {
		if (i < 0 || i >= count)
			throw new ArrayIndexOutOfBoundsException(i + " >= " + count);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public int elementAt(int i) {
		check(i);
		return data[i];
	}

	public int get(int i) {
		return elementAt(i);
	}

	public int firstElement() {
		return elementAt(0);
	}

	public int lastElement() {
		return elementAt(count - 1);
	}

	public void addElement(int v) {
		ensure(count + 1);
		data[count++] = v;
	}

	public boolean add(int v) {
		addElement(v);
		return true;
	}

	public void addAll(IntVector v) {
		for (int i = 0; i < v.count; i++)
			addElement(v.data[i]);
	}

	/** adds the elements of v; with unique, only those not yet in this vector */
	public void addElements(IntVector v, boolean unique) {
		if (v == null)
			return;
		// room for all of v is reserved first, so the loop writes without ensure; contains also
		// sees the elements just added, so with unique, this [1] plus v [1, 2, 2] gives [1, 2].
		ensure(count + v.count);
		for (int i = 0; i < v.count; i++)
			if (!unique || !contains(v.data[i]))
				data[count++] = v.data[i];
	}

	/** @return the elements; after trimToSize the vector's own array */
	public int[] getAllElements() {
		// when the array is exactly full, as after trimToSize, the vector's own array is returned,
		// and writes to it change the vector.
		if (data.length == count)
			return data;
		return toArray();
	}

	public void trimToSize() {
		if (data.length > count) {
			int[] d = new int[count];
			System.arraycopy(data, 0, d, 0, count);
			data = d;
		}
	}

	public void copyInto(int[] a) {
		System.arraycopy(data, 0, a, 0, count);
	}

	public void insertElementAt(int v, int i) {
		if (i < 0 || i > count)
			throw new ArrayIndexOutOfBoundsException(i + " > " + count);
		ensure(count + 1);
		// moves the count - i elements from i one slot right; i == count appends.
		System.arraycopy(data, i, data, i + 1, count - i);
		data[i] = v;
		count++;
	}

	public void setElementAt(int v, int i) {
		check(i);
		data[i] = v;
	}

	public int set(int i, int v) {
		check(i);
		int old = data[i];
		data[i] = v;
		return old;
	}

	public int indexOf(int v) {
		for (int i = 0; i < count; i++)
			if (data[i] == v)
				return i;
		return -1;
	}

	public boolean contains(int v) {
		return indexOf(v) >= 0;
	}

	public void removeElementAt(int i) {
		check(i);
		// shifts the tail left; the old last slot keeps its value but lies beyond count.
		System.arraycopy(data, i + 1, data, i, count - i - 1);
		count--;
	}

	/** removes the first element of the value; @return whether there was one */
	public boolean removeElement(int v) {
		int i = indexOf(v);
		if (i < 0)
			return false;
		removeElementAt(i);
		return true;
	}

	public void removeAllElements() {
		// only count is reset; the array keeps its length.
		count = 0;
	}

	public void clear() {
		count = 0;
	}

	public int[] toArray() {
		int[] a = new int[count];
		System.arraycopy(data, 0, a, 0, count);
		return a;
	}

	public Object clone() {
		// the clone's array is as long as count, or one slot when empty.
		IntVector v = new IntVector(count);
		System.arraycopy(data, 0, v.data, 0, count);
		v.count = count;
		return v;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(data[i]);
		}
		return sb.append(']').toString();
	}
}
